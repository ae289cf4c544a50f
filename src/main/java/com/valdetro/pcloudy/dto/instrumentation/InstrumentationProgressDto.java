/*
 * Reply wrapper around a progress result holding an error and a percentage.
 */
package com.valdetro.pcloudy.dto.instrumentation;

public class InstrumentationProgressDto {
	public InstrumentationProgressResultDto result;
}
