/*
 * Initiation result: an error, or the token that resignProgress and resignFileDownload then take.
 */
package com.valdetro.pcloudy.dto.resign;

public class ResignFileResultDTO {
	public String error;
	public String resign_token;
}
