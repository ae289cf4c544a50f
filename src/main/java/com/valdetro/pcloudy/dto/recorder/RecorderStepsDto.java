/*
 * Reply wrapper whose result carries an error or the recorded steps.
 */
package com.valdetro.pcloudy.dto.recorder;

public class RecorderStepsDto {
	public RecorderStepsResult result;

	public class RecorderStepsResult {
		public String error;
		public RecorderStep[] steps;
	}
}
