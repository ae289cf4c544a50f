/*
 * Device list in models, plus token, error and a numeric code.
 */
package com.valdetro.pcloudy.dto.device;

public class DevicesDtoResult {
	public MobileDevice[] models ;
	public String token ;
	public String error ;
	public int code ;
}
