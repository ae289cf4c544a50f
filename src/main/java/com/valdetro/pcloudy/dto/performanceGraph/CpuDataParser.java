/*
 * Builds CpuVitals from newline-separated CPU text, one per non-blank line after the first,
 * keeping input order.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CpuDataParser {
	
	public static List<CpuVitals> getCpuPerformanceValues( String pCloudyDumpsysFile ) throws ParseException {

		String lines[] = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<String>();
		for ( String aLine : lines ) {
			list_Lines.add( aLine );
		}
		
		// The first line is a header and is discarded before parsing.
		list_Lines.remove( 0 );
		
		List<CpuVitals> vitalList = new ArrayList<CpuVitals>();
		
		for ( String aLine : list_Lines ) {
			
			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			
			// Any exception from a malformed line is printed to standard error and that line is
			// skipped. One bad line therefore drops only itself, not the whole list.
			try {
				CpuVitals aVital = new CpuVitals( aLine );
				vitalList.add( aVital );	
			}
			catch( Exception ex ) {
				System.err.println("Wrong Cpu Data format: " + aLine + " " + ex.getMessage() );
			}			
		}
		return vitalList;
	}
}
