/*
 * Reply wrapper whose result carries an error or a message from the service.
 */
package com.valdetro.pcloudy.dto.deviceinteraction;

public class PressHomeResponse {
	public PressHomeResponseResult result;

	public class PressHomeResponseResult {
		public String error;
		public String msg;
	}
}
