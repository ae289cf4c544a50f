/*
 * Pairs a device with an int priority, both set by the single constructor.
 */
package com.valdetro.pcloudy.dto.device;

public class PrioritizedMobileDevice
{
	
	public int priority = 0;
	public MobileDevice device = null;
	
	public PrioritizedMobileDevice(int priority, MobileDevice device)
	{
		this.priority = priority;
		this.device = device;
	}
}
