/*
 * Wraps a result that holds a URL and an error text.
 */
package com.valdetro.pcloudy.dto.endpoint;

public class InstantAccessEndpoint {
	    public InstantAccessEndpointResult	result;
	
}
