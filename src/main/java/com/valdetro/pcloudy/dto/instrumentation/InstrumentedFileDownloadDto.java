/*
 * Reply wrapper whose result carries an error or the instrumented file's name.
 */
package com.valdetro.pcloudy.dto.instrumentation;

public class InstrumentedFileDownloadDto {
	public InstrumentedFileDownloadResultDto result;

	public class InstrumentedFileDownloadResultDto {
		public String error;
		public String instrumented_file_name;
	}
}
