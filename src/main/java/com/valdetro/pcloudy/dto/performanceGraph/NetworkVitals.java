/*
 * Parses one space-separated network line into a UTC date and four integers: uploaded pocket and
 * data, then downloaded pocket and data.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NetworkVitals {
	
	public Date date;
	public int uploadedPocket;
	public int uploadedData;
	public int downloadedPocket;
	public int downloadedData;	

	public NetworkVitals( String apiData ) throws ParseException {
		String[] individualItems = apiData.split(" ");

		// Fields 2 to 5 must be whole numbers within int range. For example "2147483648" throws
		// NumberFormatException, which NetworkPerformanceParser lets through.
		this.uploadedPocket = Integer.valueOf( individualItems[ 2 ] );
		this.uploadedData = Integer.valueOf( individualItems[ 3 ] );
		this.downloadedPocket = Integer.valueOf( individualItems[ 4 ] );
		this.downloadedData = Integer.valueOf( individualItems[ 5 ] );
		
		// The current year is prefixed to the month-day and time fields, and the text is parsed as
		// UTC.
		String thisYear = new SimpleDateFormat ("yyyy").format( new Date() );
		String dateField = thisYear + "-" + individualItems[ 0 ] + " " +  individualItems[ 1 ];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = sdf.parse( dateField );
		this.date = date;
	}
	
	@Override
	public String toString() {
		return (  date + " " + uploadedPocket + " " + uploadedData + " " + downloadedPocket + " " + downloadedData );
	}	
}
