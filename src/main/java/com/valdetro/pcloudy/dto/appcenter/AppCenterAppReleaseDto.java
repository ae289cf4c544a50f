/*
 * Reply listing releases as an array, beside a top-level status code.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterAppReleaseDto {
	public int statuscode;
	public AppCenterAppReleaseDataDto[] result;
}
