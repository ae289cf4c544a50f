/*
 * Holds a battery response whose raw res text is parsed into BatteryVitals by
 * BatteryPerformanceParser. Each call to the getter parses res again.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.List;

public class BatteryPerformanceVitalResponse {
	 
	public BatteryPerformanceVitalResponseResult result;
	public class BatteryPerformanceVitalResponseResult {		
		public String token;
		public String code;
		public String res;
		public String error;
		
		public List<BatteryVitals> getBatteryPerformanceValues() throws ParseException {
			return BatteryPerformanceParser.getBatteryValues(res);
		}
	}
}
