/*
 * Describes one stored file and parses its timestamp text into a Date on request.
 */
package com.valdetro.pcloudy.dto.file;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PDriveFileDTO {
	
	public String file;
	private String time_UTC;
	public Integer size_KB;
	public String extension;
	
	/**
	 * Makes a new formatter per call. It reads full English month names, a 12-hour clock with an
	 * AM/PM marker and a zone name in parentheses, with UTC as the default zone. Unparsable text
	 * returns null instead of throwing.
	 */
	public Date UploadedOn_UTC()
	{
		DateFormat df = new SimpleDateFormat("MMMM dd, yyyy, hh:mm:ss aaa (z)", Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try 
		{
			
			return df.parse(this.time_UTC);
		} catch (ParseException e)
		{
			return null;
		}
	}
	
	public PDriveFileDTO()
	{}
	
	/**
	 * Sets only file, leaving size, extension and time unset.
	 */
	public static PDriveFileDTO getNew(String file)
	{
		PDriveFileDTO fileDto = new PDriveFileDTO();
		fileDto.file = file;
		return fileDto;
	}
	
}
