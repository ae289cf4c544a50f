/*
 * Reply wrapper whose result carries an error or an instrumentation token.
 */
package com.valdetro.pcloudy.dto.instrumentation;

public class InitiateInstrumentationDto {
	public InitiateInstrumentationResultDto result;

	public class InitiateInstrumentationResultDto {
		public String error;
		public String instrumentation_token;
	}
}
