/*
 * Wraps the device list result under a single result field.
 */
package com.valdetro.pcloudy.dto.device;

public class devicesDTO {
	public DevicesDtoResult result;
}
