/*
 * Wraps an automation scheduling reply carrying code, error, token, message, a status string and
 * an int tid.
 */
package com.valdetro.pcloudy.dto.automation;

public class ScheduleAutomationResponse 
{
	public ScheduleAutomationResult result;
	
	public class ScheduleAutomationResult
	{
		public int code;
		public String error;
		public String token;
		public String msg;
		public String stat;
		public int tid;
	}
}
