/*
 * Reply listing apps as an array, beside a top-level status code.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterAppsDto {
	public int statuscode;
	public AppCenterAppsDataDto[] result;
}
