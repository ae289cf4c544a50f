/*
 * Reply holding a top-level status code and the result as plain text.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterDeleteExternalFileDto {
	public int statuscode;
	public String result;
}
