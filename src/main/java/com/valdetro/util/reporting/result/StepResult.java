/*
 * One numbered step of a test case with its action, inputs, output, optional snapshot and outcome;
 * TestCase.addStep fills every field, and getText reports the action.
 */
package com.valdetro.util.reporting.result;

import com.valdetro.util.reporting.ExecutionResult;

import java.util.Date;

/**
 * The result of one executed step
 */
public class StepResult implements IStepResultEntry
{
	public int StepNumber;
	public String Action;
	public String Parameters;
	public String Output;
	public String SnapshotPath;
	public long TimeTakenInMilliseconds;
	public Date ExecutedOn;
	public ExecutionResult Result;

	@Override
	public String getText()
	{
		return Action;
	}

	@Override
	public StepResultEntryType type()
	{
		return StepResultEntryType.StepResult;
	}
}
