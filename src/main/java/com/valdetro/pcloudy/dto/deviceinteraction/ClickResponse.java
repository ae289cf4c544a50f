/*
 * Reply wrapper whose result carries an error or a message from the service.
 */
package com.valdetro.pcloudy.dto.deviceinteraction;

public class ClickResponse {
	public ClickResponseResult result;

	public class ClickResponseResult {
		public String error;
		public String msg;
	}
}
