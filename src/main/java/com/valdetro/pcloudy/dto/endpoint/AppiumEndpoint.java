package com.valdetro.pcloudy.dto.endpoint;

// DTO for retrieving the pcloudy appium end point
public class AppiumEndpoint
{
	/**
	 * Null until assigned; check before reading its error or endpoint.
	 */
	public AppiumEndpointResult result;
}
