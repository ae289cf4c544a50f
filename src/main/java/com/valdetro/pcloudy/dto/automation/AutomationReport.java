/*
 * Reply wrapper whose result carries an error or a report URL.
 */
package com.valdetro.pcloudy.dto.automation;

public class AutomationReport {
	public AutomationReportURL result;

	public class AutomationReportURL {
		public String error;
		public String url;
	}
}
