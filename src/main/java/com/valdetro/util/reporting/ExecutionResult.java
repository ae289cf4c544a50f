/*
 * Outcome shared by steps, test cases and whole runs.
 */
package com.valdetro.util.reporting;

public enum ExecutionResult {
	
	Pass,Fail,NotExecuted;
}
