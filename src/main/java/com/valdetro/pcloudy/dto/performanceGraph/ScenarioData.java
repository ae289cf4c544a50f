/*
 * Parses one scenario line of the form "seconds -> label" into a Date and a label name.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.Date;

public class ScenarioData {

	public Date timeStamp;
	public String labelName;

	public ScenarioData( String apiData ) throws ParseException {

		String[] individualItems = apiData.split(" -> ");
		// A line without " -> " has only one field and throws ArrayIndexOutOfBoundsException here.
		this.labelName =  individualItems[ 1 ];
		// first field is a Unix timestamp in seconds
		Date date = new Date( ( Integer.valueOf( individualItems[ 0 ] ) ) * 1000L );
		// For example "60 -> login" gives a Date one minute after the epoch.
		this.timeStamp = date;
	}

	@Override
	public String toString() {
		return (  timeStamp + " " + labelName );
	}
}
