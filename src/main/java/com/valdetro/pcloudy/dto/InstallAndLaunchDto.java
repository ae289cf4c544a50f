/*
 * Carries an install-and-launch reply: numeric code, package name, token, message and error,
 * nested in an inner class.
 */
package com.valdetro.pcloudy.dto;

public class InstallAndLaunchDto 
{
	public InstallAndLaunchResultDto result;
	
	public class InstallAndLaunchResultDto
	{
		public int code;
		public String packageName;
		public String token;
		public String msg;
		public String error;
	}
}
