/*
 * Records one test run as an ordered list of test cases, plus environment details, links and
 * display settings. Callers begin a test case, then add steps and comments, which always go to the
 * most recent test case. The counts, percentages and overall status are computed from the test
 * cases on each call. The report can be written to and read from pretty-printed UTF-8 JSON with
 * Gson.
 */
package com.valdetro.util.reporting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdetro.util.reporting.result.IStepResultEntry;
import com.valdetro.util.reporting.result.TestCase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SingleRunReport
{	

	public String Header="==Run Report==";
	public String Footer=null;
	public String ProjectLogo="https://cdn.example/images/project-logo.png";
	public String pCloudyLogo="https://cdn.example/images/project-logo.png";
	
	/**
	 * Set when the report object is created, not when the first test case begins.
	 */
	private Date startedAt=Calendar.getInstance().getTime();
	public EnvironmentDetails Enviroment= new EnvironmentDetails();
	public HyperLinks HyperLinks=new HyperLinks();

	public List<TestCase> testCases=new ArrayList<TestCase>();

	public String durationInSeconds() {
		int duration=0;
		
		//sum up the durations of all test cases
		for(TestCase tc:testCases) {
			duration+=tc.durationInSeconds();
		}

		return secondsToString(duration);
	}
	
	/**
	 * Minutes are not capped at 60; for example, 125 gives "02:05 min" and 3725 gives "62:05 min".
	 */
	private String secondsToString(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60)+" min";
	}
	

	public void beginTestcase(String name) {
		testCases.add( new TestCase(name));
	}
	
	public void addStep(String action,String parameters,String output,ExecutionResult result) 
	{
		getCurrentTestcase().addStep(action, parameters, output, result);
	}
	
	public void addStep(String action,String parameters,String output,String snapshotPath,ExecutionResult result) 
	{
		getCurrentTestcase().addStep(action, parameters, output, snapshotPath, result);
	}
	
	public void addComment(String comment) 
	{
		getCurrentTestcase().addComment(comment);
	}

	/**
	 * If no test case has begun, one named "TestCase 1" is created, so addStep or addComment can
	 * be called first.
	 */
	private TestCase getCurrentTestcase() {
		
		if(testCases.isEmpty()) {
			beginTestcase("TestCase 1");
		}
		
		TestCase lastTestCase=testCases.get(testCases.size()-1);
	
		return lastTestCase;
	}
	
	public int getPassedTestCasesCount()
	{
		int count=0;
		for(TestCase tcPass : this.testCases) 
		{
			if(tcPass.getExecutionStatus()==ExecutionResult.Pass)
				count++;			
		}
		return count;
	}
	
	public int getFailedTestCasesCount()
	{
		int count=0;
		for(TestCase tcFail : this.testCases) 
		{
			if(tcFail.getExecutionStatus()==ExecutionResult.Fail)
				count++;			
		}
		return count;
	}
	
	public int getNotExecutedTestCasesCount()
	{
		int count=0;
		for(TestCase tcNotexecuted : this.testCases) 
		{
			if(tcNotexecuted.getExecutionStatus()==ExecutionResult.NotExecuted)
				count++;			
		}
		return count;
	}
	
	public void serializeToJson(File outFile) throws FileNotFoundException, UnsupportedEncodingException {
    	GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
    	// Step entries are held through the IStepResultEntry interface, so the adapter is needed
    	// to write and rebuild their concrete types. deserializeFromJson registers the same
    	// adapter.
    	gsonBuilder.registerTypeAdapter(IStepResultEntry.class, new InterfaceAdapter<IStepResultEntry>());
    	Gson gson=gsonBuilder.create();

		String json=gson.toJson(this);
		
		PrintWriter writer = new PrintWriter(outFile, "UTF-8");
		writer.write(json);
		writer.close();
	}
	
	public static SingleRunReport deserializeFromJson(File jsonFile) throws IOException {
		// Read as UTF-8 to match the encoding used by serializeToJson.
		String jSon=new String(Files.readAllBytes(jsonFile.toPath()),Charset.forName("UTF-8"));
		
    	GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
    	gsonBuilder.registerTypeAdapter(IStepResultEntry.class, new InterfaceAdapter<IStepResultEntry>());
    	Gson gson=gsonBuilder.create();
    	
    	SingleRunReport report=gson.fromJson(jSon, SingleRunReport.class);
    	
		return report;
	}

	/**
	 * Precedence: an empty run or any NotExecuted test case gives NotExecuted, then any failure
	 * gives Fail. For example, one Fail and one NotExecuted case give NotExecuted.
	 */
	public ExecutionResult getExecutionStatus() {
		if(testCases.size()==0) {
			return ExecutionResult.NotExecuted;
		}
		
		if(getNotExecutedTestCasesCount()>0) {
			return ExecutionResult.NotExecuted;
		}
		
		if(getFailedTestCasesCount()>0) {
			return ExecutionResult.Fail;
		}
		
		return ExecutionResult.Pass;
	}

	public int getPassedStepsCount() {
		int counter=0;
		for(TestCase tc : testCases) {
			counter+=tc.getPassedStepsCount();
		}
		return counter;
	}

	public int getFailedStepsCount() {
		int counter=0;
		for(TestCase tc : testCases) {
			counter+=tc.getFailedStepsCount();
		}
		return counter;
	}

	public int getNotExecutedStepsCount() {
		int counter=0;
		for(TestCase tc : testCases) {
			counter+=tc.getNotExecutedStepsCount();
		}
		return counter;
	}

	public int getTotalSteps() {
		int counter=0;
		for(TestCase tc : testCases) {
			// Counts the entries returned by getOnlyStepResults for each test case, the same basis
			// used for the percentages below.
			counter+=tc.getOnlyStepResults().size();
		}
		return counter;
	}

	public String getPassedStepsPercentage() {
		int totalSteps=getTotalSteps();
		if(totalSteps==0)
			return "0%";
		// Integer division truncates; for example, 2 passed of 3 steps gives 66%.
		return (getPassedStepsCount()*100)/totalSteps+"%";
	}

	public String getFailedStepsPercentage() {
		int totalSteps=getTotalSteps();
		if(totalSteps==0)
			return "0%";
		return (getFailedStepsCount()*100)/totalSteps+"%";
	}

	public String getPassedTestCasesPercentage() {
		if(testCases.isEmpty())
			return "0%";
		// Computed over test cases, not steps; an empty run gives "0%".
		return (getPassedTestCasesCount()*100)/testCases.size()+"%";
	}

	public Date getStartedAt() {
		return startedAt;
	}
}
