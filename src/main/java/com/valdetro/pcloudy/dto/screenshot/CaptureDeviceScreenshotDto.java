package com.valdetro.pcloudy.dto.screenshot;

public class CaptureDeviceScreenshotDto {
	public CaptureDeviceScreenshotResultDto result;

	/**
	 * filename and dir are what downloadFileFromCloud takes.
	 */
	public class CaptureDeviceScreenshotResultDto {
		public String error;
		public String filename;
		public String dir;
	}
}
