/*
 * Describes one device from a device list and derives facts from its version string. getVersion
 * wraps the version text in a new Version, getApiLevel compares that against fixed thresholds, and
 * getNew fills a device from seven given values.
 */
package com.valdetro.pcloudy.dto.device;

import com.valdetro.pcloudy.Version;

public class MobileDevice {

	public String full_name;
	public String model;
	public String display_name;
	public String platform;
	public String version;
	public String manufacturer;
	public int index;
	public Integer id;
	public String url;
	public Boolean available;
	public String bucket;
	public String ram;
	public String resolution;
	public String dpi;
	public Float display_area;
	public Boolean booked_appium;

	public Version getVersion()
	{
		return new Version(this.version); 
	}
	
	/**
	 * Walks the thresholds from 8.0 downward and returns the level paired with the first threshold
	 * the version is not below. getVersion builds a new Version for every comparison. A version
	 * below 8.0 but not below 7.1 yields 25. The 4.4.4 and 4.4 thresholds both yield 19, and a
	 * version below 2.2 falls through to -1.
	 */
	public int getApiLevel() { 
		if(getVersion().compareTo(new Version("8.0")) >= 0)
			return 26;
		else if(getVersion().compareTo(new Version("7.1")) >= 0)
			return 25;
		else if(getVersion().compareTo(new Version("7.0")) >= 0)
			return 24;
		else if(getVersion().compareTo(new Version("6.0")) >= 0)
			return 23;
		else if(getVersion().compareTo(new Version("5.1")) >= 0)
			return 22;
		else if(getVersion().compareTo(new Version("5.0")) >= 0)
			return 21;
		else if(getVersion().compareTo(new Version("4.4.4")) >= 0) 
			return 19;
		else if(getVersion().compareTo(new Version("4.4")) >= 0) 
			return 19;
		else if(getVersion().compareTo(new Version("4.3")) >= 0) 
			return 18;
		else if(getVersion().compareTo(new Version("4.2")) >= 0) 
			return 17;
		else if(getVersion().compareTo(new Version("4.1")) >= 0) 
			return 16;
		else if(getVersion().compareTo(new Version("4.0.3")) >= 0) 
			return 15;
		else if(getVersion().compareTo(new Version("4.0")) >= 0) 
			return 14;
		else if(getVersion().compareTo(new Version("3.2")) >= 0) 
			return 13;
		else if(getVersion().compareTo(new Version("3.1")) >= 0) 
			return 12;
		else if(getVersion().compareTo(new Version("3.0")) >= 0) 
			return 11;
		else if(getVersion().compareTo(new Version("2.3.3")) >= 0) 
			return 10;
		else if(getVersion().compareTo(new Version("2.3")) >= 0) 
			return 9;
		else if(getVersion().compareTo(new Version("2.2")) >= 0) 
			return 8;
		else
			return -1;
	}
	
	/**
	 * Sets only the seven given fields. The rest keep Java defaults, so index is 0 and the other
	 * object fields are null.
	 */
	public static MobileDevice getNew(String full_name, Integer id, String model, String display_name, String platform, String version, String manufacturer )
	{
		MobileDevice device = new MobileDevice();
		device.full_name = full_name;
		device.id = id;
		device.model = model;
		device.display_name = display_name;
		device.platform = platform;
		device.version = version;
		device.manufacturer = manufacturer;
		return device;
	}
}
