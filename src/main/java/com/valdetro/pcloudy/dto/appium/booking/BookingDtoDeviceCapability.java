/*
 * Platform, browser and device names for one booked device.
 */
package com.valdetro.pcloudy.dto.appium.booking;

public class BookingDtoDeviceCapability {

	public String platformName ;
	public String browserName ;
	public String deviceName ;

	public BookingDtoDeviceCapability()
	{
	
	}
}
