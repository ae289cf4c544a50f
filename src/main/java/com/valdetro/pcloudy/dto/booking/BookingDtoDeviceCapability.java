package com.valdetro.pcloudy.dto.booking;

// Represents the device capability information returned in booking response
public class BookingDtoDeviceCapability
{
	public String platformName;
	public String browserName;
	public String deviceName;

}
