/*
 * Turns a plain-text performance payload into a list of samples, each with a timestamp, a memory
 * figure in KB and a CPU percentage. getPerformanceValues splits the text held in res into lines
 * and builds one PerformanceVital from each non-blank data line.
 */
package com.valdetro.pcloudy.dto.performanceGraph;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class PerformanceVitals {
    public PerformanceVitalsResult result;

    public class PerformanceVitalsResult {
        public String token;
        public String code;
        public String res;
        public String error;

        public PerformanceVitalsResult() {
        }

        public List<PerformanceVital> getPerformanceValues() throws ParseException {
            // An empty res yields one empty line, which the header removal below takes out, so the
            // result is an empty list.
            String[] lines = this.res.split("\n");
            List<String> list_Lines = new ArrayList<>();

            for (int index = 0; index < lines.length; ++index) {
                String aLine = lines[index];
                list_Lines.add(aLine);
            }

            // The first line is a header, not a data row
            list_Lines.remove(0);
            List<PerformanceVital> vitalList = new ArrayList<>();
            Iterator<String> lineIterator = list_Lines.iterator();

            // The inner loop skips null and whitespace-only lines, and the method returns once the
            // iterator runs out.
            while (true) {
                String aLine;
                do {
                    if (!lineIterator.hasNext()) {
                        return vitalList;
                    }

                    aLine = lineIterator.next();
                } while (aLine == null || aLine.trim().length() == 0);

                PerformanceVital aVital = new PerformanceVital(aLine);
                vitalList.add(aVital);
            }
        }

        public class PerformanceVital {
            public Date instanceDate;
            public int memoryKB;
            public int cpuPercentage;

            public PerformanceVital(String apiData) throws ParseException {
                // Fields are found by position after splitting on single spaces, so doubled spaces
                // would shift them: a line "05-14 10:22:31.1234 20480 x 12%" gives memoryKB 20480
                // and cpuPercentage 12.
                String[] itemSplit = apiData.split(" ");
                this.memoryKB = Integer.valueOf(itemSplit[2]);
                this.cpuPercentage = Integer.valueOf(itemSplit[4].replace("%", ""));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
                // Timestamps are read as UTC, in the current year, which the data lines leave out.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String thisYear = new SimpleDateFormat("yyyy").format(new Date());
                // The first two tokens supply month-day and time, and the current year is
                // prepended to complete the date pattern.
                Date dt = dateFormat.parse(thisYear + "-" + itemSplit[0] + " " + itemSplit[1]);
                this.instanceDate = dt;
            }
        }
    }
}
