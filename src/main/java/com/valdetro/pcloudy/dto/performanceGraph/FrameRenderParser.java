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
		int group = 0;
		// lastDate starts at the epoch, so the first frame always bumps the counter to group 1.
		Date lastDate = Date.from( Instant.ofEpochMilli(0) );
		for ( String aLine : list_Lines ) {
			if ( aLine == null || aLine.trim().length() == 0 ) {
				continue;
			}
			FrameRenderVitals aVital = new FrameRenderVitals( aLine, group );

			// start a new group once more than a second has passed since the group's first frame
			if ( aVital.date.getTime() - lastDate.getTime() > 1000 ) { 
				lastDate = aVital.date;
				group++;
			}
			// The frame that starts a new group belongs to it.
			aVital.group = group;
			
			vitalList.add( aVital );
		}
		return vitalList;
	}	
}
