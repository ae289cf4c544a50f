/*
 * Holds a frame-render response whose res text is turned into FrameRenderVitals by
 * FrameRenderParser, which also assigns each frame its one-second group. Each call parses res
 * again.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.List;

public class FrameRenderVitalResponse {
	 
	public FrameRenderVitalResponseResult result;
	public class FrameRenderVitalResponseResult {		
		public String token;
		public String code;
		public String res;
		public String error;
		
		public List<FrameRenderVitals> getFrameRenderPerformanceValues() throws ParseException {
			return FrameRenderParser.getFrameRenderValues(res);
		}
	}
}
