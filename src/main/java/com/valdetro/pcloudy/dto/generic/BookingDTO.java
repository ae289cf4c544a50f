/*
 * Wraps a booking result holding a nullable rid, an error and a token.
 */
package com.valdetro.pcloudy.dto.generic;

public class BookingDTO 
{
	public BookingDtoResult result;
}
