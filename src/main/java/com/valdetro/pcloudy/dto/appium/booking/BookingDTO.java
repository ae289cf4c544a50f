/*
 * Wraps a booking result that lists booked devices and an error.
 */
package com.valdetro.pcloudy.dto.appium.booking;

public class BookingDTO {

	public BookingDtoResult result ;

	public BookingDTO()
	{}
}
