/*
 * Turns newline-separated battery text into a list of BatteryVitals, one per kept line, in input
 * order.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BatteryPerformanceParser {
	
	public static List<BatteryVitals> getBatteryValues( String pCloudyDumpsysFile ) throws ParseException {
		
		String lines[] = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<String>();
		for ( String aLine : lines ) {
			list_Lines.add( aLine );
		}
		
		// The first line is treated as a header and dropped. An empty input still splits into one
		// element, so this removal does not fail.
		list_Lines.remove( 0 );
		
		List<BatteryVitals> vitalList = new ArrayList<BatteryVitals>();
		
		for ( String aLine : list_Lines ) {
			
			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			
			// Any line containing a space followed by -1 is left out, which also covers the "-1
			// -1" case. Every other line goes to the BatteryVitals constructor.
			if ( !( aLine.contains(" -1") || aLine.contains("-1 -1") ) ) {
				BatteryVitals aVital = new BatteryVitals( aLine );
				vitalList.add( aVital );
			}
		}
		return vitalList;
	}

}
