/*
 * Parses one space-separated frame line into a UTC date and four float timings: draw, prepare,
 * process and execute. It also stores a group number passed in by the caller.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FrameRenderVitals {
	
	public Date date;
	public float draw;
	public float prepare;
	public float process;
	public float execute;
	/**
	 * The -1 default is always replaced by the constructor. FrameRenderParser then sets group
	 * again once it knows whether this frame opens a new group.
	 */
	public int group = -1;

	public FrameRenderVitals( String apiData, int group ) throws ParseException {
		// Six fields are required. Missing or non-numeric fields throw, and FrameRenderParser does
		// not catch this, so one bad line ends the whole parse.
		String[] individualItems = apiData.split(" ");
		this.draw = Float.valueOf( individualItems[ 2 ] );
		this.prepare = Float.valueOf( individualItems[ 3 ] );
		this.process = Float.valueOf( individualItems[ 4 ] );
		this.execute = Float.valueOf( individualItems[ 5 ] );		
		// The current year is prefixed to the month-day and time fields, and the result is parsed
		// as UTC.
		String thisYear = new SimpleDateFormat ( "yyyy" ).format( new Date() );
		String dateField = thisYear + "-" + individualItems[ 0 ] + " " + individualItems[ 1 ];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = sdf.parse( dateField );
		this.date = date;
		this.group = group;
	}
	
	@Override
	public String toString() {
		return ( this.date + "    " + this.draw + "      " + this.prepare + "          " + this.process + "          " + this.execute + "        " + this.group );
	}
}
