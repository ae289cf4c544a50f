/*
 * Reply wrapper whose result carries an error or a message from the service.
 */
package com.valdetro.pcloudy.dto.deviceinteraction;

public class SwipeResponse {
	public SwipeResponseResult result;

	public class SwipeResponseResult {
		public String error;
		public String msg;
	}
}
