/*
 * Reply to resign/download; ResignApi.resignFileDownload returns its result after the error check.
 */
package com.valdetro.pcloudy.dto.resign;

public class ResignFileDownloadDto {
	public ResignFileDownloadResultDto result;
}
