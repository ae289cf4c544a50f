/*
 * Minimal reply result with a numeric code, a token and an error text.
 */
package com.valdetro.pcloudy.dto.access;

public class PCloudyResponseResultDTO {
	public int code;
	public String token;
	public String error;
}
