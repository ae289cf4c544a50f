package com.valdetro.pcloudy.dto.recorder.execute;

/**
 * A message on the playback channel; a reply carries the serial number of its command.
 */
public class DbMessage {
	public int serial_number;
	public String message;

	public DbMessage(int serial_number, String message) {
		this.serial_number = serial_number;
		this.message = message;
	}
}
