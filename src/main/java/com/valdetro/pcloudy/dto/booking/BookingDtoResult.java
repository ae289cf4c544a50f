package com.valdetro.pcloudy.dto.booking;

// Represents the result for the booking call
public class BookingDtoResult
{
	public String error;
	/**
	 * Array may be null or empty; check both before indexing.
	 */
	public BookingDtoDevice[] device_ids;
}
