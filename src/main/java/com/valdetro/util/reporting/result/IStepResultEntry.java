package com.valdetro.util.reporting.result;

/**
 * An entry of a test case: a step's result, a comment or a header.
 */
public interface IStepResultEntry {

	enum StepResultEntryType {
		StepResult, Comment, Header
	}

	String getText();

	StepResultEntryType type();
}
