/*
 * Wraps a device tunnel result holding code, error and a port.
 */
package com.valdetro.pcloudy.dto.adb;

public class DeviceTunnelDTO 
{
	public DeviceTunnelDtoResult result;
	
	public class DeviceTunnelDtoResult
	{
		public int code;
		public String error;
		/**
		 * Stays -1 unless a port value is assigned.
		 */
		public int pPort = -1;
	}
}
