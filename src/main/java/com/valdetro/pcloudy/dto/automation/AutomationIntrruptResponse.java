/*
 * Reply wrapper whose result carries only the service's error field.
 */
package com.valdetro.pcloudy.dto.automation;

public class AutomationIntrruptResponse {
	public AutomationIntrruptResult result;

	public class AutomationIntrruptResult {
		public String error;
	}
}
