/*
 * Reply to resign/initiate; ResignApi.resignInitiation returns its result after the error check.
 */
package com.valdetro.pcloudy.dto.resign;

public class ResignFileDTO {
	public ResignFileResultDTO result;
}
