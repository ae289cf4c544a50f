package com.valdetro.util.reporting.result;

/**
 * Header for any text to display to indicate a change in step
 */
public class Header implements IStepResultEntry
{
	private String header = "";

	public Header(String header)
	{
		// Always replaces the empty default, so a null argument makes getText return null.
		this.header = header;
	}

	@Override
	public String getText()
	{
		return header;
	}

	@Override
	public StepResultEntryType type()
	{
		return StepResultEntryType.Header;
	}
}
