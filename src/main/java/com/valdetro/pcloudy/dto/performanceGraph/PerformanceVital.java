package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class to store the Instance based performance data.
 *
 *
 */
public class PerformanceVital {

	public int memoryKB;
	public int cpuPercentage;
	public Date instanceDate;

	public PerformanceVital(String apiData) throws ParseException {
		// Splits on single spaces: token 0 is the date, 1 the time, 2 memory, and 4 CPU with a
		// trailing "%". Token 3 is ignored, and extra spaces shift these positions.
		String[] inidividualItems = apiData.split(" ");
		this.memoryKB = Integer.valueOf(inidividualItems[2]);
		this.cpuPercentage = Integer.valueOf(inidividualItems[4].replace("%", ""));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The data lines leave out the year, so the current year is put in front.
		String thisYear = new SimpleDateFormat("yyyy").format(new Date());
		Date dt = dateFormat.parse(thisYear + "-" + inidividualItems[0] + " " + inidividualItems[1]);
		this.instanceDate = dt;
	}
}
