/*
 * Reply holding a top-level status code and a drive file name.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterExternalBuildDto {
	public int statuscode;
	public String drive_filename;
}
