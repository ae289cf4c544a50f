/*
 * Collects a test case's entries, step results and comments interleaved in the order they are
 * added, and derives its summary from the step results alone. addStep numbers each new step from
 * the count of earlier steps and times it from the previous step's execution time. The counters,
 * percentages, status and duration all filter the list again on each call through
 * getOnlyStepResults.
 */
package com.valdetro.util.reporting.result;

import com.valdetro.util.reporting.ExecutionResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A named test case: its steps and comments in the order they were added.
 */
public class TestCase {

	private String name;
	/**
	 * The first step's time is counted from here, each later step's from the step before.
	 */
	private Date startedAt = Calendar.getInstance().getTime();
	private List<IStepResultEntry> steps = new ArrayList<IStepResultEntry>();

	public TestCase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addStep(String action, String parameters, String output, ExecutionResult result) {
		addStep(action, parameters, output, null, result);
	}

	public void addStep(String action, String parameters, String output, String snapshotPath, ExecutionResult result) {
		List<StepResult> stepResults = getOnlyStepResults();
		// Comments are skipped when finding the previous step, so a comment does not restart the
		// timing.
		Date previous = stepResults.isEmpty() ? startedAt : stepResults.get(stepResults.size() - 1).ExecutedOn;

		StepResult step = new StepResult();
		// Only steps are counted: with two steps and a comment already added, the new step is
		// number 3.
		step.StepNumber = stepResults.size() + 1;
		step.Action = action;
		step.Parameters = parameters;
		step.Output = output;
		step.SnapshotPath = snapshotPath;
		step.ExecutedOn = Calendar.getInstance().getTime();
		// Elapsed time covers everything since the previous step, including work done between the
		// calls.
		step.TimeTakenInMilliseconds = step.ExecutedOn.getTime() - previous.getTime();
		step.Result = result;
		steps.add(step);
	}

	public void addComment(String comment) {
		steps.add(new Comment(comment));
	}

	public List<IStepResultEntry> getSteps() {
		// Returns the live list itself, so a caller's changes alter this test case.
		return steps;
	}

	public List<StepResult> getOnlyStepResults() {
		List<StepResult> stepResults = new ArrayList<StepResult>();
		for (IStepResultEntry entry : steps) {
			if (entry.type() == IStepResultEntry.StepResultEntryType.StepResult) {
				stepResults.add((StepResult) entry);
			}
		}
		return stepResults;
	}

	/**
	 * Precedence: no steps or any NotExecuted gives NotExecuted, then any Fail gives Fail,
	 * otherwise Pass.
	 */
	public ExecutionResult getExecutionStatus() {
		// A case holding only comments has no step results and so reports NotExecuted, never Pass.
		if (getOnlyStepResults().isEmpty() || getNotExecutedStepsCount() > 0) {
			return ExecutionResult.NotExecuted;
		}
		if (getFailedStepsCount() > 0) {
			return ExecutionResult.Fail;
		}
		return ExecutionResult.Pass;
	}

	public int getPassedStepsCount() {
		return getStepsCount(ExecutionResult.Pass);
	}

	public int getFailedStepsCount() {
		return getStepsCount(ExecutionResult.Fail);
	}

	public int getNotExecutedStepsCount() {
		return getStepsCount(ExecutionResult.NotExecuted);
	}

	private int getStepsCount(ExecutionResult expectedResult) {
		int count = 0;
		for (StepResult step : getOnlyStepResults()) {
			if (step.Result == expectedResult)
				count++;
		}
		return count;
	}

	public String getPassedStepsPercentage() {
		int totalSteps = getOnlyStepResults().size();
		if (totalSteps == 0)
			return "0%";
		// Integer division truncates: 2 passed of 3 steps gives 66%.
		return (getPassedStepsCount() * 100) / totalSteps + "%";
	}

	public String getFailedStepsPercentage() {
		int totalSteps = getOnlyStepResults().size();
		if (totalSteps == 0)
			return "0%";
		return (getFailedStepsCount() * 100) / totalSteps + "%";
	}

	/**
	 * The sum of the steps' times, in whole seconds.
	 */
	public int durationInSeconds() {
		long milliseconds = 0;
		for (StepResult step : getOnlyStepResults()) {
			milliseconds += step.TimeTakenInMilliseconds;
		}
		// Milliseconds are summed first and truncated once: steps of 1500 and 1700 ms give 3 s.
		return (int) (milliseconds / 1000);
	}

	/**
	 * The duration as SingleRunReport shows it: 125 s gives "02:05 min".
	 */
	public String durationInMinutes_Str() {
		int duration = durationInSeconds();
		return String.format("%02d:%02d", duration / 60, duration % 60) + " min";
	}

	public boolean hasSnapshots() {
		for (StepResult step : getOnlyStepResults()) {
			if (step.SnapshotPath != null && !step.SnapshotPath.isEmpty())
				return true;
		}
		return false;
	}
}
