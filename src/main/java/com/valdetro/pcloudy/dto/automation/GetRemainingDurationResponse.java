/*
 * Wraps a remaining-duration reply: code, error, token and the remaining time as an int count of
 * seconds.
 */
package com.valdetro.pcloudy.dto.automation;

public class GetRemainingDurationResponse 
{
	public GetRemainingDurationResult result;
	
	public class GetRemainingDurationResult
	{
		public int code;
		public String error;
		public String token;
		public int remaining_duration_in_sec;
	}
}
