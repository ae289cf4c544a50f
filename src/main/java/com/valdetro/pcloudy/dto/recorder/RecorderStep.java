package com.valdetro.pcloudy.dto.recorder;

/**
 * One action recorded on a booked device.
 */
public class RecorderStep {
	public int data_serial_no;
	public String recorder_data;
}
