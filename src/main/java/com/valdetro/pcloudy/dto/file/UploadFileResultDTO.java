/*
 * Upload reply whose file name can be turned into a file record.
 */
package com.valdetro.pcloudy.dto.file;

public class UploadFileResultDTO 
{
	public String file ;
	public String error ;
	public String token;
	public int code;
	
	public PDriveFileDTO getPDriveFileDto()
	{
		return PDriveFileDTO.getNew(file);
	}
}
