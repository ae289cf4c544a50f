/*
 * Holds a CPU performance response whose res text is parsed into CpuVitals by CpuDataParser. Each
 * call to the getter parses res again.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.List;

public class PerformanceVitalResponse {
	
	public PerformanceVitalResponseResult result;
	public class PerformanceVitalResponseResult {		
		public String token;
		public String code;
		public String res;
		public String error;
		
		public List<CpuVitals> getPerformanceValues() throws ParseException {
			return CpuDataParser.getCpuPerformanceValues(res);
		}
	}
	
}
