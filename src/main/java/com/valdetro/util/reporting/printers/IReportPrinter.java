package com.valdetro.util.reporting.printers;

import com.valdetro.util.reporting.MultipleRunReport;
import com.valdetro.util.reporting.SingleRunReport;

/**
 * Writes reports out; HtmlFilePrinter writes them as HTML files.
 */
public interface IReportPrinter {

	void printSingleRunReport(SingleRunReport report);

	void printConsolidatedSingleRunReport(MultipleRunReport multipleReports);
}
