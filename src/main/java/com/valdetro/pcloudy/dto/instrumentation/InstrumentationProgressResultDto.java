package com.valdetro.pcloudy.dto.instrumentation;

/**
 * percentage_complete is an integer sent as text, such as "40".
 */
public class InstrumentationProgressResultDto {
	public String error;
	public String percentage_complete;
}
