/*
 * An array of cloud entries, each with a country, a url and an id.
 */
package com.valdetro.pcloudy.dto.cloudURLs;

public class getCloudNames {

	public getCloudNamesResult[] result;
	
	public getCloudNames()
	{
		
	}
	
	public class getCloudNamesResult
	{
		public String country;
		public String url;
		public String id;
	}
}
