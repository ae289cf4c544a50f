package com.valdetro.util.reporting.result;

/**
 * Free text shown between the steps of a test case
 */
public class Comment implements IStepResultEntry
{
	private String comment = "";

	public Comment(String comment)
	{
		this.comment = comment;
	}

	@Override
	public String getText()
	{
		return comment;
	}

	@Override
	public StepResultEntryType type()
	{
		return StepResultEntryType.Comment;
	}
}
