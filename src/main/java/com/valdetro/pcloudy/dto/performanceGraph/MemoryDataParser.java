/*
 * Builds MemoryVitals from newline-separated memory text. The first line is dropped as a header,
 * blank lines are skipped, and each remaining line is parsed in input order.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MemoryDataParser {
	
	public static List<MemoryVitals> getMemoryPerformanceValues( String pCloudyDumpsysFile ) throws ParseException {

		String lines[] = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<String>();
		for ( String aLine : lines ) {
			list_Lines.add( aLine );
		}
		
		list_Lines.remove( 0 );
		
		List<MemoryVitals> memoryList = new ArrayList<MemoryVitals>();
		
		for ( String aLine : list_Lines ) {
			
			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			// A line that fails to parse is printed to standard error with the exception message
			// and left out, while parsing continues with the next line.
			try {
				MemoryVitals aVital = new MemoryVitals( aLine );
				memoryList.add( aVital );
			}	
			catch( Exception ex ) {
				System.err.println("Wrong Memory Data format: " + aLine + " " + ex.getMessage() );
			}
		}
		return memoryList;
	}
}
