/*
 * Holds a memory response whose res text is parsed into MemoryVitals by MemoryDataParser. Each
 * call to the getter parses res again.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.List;

public class MemoryPerformanceVitalResponse {
	
	public MemoryPerformanceVitalResponseResult result;
	public class MemoryPerformanceVitalResponseResult {		
		public String token;
		public String code;
		public String res;
		public String error;
		
		public List<MemoryVitals> getMemoryValues() throws ParseException {
			return MemoryDataParser.getMemoryPerformanceValues(res);
		}
	}
	
}
