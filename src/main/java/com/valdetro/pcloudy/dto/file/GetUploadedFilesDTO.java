/*
 * Wraps the file list result under a single result field.
 */
package com.valdetro.pcloudy.dto.file;

public class GetUploadedFilesDTO {
	public GetUploadFilesResultDTO result ;
	public GetUploadedFilesDTO()
	{}}
