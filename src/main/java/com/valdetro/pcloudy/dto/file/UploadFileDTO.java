/*
 * Wraps a single upload result under a result field.
 */
package com.valdetro.pcloudy.dto.file;

public class UploadFileDTO {

	public UploadFileResultDTO result ;
	
	public UploadFileDTO()
	{}
	
}
