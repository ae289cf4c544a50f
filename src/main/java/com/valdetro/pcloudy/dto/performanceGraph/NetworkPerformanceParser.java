/*
 * Builds NetworkVitals from newline-separated network text. The first line is discarded as a
 * header, and each non-blank remaining line becomes one entry in input order.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NetworkPerformanceParser {
	
	public static List<NetworkVitals> getNetworkPerformanceValues( String pCloudyDumpsysFile ) throws ParseException {

		String lines[] = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<String>();
		for ( String aLine : lines ) {
			list_Lines.add( aLine );
		}
		
		list_Lines.remove( 0 );
		
		List<NetworkVitals> vitalList = new ArrayList<NetworkVitals>();
		
		for ( String aLine : list_Lines ) {
			
			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			
			// There is no try here, so a malformed line throws out of this method and no partial
			// list is returned.
			NetworkVitals aVital = new NetworkVitals( aLine );
			vitalList.add( aVital );
		}
		return vitalList;
	}

}
