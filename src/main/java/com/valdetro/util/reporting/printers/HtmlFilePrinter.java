/*
 * Renders test-run results as self-contained HTML pages written to one output file. The single-run
 * path first records the elapsed run time in the report's environment details. It then streams the
 * head, which holds CSS, Google Charts pie data and jQuery popup handlers. Next come the header,
 * environment, hyperlink and per-test-case accordion sections, then footer scripts that wire up
 * the expand, collapse and toggle buttons. The consolidated path writes one summary row per
 * contained run, each linking to that run's own page. Every piece of free text that passes through
 * escapeHtml or toHtml is entity-escaped before it is written.
 */
package com.valdetro.util.reporting.printers;

import com.valdetro.util.reporting.MultipleRunReport;
import com.valdetro.util.reporting.SingleRunReport;
import com.valdetro.util.reporting.Tupple;
import com.valdetro.util.reporting.result.IStepResultEntry;
import com.valdetro.util.reporting.result.StepResult;
import com.valdetro.util.reporting.result.TestCase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the printer interface by emitting hand-built HTML strings line by line through a
 * PrintWriter, so markup, CSS and JavaScript all live in Java string literals and must stay
 * consistent with each other by id and class name.
 */
public class HtmlFilePrinter implements IReportPrinter {
	
	/**
	 * Destination of every print call; both print methods open it fresh, and PrintWriter(File)
	 * truncates an existing file, so a later call replaces whatever an earlier call wrote.
	 */
	File outFile;
	
	/**
	 * Only stores the target; nothing is opened or checked until a print method runs, so a bad
	 * path surfaces later as a caught FileNotFoundException.
	 */
	public HtmlFilePrinter(File outFile)
	{
		this.outFile = outFile;
	}
	/**
	 * Splits whole seconds into minutes and remainder with no hour carry, e.g. 125 gives "02:05
	 * min" and 3725 gives "62:05 min"; %02d pads only to two digits, so larger minute counts
	 * simply grow wider.
	 */
	private String secondsToString(long seconds) {
		  return String.format("%02d:%02d", seconds / 60, seconds % 60) +" min"; 
		}
	
	@Override
	public void printSingleRunReport(SingleRunReport report) {
		// Interface entry point; defaults to popup mode, so snapshot links get hover previews
		// unless the two-argument overload is called with false.
		printSingleRunReport(report,true);
		
	}
	
	/**
	 * snapshotsInPopup is a boxed Boolean that is auto-unboxed at the snapshot branch, so a null
	 * argument throws NullPointerException as soon as a step with a snapshot path is reached.
	 */
	public void printSingleRunReport(SingleRunReport report, Boolean snapshotsInPopup) {
		
		Date currentTime = Calendar.getInstance().getTime();
		// Elapsed time is measured from the report's start to the moment of printing, not to the
		// end of the last step. The millisecond difference is integer-divided by 1000, e.g.
		// 125,900 ms becomes 125 s and then "02:05 min". The detail is added to the report itself,
		// so each call appends another "Total Time Elapsed" entry.
		report.Enviroment.addDetail("Total Time Elapsed",secondsToString((currentTime.getTime() - report.getStartedAt().getTime())/1000));
		try {
			// Opening can fail with FileNotFoundException (missing directory, no permission);
			// control then jumps to the catch, which only prints the stack trace, so the caller
			// gets no exception and no file.
			PrintWriter writer = new PrintWriter(outFile);
			writer.println("<html>");
			writer.println("<head><title>" + report.Header + "</title>");
			// Class names defined here are referenced by markup built further down:
			// environmentDetails, executionSteps, the status classes, comment, accordion, panel
			// and the popup classes. Renaming one side means renaming the other.
			writer.println("<style>");
			writer.println("body {background-color:white; font-family:Verdana, Geneva, sans-serif;}");
			writer.println("h1   {color:#004380;}");
			writer.println("h2   {color:#005199;background-color: #cce7ff;width: 98%; padding: 6px 6px 6px 10px; margin-bottom: 10px;}");
			writer.println(".environmentDetails tr:nth-of-type(odd) {background-color:#f1f1f1; font-family:'Comic Sans MS', cursive, sans-serif;}"); 
			writer.println(".environmentDetails tr:nth-of-type(even) {background-color:#ddeeff; font-family:'Comic Sans MS', cursive, sans-serif;}");
			writer.println(".environmentDetails td {padding: 3px;text-align: left;}");
			writer.println(".executionSteps tr:nth-of-type(odd) {");			
			writer.println("    background-color:#f1f1f1;");
			writer.println("}");
			writer.println(".executionSteps tr:nth-of-type(even) {");
			writer.println("    background-color:#fff;");
			writer.println("}");
			writer.println(".executionSteps th, .executionSteps td {padding: 5px;text-align: left;}");
			// Status cells get their class from the lowercased status enum name, so these
			// selectors are what colour PASS/FAIL-style cells.
			writer.println(".pass { background-color:#8ed576; color:White; text-align: center;}");
			writer.println(".fail { background-color:#ffaa90; color:Red; text-align: center;}");
			writer.println(".notExecuted { background-color:#ffff66; text-align: center;}");
			writer.println(".comment { background-color:#adebad; color:#248f24; font-size:80%;}");
			writer.println(".testcase { background-color:#b3ccff; color:#000099; font-size:130%;}");
			// Step cells are clipped to one line with an ellipsis; this is why the Output cell
			// also carries its full escaped text in a title attribute, so the hidden part can be
			// read on hover.
			writer.println(".executionSteps td { white-space:pre;"); 
			writer.println("max-width: 100px;"); 
			writer.println("overflow: hidden;"); 
			writer.println("text-overflow: ellipsis;");
			writer.println("white-space: nowrap;}");
			// Each test case is rendered as a clickable table.accordion header; the .active rule
			// highlights it while its panel is open.
			writer.println("table.accordion {");
			writer.println("background-color: #7EC8C8;");
			writer.println("cursor: pointer;");
			writer.println("padding: 10px;");
			writer.println("width: 98%;");
			writer.println("border: 5px solid white;");
			writer.println("outline: none;");
			writer.println("font-size: 20px;");
			writer.println("transition: 0.4s;");
			writer.println("}");
			writer.println("table.accordion.active, table.accordion:hover {");
			writer.println("background-color: #3E8EB3;");
			writer.println("}");
			// Panels stay hidden until the click script adds the show class; !important keeps the
			// show state winning over display:none.
			writer.println("div.panel {");
			writer.println("padding: 0 18px;");
			writer.println("display: none;");
			writer.println("background-color: white;");
			writer.println("}");
			writer.println("div.panel.show {");
			writer.println("display: block !important;");
			writer.println("}");
			writer.println("table#t01{");
			writer.println("padding:40px;");
			writer.println("}");
			writer.println("button.accordion {");
			writer.println("background-color: #cce7ff;");
			writer.println("color: #005199;");
			writer.println("cursor: pointer;");
			writer.println("padding: 10px;");
			writer.println("width: 100%;");
			writer.println("border: none;");
			writer.println("text-align: left;");
			writer.println("outline: none;");
			writer.println("font-size: 20px;");
			writer.println("transition: 0.4s;");
			writer.println("}");
			writer.println("button.accordion.active, button.accordion:hover {");
			writer.println("background-color: #ddd;");
			writer.println("}");
			
			// Resets default button chrome so the Expand/Toggle/Collapse controls look like plain
			// coloured text.
			writer.println("button {");
			writer.println("     background:none!important;");
			writer.println("     border:none; "); /* Remove border */
			writer.println("     color: #005199;");
			writer.println("     padding:0!important;");
			writer.println("     font: inherit;");
			writer.println("}");

			
			writer.println(".white_content_popup {");
            writer.println("    display: none;");
            writer.println("    margin: auto;");
            writer.println("    position: absolute;");
            writer.println("    width: 50%;");
            writer.println("    height: 75%;");
            writer.println("    padding: 16px;");
            writer.println("    border: 16px light blue;");
            writer.println("    background-color: white;");
            writer.println("    z-index:1002;");
            writer.println("    overflow: auto;");
            writer.println("}");
            
            // Lets text inside pre blocks wrap instead of widening the table; toHtml wraps Output,
            // comments and the footer in pre, so they rely on this rule.
            writer.println("pre {");
			writer.println("    white-space: pre-wrap;       /* Since CSS 2.1 */");
			writer.println("    white-space: -moz-pre-wrap;  /* Mozilla, since 1999 */");
			writer.println("    white-space: -pre-wrap;      /* Opera 4-6 */");
			writer.println("    white-space: -o-pre-wrap;    /* Opera 7 */");
			writer.println("    word-wrap: break-word;       /* Internet Explorer 5.5+ */");
			writer.println("}");
            
            // Fixed-position box 50vw wide placed 25vw from the left, which centres it
            // horizontally; the z-index sits above the .popup-cover overlay (100) so the image is
            // shown over the dimmed page.
            writer.println("#customPopup");
            writer.println("{");
            writer.println(" width:50vw;");
            writer.println(" height:60vh;");
            writer.println(" z-index:11111;");
            writer.println(" position:fixed;");
            writer.println(" left: 25vw;");
            writer.println(" top: 25vh;");
            writer.println("}");
            writer.println(".hide {");
            writer.println(" display:none;");
            writer.println("}");
            // Full-viewport translucent overlay shown together with the popup; it also holds the
            // "press Esc" message.
            writer.println(".popup-cover{");
            writer.println(" position:fixed;");
            writer.println(" top:0;");
            writer.println(" left:0;");
            writer.println(" width:100%;");
            writer.println(" height:100%;");
            writer.println(" z-index:100;");
            writer.println(" background-color:rgba(0,0,0,0.4);");
            writer.println("}");
            writer.println(".customImageContainer{");
            writer.println("width:100%;");
            writer.println("height:100%;");
            writer.println("padding:20px;");
            writer.println("background-color:#fafafa;");
            writer.println("overflow:auto;");
            writer.println("}");
            writer.println(".customImage{");
            writer.println("user-select: none;");
            writer.println("max-width:100%;");
            writer.println("margin-left: auto;");
            writer.println("margin-right: auto;");
            writer.println("display: block;");
            writer.println("max-height:100%;");
            writer.println("background-color:#fafafa;");
            writer.println("border:0;");
            writer.println("}");
            writer.println(".customImage.zoomed{");
            writer.println("margin-left: auto;");
            writer.println("margin-right: auto;");
            writer.println("display: block;");
            writer.println("}");
            writer.println(".close{");
            writer.println("position:absolute;");
            writer.println("right:15px;");
            writer.println("top:15px;");
            writer.println("z-index:111111;");
            writer.println("width: 30px;");
            writer.println("height: 30px;");
            writer.println("background-color: #2060B1;");
            writer.println("border-radius: 50%;");
            writer.println("}");
            writer.println(".close > i{");
            writer.println("color:#fff;");
            writer.println("text-align: center;");
            writer.println("width: 100%;");
            writer.println("height: 100%;");
            writer.println("line-height: 1.8em;");
            writer.println("}");
            writer.println(".close:hover{");
            writer.println("background-color: #003374;");
            writer.println("}");
            // Zoom doubles the image from its top-left corner; the container's overflow:auto lets
            // the user scroll the enlarged image.
            writer.println(".zoomed{");
            writer.println("transform:scale(2);");
            writer.println("transform-origin: left top;");
            writer.println("}");
            writer.println(".msg-for-user{");
            writer.println("text-align: center;");
            writer.println("background-color: #fff;");
            writer.println("font-weight: bold;");
            writer.println("font-size: 1.5em;");
            writer.println("margin: 0;");
            writer.println("padding: 20px;");
            writer.println("}");

			writer.println("</style>");
			
			// jQuery is fetched from its public CDN at view time, and showIt and all the $-based
			// handlers below depend on it, so popups and buttons work only when the page can reach
			// the network.
			writer.println("<script src='https://code.jquery.com/jquery-1.10.2.js'></script>");
			
			// Google's loader is also fetched at view time. The counts are baked into the script
			// as numeric literals when the file is generated, so the charts show the report state
			// at print time.
			writer.println("<script type='text/javascript' src='https://www.google.com/jsapi'></script>");
			writer.println("<script type='text/javascript'>");
			writer.println("  google.load('visualization', '1', {packages:['corechart']});");
			// Both draw functions are registered as load callbacks and run once the corechart
			// package is ready.
			writer.println("  google.setOnLoadCallback(drawTestCaseChart);");
			writer.println("  google.setOnLoadCallback(drawStepsChart);");
			writer.println("  function drawTestCaseChart() {");
			writer.println("");
			writer.println("    var data = google.visualization.arrayToDataTable([");
			writer.println("      ['Status', 'Number of steps'],");
			// Counts are concatenated directly as JavaScript numbers; slice order is passed,
			// failed, not executed, which matches the Green/Red/Yellow slice colours by index.
			writer.println("      ['Passed Test Cases',     " + report.getPassedTestCasesCount() + "],");
			writer.println("      ['Failed Test Cases',     " + report.getFailedTestCasesCount() + "],");
			writer.println("      ['NotExecuted Test Cases',  " + report.getNotExecutedTestCasesCount() + "],");
			writer.println("    ]);");
			writer.println("");
			writer.println("    var options = {");
			writer.println("      title: 'TestCases Summary',");
			writer.println("      is3D: true,");
			writer.println("      slices: {");
			writer.println("          0: { color: 'Green' },");
			writer.println("          1: { color: 'Red' },");
			writer.println("          2: { color: 'Yellow' }");
			writer.println("        }");
			writer.println("    };");
			writer.println("");
			// This element id must match the div written in the environment section; the same
			// applies to stepsPieChart.
			writer.println("    var chart = new google.visualization.PieChart(document.getElementById('testCasesPieChart'));");
			writer.println("");
			writer.println("    chart.draw(data, options);");
			writer.println("  }");
			
			writer.println("  function drawStepsChart() {");
			writer.println("");
			writer.println("    var data = google.visualization.arrayToDataTable([");
			writer.println("      ['Status', 'Number of steps'],");
			writer.println("      ['Passed Steps',     " + report.getPassedStepsCount() + "],");
			writer.println("      ['Failed Steps',     " + report.getFailedStepsCount() + "],");
			writer.println("      ['NotExecuted Steps',  " + report.getNotExecutedStepsCount() + "],");
			writer.println("    ]);");
			writer.println("");
			writer.println("    var options = {");
			writer.println("      title: 'Steps Summary',");
			writer.println("      is3D: true,");
			writer.println("      slices: {");
			writer.println("          0: { color: 'Green' },");
			writer.println("          1: { color: 'Red' },");
			writer.println("          2: { color: 'Yellow' }");
			writer.println("        }");
			writer.println("    };");
			writer.println("");
			writer.println("    var chart = new google.visualization.PieChart(document.getElementById('stepsPieChart'));");
			writer.println("");
			writer.println("    chart.draw(data, options);");
			writer.println("  }");
			writer.println("</script>");
			
			writer.println("<script type='text/javascript'>");
			// Receives an image URL (the hovered link's href), unhides the popup and overlay, and
			// points the shared customImage element at that URL; only one preview is visible at a
			// time.
			writer.println("function showIt(imgsrc) {");
			writer.println("debugger;");
			writer.println(" $('#customPopup').removeClass('hide'); ");
			writer.println(" $('.popup-cover').removeClass('hide');");
			writer.println(" $('.customImage').attr('src',imgsrc);");
			writer.println("}");
			writer.println("</script>");
			
			writer.println("<script>");
			
			// Escape is key code 27; closing also drops the zoomed class so the next preview opens
			// at normal size.
			writer.println("$(document).keydown(function(e) {");
			writer.println("if (e.keyCode == 27) {");
			writer.println("if($('#customPopup').hasClass('hide') === false){");
			writer.println("$('#customPopup').addClass('hide');");
			writer.println("$('.popup-cover').addClass('hide');");
			writer.println("$('.customImage').removeClass( 'zoomed' );");
			writer.println("}");
			writer.println("}");
			writer.println("});");
			
			// Handlers are bound after the DOM is ready because the popup elements are written
			// later in the body than this script.
			writer.println("$(document).ready(function(){");
			writer.println("$('.close').on('click', function(){");
			writer.println("$('#customPopup').addClass('hide');");
			writer.println("$('.customImage').removeClass( 'zoomed' );");
			writer.println("$('.popup-cover').addClass('hide');");
			writer.println("});");
			
			// Clicking the image flips zoom and updates the cursor to show whether the next click
			// zooms in or out.
			writer.println("$('.customImage').on('click', function() {");
			writer.println("$(this).toggleClass( 'zoomed' );");
			writer.println("if($('.customImage').hasClass('zoomed') === true){");
			writer.println("$('.customImage').css('cursor', 'zoom-out');");
			writer.println("}");
			writer.println("else{");
			writer.println("$('.customImage').css('cursor', 'zoom-in');");
			writer.println("}");
			writer.println("});");
			
			// Hover re-applies the matching cursor, so it is correct even before the first click.
			writer.println("$('.customImage').hover(function() {");
			writer.println("if($('.customImage').hasClass('zoomed') === true){");
			writer.println("$('.customImage').css('cursor', 'zoom-out');");
			writer.println("}");
			writer.println("else{");
			writer.println("$('.customImage').css('cursor', 'zoom-in');");
			writer.println("}");
			writer.println("});");
			writer.println("});");
			writer.println("</script>"); 
			
			writer.println("</head>");
			writer.println("<body>");
			// Underscores in the header become spaces for display, e.g. "Login_Flow_Run" shows as
			// "Report on Login Flow Run". The logo values are inserted as-is into src and alt.
			writer.println("<table width=100%><tr>");
			writer.println("<td><img src=" + report.ProjectLogo  + " alt='" + report.ProjectLogo + "' height='75px'>"+"</td> " +
					"<td width=70%><center><h1>" + "Report on " + report.Header.replace("_", " ") + "</h1></center></td>" +
					"<td>"+"<img src="+report.pCloudyLogo +" alt='" + report.pCloudyLogo + "' height='75px'>"+"</td>");
			writer.println("</tr></table>");
			writer.println("<hr/>");
			writer.println("<h2><u>Environment Details</u></h2>");
			// Layout is a two-row outer table: the environment list spans both rows on the left,
			// the test-case chart sits on the right, and the steps chart fills the second row.
			writer.println("<table width='100%' border=0><tr><td rowspan=2 align='center'>");
			writer.println("<table class='environmentDetails' width=100% border=0align='left'>");
			// Iterates the report's environment details, which already include the elapsed-time
			// entry added at the start of this method.
			for(Tupple<String,String> env: report.Enviroment.getDetails)
			     writer.println("<tr><td>" + env.Item1 + "</td><td>" + env.Item2 + "</td></tr>");
			writer.println("</table></td>");
			writer.println("<td rowspan=2 align='right'><div id='testCasesPieChart' style='width: 400px; height: 300px;'></div></td>");
			writer.println("<td height='30%'></td>");
			writer.println("</tr><tr>");
			writer.println("<td align='left'><div id='stepsPieChart' style='width: 350px; height: 200px;'></div></td>");
			writer.println("</tr></table>");
			
			// The hyperlink section is written only when at least one link exists, so reports
			// without links show no empty heading.
			if (report.HyperLinks.getLinks.size() > 0)
			{
				writer.println("</br>");
				writer.println("</br>");
				writer.println("<h2><u>Hyperlinks Details</u></h2>");
				writer.println("<table class='hyperlinkDetails' width=50% align=center>");
				for(Tupple<String,URL> link: report.HyperLinks.getLinks)
					writer.println("<tr><td>" + link.Item1 + "</td><td><a href='" + link.Item2 + "'>" + link.Item2 + "</a></td></tr>");
				writer.println("</table>");
			}
			
			writer.println("<hr/>");
			writer.println("<h2><u>Execution Details</u></h2>");
			// These button ids are the hooks for the expand, toggle and collapse handlers written
			// near the end of the body.
			writer.println("<table align='center' cellpadding='10'><tr><td>");
			writer.println("<button id='expand_all_testcases'>Expand All</button>");
			writer.println("</td><td>");
			writer.println("<button id='toggle_all_testcases'>Toggle</button>");
			writer.println("</td><td>");
			writer.println("<button id='collapse_all_testcases'>Collapse All</button>");
			writer.println("</td></tr></table>");

			// For each test case, a header table is followed immediately by its panel div. The
			// click script reaches the panel through nextElementSibling, so nothing may be emitted
			// between the two.
			for (TestCase testCase : report.testCases) {
				// The class is the lowercased status name, e.g. status PASS gives class 'pass',
				// which selects the green status style.
				String testCaseResultHtml = "<td class='" + testCase.getExecutionStatus().name().toLowerCase() + "'>" + testCase.getExecutionStatus().name() + " </td> ";
				String testCaseResultBar = "<table border='0' width='90%' height='28px'><tr>";
				// Segments appear only for non-zero counts, and their widths come from the test
				// case's percentage getters. With 8 passed and 2 failed steps, for example, the
				// bar would hold a green and a red cell sized by those two percentages. A case
				// with neither gets an empty row.
				if (testCase.getPassedStepsCount() > 0) testCaseResultBar += "<td title='" + testCase.getPassedStepsPercentage() + "' bgcolor='green' width=" + testCase.getPassedStepsPercentage() + "></td>";					
		    	if (testCase.getFailedStepsCount() > 0) testCaseResultBar += "<td title='" + testCase.getFailedStepsPercentage() + "' bgcolor='red' width='" + testCase.getFailedStepsPercentage() + "'></td>";		    	
		    	testCaseResultBar += "</tr></table>";
				writer.println("<table class='accordion' align='center' cellpadding='2' border='0' bordercolor='white'><tr><td width='60%' align='left'>" + escapeHtml(testCase.getName()) + "</td>" +
						"<td width='10%' align='center'>" + testCase.durationInMinutes_Str() +
						"<td width='20%' align='center'>" + testCaseResultBar + "</td>" +
						testCaseResultHtml + "</tr></table>");
				writer.println("<div id='foo' class='panel'>");
				writer.println("<table class='executionSteps' width=95% align=center border=0>");				
				// The header has seven columns, plus a Snapshot column when the test case has any
				// snapshots; step rows must add or omit the same cell to stay aligned.
				String tcHeader = "<tr><th> # </th> <th width=35%> Action </th> <th width=35%> Parameters </th> <th width=30%> Output </th> <th width=100px> Duration </th> <th width=200px> ExecutedOn </th>";
				if(testCase.hasSnapshots()){
					tcHeader += "<th width=200px> Snapshot </th>";
				}
				tcHeader += "<th width=150px> Result </th> </tr>";
				writer.println(tcHeader);
				// Only StepResult and Comment entries are rendered; an entry of any other type
				// produces no row.
				for (IStepResultEntry stepEntry : testCase.getSteps()) {
					if (stepEntry.type() == IStepResultEntry.StepResultEntryType.StepResult) {
					    StepResult step = (StepResult) stepEntry;
					    String snapshotName = "";
					    // An empty or null snapshot path leaves snapshotName empty, so the
					    // Snapshot cell (if present) is blank for that step.
					    if (step.SnapshotPath != null && !step.SnapshotPath.isEmpty()) {
					    	// The link uses only the parent folder name and file name. For
					    	// example, /runs/r1/shots/s3.png becomes ./shots/s3.png, which
					    	// resolves only if that folder sits next to the output HTML file. A
					    	// path with no parent directory makes getParentFile() return null and
					    	// fails here.
					    	File snapShotFile = new File(step.SnapshotPath);
					    	// Non-popup mode emits a plain link that opens the snapshot in a new
					    	// tab.
					    	if(!snapshotsInPopup){
					    		snapshotName = "<a target='_blank' href='./"+ snapShotFile.getParentFile().getName() + "/"+ snapShotFile.getName()+"'>"+ snapShotFile.getName()+"</a>";
					    	}
					    	else{
					    		// Popup mode adds onmouseover='showIt(this.href)', so hovering
					    		// passes the resolved absolute URL to the preview. The overlay and
					    		// popup markup that showIt reveals are written right here, once
					    		// per step that has a snapshot.
					    		snapshotName = "<a target='_blank' href='./"+ snapShotFile.getParentFile().getName() + "/"+ snapShotFile.getName()+"'"+ " onmouseover='showIt(this.href)'"+">"+ snapShotFile.getName()+"</a>";
					    	
					    		writer.println("<div class='popup-cover hide'>");
					    		writer.println("<p class='msg-for-user'>Press Esc Key to close this window</p>");
				            	writer.println("</div>");
				            	writer.println("<div id='customPopup' class='hide'>");
				            	writer.println("<div class='customImageContainer'>");
				            	
				            	writer.println("<img class='customImage' src='./"+ snapShotFile.getParentFile().getName() + "/"+ snapShotFile.getName()+"'>");
					    	}
					    }
					    // Same lowercased-enum class scheme as the test-case status cell.
					    String stepResultHtml = "<td class='" + step.Result.name().toLowerCase() + "'>" + step.Result.name() + " </td> ";
					    // Duration uses integer division, so 1999 ms prints as "1 s" and anything
					    // under one second prints as "0 s". ExecutedOn shows only the time of day
					    // in 24-hour form. Because escapeHtml returns null for null, a null Action
					    // or Parameters prints as the text "null".
					    String stepRowHtml = "<tr><td>" + step.StepNumber + " </td> " +
							        "<td>" + escapeHtml(step.Action) + "  </td> " +
							        "<td>" + escapeHtml(step.Parameters) + "  </td> " +
							        "<td title='" + escapeHtml(step.Output) + "'>" + toHtml(step.Output) + "  </td> " +
							        "<td>" + step.TimeTakenInMilliseconds/1000 + " s" + "  </td> " +
							        "<td>" + new SimpleDateFormat("HH:mm:ss").format(step.ExecutedOn) + " </td>";
							        // Adds the snapshot cell only when the header has the Snapshot
							        // column, keeping cell count equal to header count.
							        if(testCase.hasSnapshots()){
							        	stepRowHtml += "<td>" + snapshotName + " </td>";
							        }
							        stepRowHtml += stepResultHtml + "</tr>";
						writer.println(stepRowHtml);
					}
					else if (stepEntry.type() == IStepResultEntry.StepResultEntryType.Comment) {
						// colspan 8 covers the widest header (seven columns plus Snapshot), so
						// comment rows span the full width either way.
						writer.println("<tr><td colspan='8' class='comment'>" + toHtml(stepEntry.getText()) + "</td></tr>");
					}
				}	
				writer.println("</div>");
			    writer.println("</table>");
			    writer.println("</div>");
			    writer.println("</div>");
			    writer.println("</div>");
			}
			writer.println("</div>");
			writer.println("<hr/>");
			writer.println("<script>");
			// Each accordion click toggles its own highlight and shows or hides the element right
			// after it, which is the test case's panel.
			writer.println("var acc = document.getElementsByClassName('accordion');");
			writer.println("var i;");
			writer.println("for (i = 0; i < acc.length; i++) {");
			writer.println("  acc[i].onclick = function(){");
			writer.println("       this.classList.toggle('active');");
			writer.println("       this.nextElementSibling.classList.toggle('show');");
			writer.println("  }");
			writer.println("}");			
			writer.println("</script>");
			writer.println("<script>");
			writer.println("$(function(){");
			// toggle with false forces the classes off, so collapse closes every panel no matter
			// its current state.
			writer.println("$('#collapse_all_testcases').click(function(){");
			writer.println("var acc = document.getElementsByClassName('accordion');");
			writer.println("var i;");
			writer.println("for (i = 0; i < acc.length; i++) {");
			writer.println("    acc[i].classList.toggle('active', false);");
			writer.println("    acc[i].nextElementSibling.classList.toggle('show', false);");
			writer.println("}");
			writer.println("});");
			
			// The plain toggle flips each case independently, so a mix of open and closed panels
			// becomes the inverse mix.
			writer.println("$('#toggle_all_testcases').click(function(){");
			writer.println("var acc = document.getElementsByClassName('accordion');");
			writer.println("var i;");
			writer.println("for (i = 0; i < acc.length; i++) {");
			writer.println("    acc[i].classList.toggle('active');");
			writer.println("    acc[i].nextElementSibling.classList.toggle('show');");
			writer.println("}");
			writer.println("});");
			
			// toggle with true forces every header active and every panel shown.
			writer.println("$('#expand_all_testcases').click(function(){");
			writer.println("var acc = document.getElementsByClassName('accordion');");
			writer.println("var i;");
			writer.println("for (i = 0; i < acc.length; i++) {");
			writer.println("    acc[i].classList.toggle('active', true);");
			writer.println("    acc[i].nextElementSibling.classList.toggle('show', true);");
			writer.println("}");
			writer.println("});");
			writer.println("});");
			writer.println("</script>");			
			writer.println("</br>");
			
			writer.println("</div>");
			writer.println("</div>");
			writer.println("</body>");
			
			writer.println("<footer><center>");
			// Footer is optional; when present it is escaped and wrapped in pre, so its line
			// breaks survive.
			if (report.Footer != null) { writer.println(toHtml(report.Footer));  writer.println("</br>"); }
			writer.println("<p>Report Powered by: Acme Reports @ Example Corp. US.</p>");
			writer.println("<p>Acme Reports&trade; is a registered trademark. Copyright Laws Apply. Acme Reports is owned by Example Corp. US.</p>");
			writer.println("<a href='https://www.reports.example'>https://www.reports.example</a></p>");
			writer.println("</center></footer>");
			writer.println("<hr/>");
			writer.println("</html>");
			// close() flushes buffered output to disk; PrintWriter does not throw on write errors,
			// so failures after opening are not reported here.
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void printConsolidatedSingleRunReport(MultipleRunReport multipleReports) {
		try {
			PrintWriter writer = new PrintWriter(outFile);
			writer.println("<html>");
			writer.println("<head><title>Consolidated Report</title>");
			writer.println("<style>");
			writer.println("body {background-color:white; font-family:Verdana, Geneva, sans-serif;}");
			writer.println("h1   {color:#004380;}");
			writer.println("h2   {color:#005199;background-color: #cce7ff;width: 95%; padding: 6px 0 6px 10px; margin-bottom: 10px;}");
			writer.println(".environmentDetails tr:nth-of-type(odd) {background-color:#f1f1f1; font-family:'Comic Sans MS', cursive, sans-serif;}");
			writer.println(".environmentDetails tr:nth-of-type(even) {background-color:#ddeeff; font-family:'Comic Sans MS', cursive, sans-serif;}");
			writer.println(".environmentDetails td{padding: 3px;text-align: left;}");
			writer.println(".executionSteps tr:nth-of-type(odd) {");			
			writer.println("    background-color:#f1f1f1;");
			writer.println("}");
			writer.println(".executionSteps tr:nth-of-type(even) {");
			writer.println("    background-color:#fff;");
			writer.println("}");
			writer.println(".executionSteps th, .executionSteps td {padding: 5px;text-align: left;}");
			writer.println(".pass { background-color:#8ed576; color:White}");
			writer.println(".fail { background-color:#ffaa90; color:Red}");
			writer.println(".notExecuted { background-color:#ffff66;}");
			writer.println(".executionSteps td { white-space:pre;"); 
			writer.println("max-width: 100px;"); 
			writer.println("overflow: hidden;"); 
			writer.println("text-overflow: ellipsis;");
			writer.println("white-space: nowrap;}");
			writer.println("</style>");
			
			writer.println("<script type='text/javascript' src='https://www.google.com/jsapi'></script>");
			writer.println("<script type='text/javascript'>");
			writer.println("  google.load('visualization', '1', {packages:['corechart']});");
			writer.println("  google.setOnLoadCallback(drawChart);");
			writer.println("  function drawChart() {");
			writer.println("");
			writer.println("    var data = google.visualization.arrayToDataTable([");
			writer.println("      ['Status', 'Number of steps'],");
			// The chart uses run-level counts from the multiple-run report, although the slice
			// labels say test cases.
			writer.println("      ['Passed Test Cases',     " + multipleReports.getPassedRunsCount() + "],");
			writer.println("      ['Failed Test Cases',     " + multipleReports.getFailedRunsCount() + "],");
			writer.println("      ['NotExecuted Test Cases',  " + multipleReports.getNotExecutedRunsCount() + "],");
			writer.println("    ]);");
			writer.println("");
			writer.println("    var options = {");
			writer.println("      title: 'Summary',");
			writer.println("      is3D: true,");
			writer.println("      slices: {");
			writer.println("          0: { color: 'Green' },");
			writer.println("          1: { color: 'Red' },");
			writer.println("          2: { color: 'Yellow' }");
			writer.println("        }");
			writer.println("    };");
			writer.println("");
			writer.println("    var chart = new google.visualization.PieChart(document.getElementById('consolidatedPieChart'));");
			writer.println("");
			writer.println("    chart.draw(data, options);");
			writer.println("  }");
			writer.println("</script>");
			writer.println("</head>");
			writer.println("<body>");
			writer.println("<table width=100%><tr>");
			writer.println("<td><img src=" + multipleReports.ProjectLogo  + " alt='" + multipleReports.ProjectLogo + "' height='75px'>"+"</td> " +
					"<td width=70%><center><h1>" + multipleReports.Header + "</h1></center></td>" +
					"<td>"+"<img src="+multipleReports.pCloudyLogo +" alt='" + multipleReports.pCloudyLogo + "' height='75px'>"+"</td>");
			writer.println("</tr></table>");
			writer.println("<hr/>");
			writer.println("<h2><u>Execution Details</u></h2>");
			writer.println("<table width='100%'><tr><td align='center' width='85%'>");
			writer.println("<table class='executionSteps' width=100% align='left'>");
			writer.println("<tr><th>#</th> <th width='35%'>Device</th> <th>Total Duration</th> <th width='10%'>Steps %</th> <th>Passed TestCases</th> <th>Failed TestCases</th> <th>TestCases %</th> <th width='20%'>Status</th></tr>");						
			
			// Each row links to "./<Header>/<Header>.html", e.g. header "RunA" gives
			// ./RunA/RunA.html. Each single-run report must therefore be printed to that path
			// relative to this file for the link to resolve.
			for (SingleRunReport singleReport : multipleReports) {			
				String singleRunPath = "./" + singleReport.Header + "/" + singleReport.Header + ".html";
				String singleRunDetail = "<a href='" + singleRunPath + "'>"+ singleReport.Header + "</a>";
				
				writer.println("  <tr>");
				// Row numbers are the 1-based position found by indexOf, computed afresh for each
				// row.
				writer.println("    <td>" + (multipleReports.indexOf(singleReport) + 1) + "</td>");
				writer.println("    <td width='55%'>" + singleRunDetail + "</td>");
				writer.println("    <td>" + singleReport.durationInSeconds() + "</td>");
				
				String stepsResultBar = "<td><table border='0' width='90%' height='28px'><tr>";
				// Unlike the single-run bars, these segments use raw counts as widths, so 30
				// passed and 5 failed steps give cells 30 and 5 pixels wide. Segments again appear
				// only for non-zero counts.
				if (singleReport.getPassedStepsCount() > 0) stepsResultBar += "<td title='" + singleReport.getPassedStepsCount() + "' bgcolor='green' width=" + singleReport.getPassedStepsCount() + "></td>";					
				if (singleReport.getFailedStepsCount() > 0) stepsResultBar += "<td title='" + singleReport.getFailedStepsCount() + "' bgcolor='red' width='" + singleReport.getFailedStepsCount() + "'></td>";		    	
				stepsResultBar += "</tr></table></td>";
				writer.println(stepsResultBar);
				
				writer.println("    <td>" + singleReport.getPassedTestCasesCount() + "</td>");
				writer.println("    <td>" + singleReport.getFailedTestCasesCount() + "</td>");
				writer.println("    <td>" + singleReport.getPassedTestCasesPercentage() + "</td>");
								
				// Same count-as-width scheme, applied to passed and failed test cases of that run.
				String testCaseResultBar = "<td><table border='0' width='90%' height='28px'><tr>";
				if (singleReport.getPassedTestCasesCount() > 0) testCaseResultBar += "<td title='" + singleReport.getPassedTestCasesCount() + "' bgcolor='green' width=" + singleReport.getPassedTestCasesCount() + "></td>";					
				if (singleReport.getFailedTestCasesCount() > 0) testCaseResultBar += "<td title='" + singleReport.getFailedTestCasesCount() + "' bgcolor='red' width='" + singleReport.getFailedTestCasesCount() + "'></td>";		    	
				testCaseResultBar += "</tr></table></td>";
				writer.println(testCaseResultBar);
				
				writer.println("  </tr>");
			}
			writer.println("</table>");
			writer.println("</td><td align='center'><div id='consolidatedPieChart' style='width: 250px; height: 250px; display: none;'></div></td></tr></table>");
			writer.flush();
			writer.println("<hr/>");			
			writer.println("</body>");
			writer.println("</html>");
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes the text and wraps it in pre so newlines and spacing are kept, while the pre CSS
	 * rule wraps long lines; a null input yields "<pre>null</pre>".
	 */
	private String toHtml(String input)
	{
		return "<pre>"+escapeHtml(input)+"</pre>";
	}

	/**
	 * Replaces the five HTML-significant characters with entities and copies everything else
	 * unchanged, e.g. a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Escaping both quote kinds lets
	 * the result sit inside the single-quoted title attributes used above. Null in gives null out,
	 * so callers that concatenate it print "null".
	 */
	private String escapeHtml(String input)
	{
		if (input == null) return null;
		StringBuilder sb = new StringBuilder(input.length());
		for (char c : input.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
