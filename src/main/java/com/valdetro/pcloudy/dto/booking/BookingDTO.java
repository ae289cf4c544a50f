package com.valdetro.pcloudy.dto.booking;

// Booking response object
public class BookingDTO
{
	/**
	 * Public field with no initializer; null until assigned, so check before use.
	 */
	public BookingDtoResult result;
}
