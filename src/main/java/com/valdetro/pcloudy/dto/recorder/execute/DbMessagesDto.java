/*
 * Reply wrapper whose result carries an error or the playback messages.
 */
package com.valdetro.pcloudy.dto.recorder.execute;

public class DbMessagesDto {
	public DbMessagesResult result;

	public class DbMessagesResult {
		public String error;
		public DbMessage[] messages;
	}
}
