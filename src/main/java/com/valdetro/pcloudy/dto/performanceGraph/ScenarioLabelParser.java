/*
 * Builds ScenarioData from newline-separated label text, one per non-blank line after the first,
 * in input order.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ScenarioLabelParser {
	
	public static List<ScenarioData> getScenarioData( String pCloudyDumpsysFile ) throws ParseException {

		String lines[] = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<String>();
		for ( String aLine : lines ) {

			list_Lines.add( aLine );
		}

		// The first line is treated as a header and removed before any parsing.
		list_Lines.remove( 0 );
		List<ScenarioData> scenarioList = new ArrayList<ScenarioData>();

		for ( String aLine : list_Lines ) {

			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			// A line that fails to parse, for example one with no " -> " or a non-integer time, is
			// reported on standard error and skipped.
			try {
				ScenarioData aScenario = new ScenarioData( aLine );
				scenarioList.add( aScenario );
			}
			catch( Exception ex ) {
				System.err.println("Wrong Scenario Label Data format: " + aLine + " " + ex.getMessage() );
			}
		}
		return scenarioList;
	}
}
