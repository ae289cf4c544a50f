/*
 * Builds a SingleRunReport of three test cases, saves it as JSON and reloads it. It then checks
 * that entry order, step numbers and the rolled-up pass, fail and not-executed results come
 * through unchanged. Finally it prints the reloaded report, and a MultipleRunReport holding it, as
 * HTML files in a temporary directory.
 */
package com.valdetro.util.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.util.reporting.printers.HtmlFilePrinter;
import com.valdetro.util.reporting.result.Comment;
import com.valdetro.util.reporting.result.IStepResultEntry;
import com.valdetro.util.reporting.result.StepResult;
import com.valdetro.util.reporting.result.TestCase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportRoundTripTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void savedReportReloadsWithItsEntriesInOrderAndPrintsAsHtml() throws Exception {
		SingleRunReport report = new SingleRunReport();
		// The Header becomes the page title "Report on Test" and the link "./Test/Test.html" in
		// the consolidated page.
		report.Header = "Test";
		// Steps and comments before any test case go to "TestCase 1".
		report.addStep("Open", "app", "opened", ExecutionResult.Pass);
		report.addComment("a <good> comment");
		// The comment before this step takes no step number, so this step is number 2.
		report.addStep("Tap", "login", "tapped", ExecutionResult.Pass);
		report.beginTestcase("Failing");
		// One Fail and one Pass in this case give the 50% checked below.
		report.addStep("Tap", "logout", "missing", ExecutionResult.Fail);
		report.addStep("Tap", "ok", "ok", ExecutionResult.Pass);
		report.beginTestcase("Skipped");
		// The screenshot URL makes hasSnapshots true, and the page is expected to link it under
		// the last path segment, shot.png.
		report.addStep("Shot", "", "", "https://example.com/images/shot.png", ExecutionResult.NotExecuted);
		// This case holds both NotExecuted and Fail, so by the precedence below it counts as
		// NotExecuted.
		report.addStep("Tap", "ok", "ok", ExecutionResult.Fail);

		File json = dir.resolve("singleRun.json").toFile();
		report.serializeToJson(json);
		SingleRunReport reloaded = SingleRunReport.deserializeFromJson(json);

		assertEquals(3, reloaded.testCases.size());
		TestCase first = reloaded.testCases.get(0);
		assertEquals("TestCase 1", first.getName());
		List<IStepResultEntry> entries = first.getSteps();
		assertInstanceOf(StepResult.class, entries.get(0));
		assertInstanceOf(Comment.class, entries.get(1));
		assertEquals("a <good> comment", entries.get(1).getText());
		StepResult second = (StepResult) entries.get(2);
		assertEquals(2, second.StepNumber);
		assertEquals("login", second.Parameters);

		// Precedence: NotExecuted, then Fail, then Pass.
		assertEquals(ExecutionResult.Pass, first.getExecutionStatus());
		assertEquals(ExecutionResult.Fail, reloaded.testCases.get(1).getExecutionStatus());
		assertEquals(ExecutionResult.NotExecuted, reloaded.testCases.get(2).getExecutionStatus());
		// One NotExecuted case is enough to make the whole run NotExecuted.
		assertEquals(ExecutionResult.NotExecuted, reloaded.getExecutionStatus());
		assertEquals("50%", reloaded.testCases.get(1).getPassedStepsPercentage());
		// The passed steps are 2 in the first case, 1 in the second and 0 in the third, so 3 of 6
		// steps pass, which gives 50%.
		assertEquals(3, reloaded.getPassedStepsCount());
		assertEquals("50%", reloaded.getPassedStepsPercentage());
		assertTrue(reloaded.testCases.get(2).hasSnapshots());
		// A test case with no steps counts as NotExecuted.
		assertEquals(ExecutionResult.NotExecuted, new TestCase("empty").getExecutionStatus());

		File html = dir.resolve("Report.html").toFile();
		new HtmlFilePrinter(html).printSingleRunReport(reloaded, false);
		String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		assertTrue(page.contains("Report on Test"));
		// Comment text is expected to be HTML-escaped in the page.
		assertTrue(page.contains("a &lt;good&gt; comment"));
		assertTrue(page.contains("<td class='fail'>Fail </td>"));
		assertTrue(page.contains(">shot.png</a>"));

		MultipleRunReport runs = new MultipleRunReport();
		runs.add(reloaded);
		// An empty SingleRunReport counts as not executed, like the reloaded one, which is why 2
		// runs are counted below.
		runs.add(new SingleRunReport());
		File consolidated = dir.resolve("Consolidated.html").toFile();
		new HtmlFilePrinter(consolidated).printConsolidatedSingleRunReport(runs);
		assertEquals(2, runs.getNotExecutedRunsCount());
		assertTrue(new String(Files.readAllBytes(consolidated.toPath()), "UTF-8").contains("./Test/Test.html"));
	}
}
