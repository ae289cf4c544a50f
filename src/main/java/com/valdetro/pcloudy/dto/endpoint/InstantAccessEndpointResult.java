/*
 * URL string and error text of an access endpoint reply.
 */
package com.valdetro.pcloudy.dto.endpoint;

public class InstantAccessEndpointResult {
	
	public String URL;
	public String error;
	
	public InstantAccessEndpointResult()
	{
		
	}
}
