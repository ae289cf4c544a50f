/*
 * A list of single-run reports, with counts of runs by overall outcome for a consolidated report.
 */
package com.valdetro.util.reporting;

import java.util.ArrayList;

/***Report pointing to multiple run reports **/
public class MultipleRunReport extends ArrayList<SingleRunReport>{

	private static final long serialVersionUID = -7240092311990131362L;

	public String ProjectLogo="https://cdn.example/images/project-logo.png";
	public String Header="Consolidated Report";
	public String pCloudyLogo="https://cdn.example/images/project-logo.png";
	
	public int getPassedRunsCount() {
		return getRunCount(ExecutionResult.Pass);
	}
	
	public int getFailedRunsCount() {
		return getRunCount(ExecutionResult.Fail);
	}
	
	public int getNotExecutedRunsCount() {
		return getRunCount(ExecutionResult.NotExecuted);
	}
	
	/**
	 * Compares each run's getExecutionStatus result to the given outcome. A run with no test cases
	 * counts as NotExecuted. The three counts always sum to the list size.
	 */
	private int getRunCount(ExecutionResult expectedResult) {
		int count=0;
		
		for(SingleRunReport report:this) {
			if(report.getExecutionStatus()==expectedResult)
				count++;
		}
		
		return count;
	}
}
