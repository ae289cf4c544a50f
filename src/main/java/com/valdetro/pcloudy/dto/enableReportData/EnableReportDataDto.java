package com.valdetro.pcloudy.dto.enableReportData;

/**
 * statuscode is top level, with no result wrapper; result is the service's message.
 */
public class EnableReportDataDto {
	public Integer statuscode;
	public String result;
}
