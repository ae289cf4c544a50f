package com.valdetro.pcloudy.dto.wildnet;

/**
 * statuscode is top level and sent as text, such as "200"; result is the service's message.
 */
public class WildnetServiceDto {
	public String statuscode;
	public String result;
}
