/*
 * Parses one space-separated memory line into a UTC timestamp and six integers. After date and
 * time, the line holds the native heap PSS, size and allocation, then the dalvik heap PSS, size
 * and allocation.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MemoryVitals {

	public Date timeStamp;
	public int memoryKB;
	public int nativeHeapPSS;
	public int nativeHeapSize;
	public int nativeHeapAllocation;
	public int dalvikheapPSS;
	public int dalvikHeapSize;
	public int dalvikHeapAllocation;

	public MemoryVitals( String apiData ) throws ParseException {

		// Eight fields are needed. Fewer fields, a decimal such as "1024.5" or a value beyond the
		// int range throws, and MemoryDataParser catches that.
		String[] individualItems = apiData.split(" ");
		this.nativeHeapPSS = Integer.valueOf( individualItems[ 2 ] );
		this.nativeHeapSize = Integer.valueOf( individualItems[ 3 ] );
		this.nativeHeapAllocation = Integer.valueOf( individualItems[ 4 ] );
		this.dalvikheapPSS = Integer.valueOf( individualItems[ 5 ] );
		this.dalvikHeapSize = Integer.valueOf( individualItems[ 6 ] );
		this.dalvikHeapAllocation = Integer.valueOf( individualItems[ 7 ] );
		// Only month-day and time are present, so the current year is added in front. The combined
		// "yyyy-MM-dd HH:mm:ss.SSS" text is parsed in UTC, and toString prints the Date in the
		// JVM's default zone.
		String thisYear = new SimpleDateFormat ("yyyy").format( new Date() );
		String dateField = thisYear + "-" + individualItems[ 0 ] + " " + individualItems[ 1 ];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = sdf.parse( dateField );
		this.timeStamp = date;
	}
	
	@Override
	public String toString() {
		return ( timeStamp  + " " + nativeHeapPSS + " " + nativeHeapSize + " " + nativeHeapAllocation + " " + dalvikheapPSS + " " + dalvikHeapSize + " " + dalvikHeapAllocation );
	}
}
