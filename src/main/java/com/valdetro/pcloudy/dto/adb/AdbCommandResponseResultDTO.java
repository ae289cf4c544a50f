/*
 * Adb command reply: code, token, error and reply text in adbreply, next to a deprecated result
 * field.
 */
package com.valdetro.pcloudy.dto.adb;

public class AdbCommandResponseResultDTO 
{
	public int code;
	public String token;
	
	@Deprecated
	public String result;
	
	public String error;
	public String adbreply;
}
