/*
 * Reply to resign/progress; ResignApi.resignProgress returns its result after the error check.
 */
package com.valdetro.pcloudy.dto.resign;

public class ResignProgressStatusDTO {
	public ResignProgressStatusResultDTO result;
}
