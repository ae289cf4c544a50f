package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FrameRenderParser {
	
	public static List<FrameRenderVitals> getFrameRenderValues( String pCloudyDumpsysFile ) throws ParseException {
		
		String lines[] = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<String>();
		for ( String aLine : lines ) {
			list_Lines.add( aLine );
		}
		
		list_Lines.remove( 0 );
		
		List<FrameRenderVitals> vitalList = new ArrayList<FrameRenderVitals>();
		int group = 1;
		// lastDate starts at the epoch, so the first frame always bumps the counter. Group 1
		// therefore holds only that frame.
		Date lastDate = java.util.Date.from( Instant.ofEpochMilli(0) );
		for ( String aLine : list_Lines ) {
			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			// The group number is taken before the check below. The frame that passes the
			// one-second mark keeps the old number, and the frames after it get the new one.
			FrameRenderVitals aVital = new FrameRenderVitals( aLine, group );

			// start a new group once more than a second has passed since the group's first frame
			if ( aVital.date.getTime() - lastDate.getTime() > 1000 ) { 
				lastDate = aVital.date;
				group++;
			}
			
			vitalList.add( aVital );
		}
		return vitalList;
	}	
}
