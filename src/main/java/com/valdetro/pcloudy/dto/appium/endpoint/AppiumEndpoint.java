/*
 * Wraps a result that holds an endpoint string and an error.
 */
package com.valdetro.pcloudy.dto.appium.endpoint;

public class AppiumEndpoint {

	public AppiumEndpointResult result ;

	public AppiumEndpoint()
	{
		
	}
}
