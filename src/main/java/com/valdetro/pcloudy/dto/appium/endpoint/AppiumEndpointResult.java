/*
 * Endpoint string and error text of an endpoint reply.
 */
package com.valdetro.pcloudy.dto.appium.endpoint;

public class AppiumEndpointResult {

	public String endpoint ;
	public String error ;
	
	public AppiumEndpointResult()
	{
		
	}
}
