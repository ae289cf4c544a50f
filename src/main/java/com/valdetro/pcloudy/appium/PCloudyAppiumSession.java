/*
 * Bundles a connector, an auth token and one booked device, so callers can extend, release or
 * screenshot that booking without passing them each time. Session calls go through
 * con.AppiumApis(). A screenshot takes two steps: a capture on the device, then a download of the
 * resulting file by its filename and directory.
 */
package com.valdetro.pcloudy.appium;

import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.screenshot.CaptureDeviceScreenshotDto;
import com.valdetro.pcloudy.exception.ConnectError;

import java.io.File;
import java.io.IOException;

public class PCloudyAppiumSession {
	Connector con;
	String authToken;
	BookingDtoDevice bookingDto;
	
	public PCloudyAppiumSession(Connector con,
			String authToken,
			BookingDtoDevice bookingDto) 
	{
		this.con= con;
		this.authToken = authToken;
		this.bookingDto = bookingDto;
	}
	
	public void releaseSessionNow() 
			throws Exception 
	{
		con.AppiumApis().releaseSession(authToken, bookingDto);
	}
	
	public void extendSession(int releaseAfterXMinutesFromNow) 
			throws Exception 
	{
		con.AppiumApis().extendSession(authToken, bookingDto, releaseAfterXMinutesFromNow);
	}
	
	public File takeScreenshot() 
			throws IOException, ConnectError, InterruptedException 
	{
	   // Calls the overload with captureSkin set to true.
	   return takeScreenshot(true);
	}
	
	public File takeScreenshot(Boolean captureSkin) 
			throws IOException, ConnectError, InterruptedException 
	{
       // The capture reply gives only the file's location in the cloud; the second call fetches it
       // into a local File.
       CaptureDeviceScreenshotDto.CaptureDeviceScreenshotResultDto dto = 
                       con.takeDeviceScreenshot(authToken, bookingDto.rid, captureSkin);
       return con.downloadFileFromCloud(authToken, dto.filename, dto.dir);
	}
	
	public BookingDtoDevice getDto() 
	{
		return this.bookingDto;
	}
	public Connector getConnector() 
	{
		return con;
	}
	public String getAuthToken() 
	{
		return authToken;
	}
	
}
