/*
 * A booking's nullable rid with its error and token.
 */
package com.valdetro.pcloudy.dto.generic;

public class BookingDtoResult 
{
	public Integer rid;
	public String error;
	public String token;
}
