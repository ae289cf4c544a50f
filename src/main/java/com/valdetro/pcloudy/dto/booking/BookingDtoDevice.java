package com.valdetro.pcloudy.dto.booking;

// Represents device information returned in booking response
public class BookingDtoDevice
{
	public String manufacturer;
	public String model;
	public String os;
	public String version;
	/**
	 * Nested object, null until assigned; check it before reading its fields.
	 */
	public BookingDtoDeviceCapability capabilities;
	public String phoneNumber;
	public String operatorName;
	public String networkType;
}
