package com.valdetro.pcloudy.dto.resign;

/**
 * resign_status is the percentage done; 100 means the re-signed file is ready.
 */
public class ResignProgressStatusResultDTO {
	public String error;
	public int resign_status;
}
