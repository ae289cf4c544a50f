/*
 * Array of file entries plus token, error and a numeric code.
 */
package com.valdetro.pcloudy.dto.file;

public class GetUploadFilesResultDTO {
	public String token ;
	public String error ;
	public int code ;
	public PDriveFileDTO[] files;
}
