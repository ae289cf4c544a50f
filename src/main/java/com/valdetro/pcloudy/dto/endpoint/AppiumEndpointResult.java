package com.valdetro.pcloudy.dto.endpoint;

// DTO for pcloudy appium endpoint response
public class AppiumEndpointResult
{
	/**
	 * Neither field has an initializer, so either may be null.
	 */
	public String error;
	public String endpoint;
}
