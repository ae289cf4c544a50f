/*
 * Parses one space-separated CPU line of the form date, time, user, system and app percentage into
 * a UTC date and three integers.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CpuVitals {

	public Date instanceDate;
	public int appCpuPercentage;
	public int userCpuPercentage;
	public int systemCpuPercentage;

	public CpuVitals( String apiData ) throws ParseException {
		// At least five fields are needed. A shorter line throws ArrayIndexOutOfBoundsException,
		// which CpuDataParser catches.
		String[] individualItems = apiData.split(" ");
		// Stripping "%" turns "12%" into 12, but a fractional value such as "12.5%" throws
		// NumberFormatException.
		this.userCpuPercentage = Integer.valueOf( individualItems[ 2 ].replace( "%", "" ) );
		this.systemCpuPercentage = Integer.valueOf( individualItems[ 3 ].replace( "%", "" ) );
		this.appCpuPercentage = Integer.valueOf( individualItems[ 4 ].replace( "%", "" ) );
		// The current year is prepended because the line holds only month-day and time, and the
		// combined text is read as UTC.
		String thisYear = new SimpleDateFormat ( "yyyy" ).format( new Date() );
		String dateField = thisYear + "-" + individualItems[ 0 ] + " " + individualItems[ 1 ];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
		Date date = sdf.parse( dateField );
		this.instanceDate = date;
	}
	
	@Override
	public String toString() {
		return ( this.instanceDate + " " + this.userCpuPercentage + " " + this.systemCpuPercentage + " " + this.appCpuPercentage );
	}	
}
