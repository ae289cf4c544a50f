/*
 * Reply wrapper whose result carries an error or a message from the service.
 */
package com.valdetro.pcloudy.dto.deviceinteraction;

public class SendTextResponse {
	public SendTextResponseResult result;

	public class SendTextResponseResult {
		public String error;
		public String msg;
	}
}
