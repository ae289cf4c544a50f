/*
 * Booked device array together with an error text.
 */
package com.valdetro.pcloudy.dto.appium.booking;

public class BookingDtoResult {

	public BookingDtoDevice[] device_ids ;
	public String error ;

	public BookingDtoResult()
	{}
}
