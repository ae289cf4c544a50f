package com.valdetro.pcloudy.dto.resign;

/**
 * resign_file is the re-signed file in the cloud drive, file the name it is meant to take.
 */
public class ResignFileDownloadResultDto {
	public String error;
	public String resign_file;
	public String file;
}
