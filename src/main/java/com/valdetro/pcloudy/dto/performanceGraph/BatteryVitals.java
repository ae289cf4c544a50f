/*
 * Parses one space-separated battery line of four fields (month-day, time, device consumption, app
 * consumption) into a UTC timestamp and two floats.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class BatteryVitals {
	
	public Date timeStamp;
	public float deviceConsumption;
	public float appConsumption;

	public BatteryVitals( String apiData ) throws ParseException {
		String[] individualItems = apiData.split(" ");
		// A line that does not split into exactly four fields leaves every field at its default: a
		// null timestamp and 0 for both consumptions.
		if ( individualItems.length == 4 ) {
			if ( !StringUtils.isBlank( individualItems[ 2 ] ) ) {
				this.deviceConsumption = Float.valueOf( individualItems[ 2 ] );
			}
			if ( !StringUtils.isBlank( individualItems[ 3 ] ) ) {
				this.appConsumption = Float.valueOf( individualItems[ 3 ] );
			}
			// The line carries no year, so the current year is prefixed. The result has the
			// "yyyy-MM-dd HH:mm:ss.SSS" shape and is parsed as UTC.
			String thisYear = new SimpleDateFormat ("yyyy").format( new Date() );
			String dateField = thisYear + "-" + individualItems[ 0 ] + " " + individualItems[ 1 ]; 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf.parse( dateField );
			this.timeStamp = date;
		}
	}

	@Override
	public String toString() {
		return ( timeStamp + "      " + deviceConsumption + "      " + appConsumption );
	}

}
