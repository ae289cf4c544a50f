/*
 * Collects ordered name/value pairs describing a run, starting with the start time and host name.
 * Callers add further entries through addDetail.
 */
package com.valdetro.util.reporting;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EnvironmentDetails {
	public EnvironmentDetails() {
		//Other Enviormental details must come from the calling code.
		//calling code can use addDetail method of EnvironmentDetails class

		addDetail("Execution Started On", Calendar.getInstance().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().toString());
		// The field initializer for getDetails runs before this constructor body, so the list
		// already exists here.
		addDetail("Executed From", getHostName());
	}
	
	public List<Tupple<String,String>> getDetails=new ArrayList<Tupple<String,String>>();

	public void addDetail(String item, String value) {
		// A null value is stored as an empty string.
		if(value==null)
			value="";

		for(Tupple<String, String> p:getDetails) {
			// An existing name has its value replaced in place and keeps its position; a new name
			// is appended.
			if(p.Item1.contentEquals(item)) {
				p.Item2=value;
				return;
			}
		}

		getDetails.add(new Tupple<String, String>(item, value));
	}
	
	
	private String getHostName() {
		String hostname = "-Unknown-";
		try
		{
			InetAddress addr;
			addr = InetAddress.getLocalHost();
			// If the local host cannot be resolved, "-Unknown-" is returned instead.
			hostname = addr.getHostName();
		}
		catch (UnknownHostException ex)
		{
		}
		return hostname;
	}
}
