/*
 * Describes one booked device: capabilities, make, model, phone and operator, OS, network type,
 * version text and a nullable rid.
 */
package com.valdetro.pcloudy.dto.appium.booking;

import com.valdetro.pcloudy.Version;

public class BookingDtoDevice 
{
	public BookingDtoDeviceCapability capabilities;
	public String manufacturer;
	public String model;
	public String phoneNumber;
	public String operatorName;
	public String os;
	public String networkType;
	public String version;
	public Integer rid;
	
	/**
	 * Builds a fresh Version from the version string on every call.
	 */
	public Version getVersion()
	{
		return new Version(this.version); 
	}
}
