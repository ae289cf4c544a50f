package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class parses the received data into Vital Class.
 *
 *
 */
public class PerformanceDataParser {

	/**
	 * Returns the performance data as a list of vitals
	 * 
	 * @param pCloudyDumpsysFile
	 *            Content of the performance file to be read from a filename
	 * @return list of parsed Performance vitals
	 * @throws java.text.ParseException
	 *             If the provided file content is not in proper format
	 */
	public static List<PerformanceVital> getPerformanceValues(String pCloudyDumpsysFile) throws ParseException {
		String[] lines = pCloudyDumpsysFile.split("\n");
		List<String> list_Lines = new ArrayList<>();
		for (String aLine : lines) {
			list_Lines.add(aLine);
		}
		// The first line is a header and is dropped. Empty input splits into one empty string, so
		// this leaves nothing and an empty list is returned.
		list_Lines.remove(0);
		List<PerformanceVital> vitalList = new ArrayList<>();
		for (String aLine : list_Lines) {
			// Blank lines are skipped; any other malformed line throws and aborts the whole
			// result.
			if (aLine != null && aLine.trim().length() != 0) {
				PerformanceVital aVital = new PerformanceVital(aLine);
				vitalList.add(aVital);
			}
		}
		return vitalList;
	}

}
