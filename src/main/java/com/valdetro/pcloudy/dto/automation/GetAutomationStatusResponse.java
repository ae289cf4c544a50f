/*
 * Wraps an automation status reply carrying code, message, token and error in an inner class.
 */
package com.valdetro.pcloudy.dto.automation;

public class GetAutomationStatusResponse 
{
	public GetAutomationStatusReply result;
	
	public class GetAutomationStatusReply
	{
		public int code;
		public String msg;
		public String token;
		public String error;
	}
}
