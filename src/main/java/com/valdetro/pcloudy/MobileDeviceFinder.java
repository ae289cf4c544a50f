/*
 * Picks devices from a pool to meet an ordered list of requirements, each matching on an optional
 * platform, manufacturer, model and version. Callers chain addRequiredDevice calls, which append
 * to the shared requiredDevices list, and then call find. find first drops every device that
 * matches a fixed exclusion list and shuffles the rest. It then greedily assigns one distinct
 * device to each requirement in the order they were added, and throws FinderException as soon as
 * one requirement cannot be met.
 */
package com.valdetro.pcloudy;

import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.exception.FinderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

public class MobileDeviceFinder {
	
	/**
	 * Requirements in insertion order; the list is never cleared, so a later find call also
	 * applies every requirement added earlier.
	 */
	private List<RequiredDevice> requiredDevices;
	
	{
		requiredDevices = new ArrayList<MobileDeviceFinder.RequiredDevice>();
	}
	
	public MobileDeviceFinder() 
	{
		
	}

	public MobileDeviceFinder addRequiredDevice( String manufacturer, String model, String version)
	{
		// RequiredDevice is an inner class, so it is built here against this finder; a null
		// argument acts as a wildcard for that field.
		return addRequiredDevice(new RequiredDevice( manufacturer, model, version));
	}
	
	public MobileDeviceFinder addRequiredDevice(RequiredDevice requirement)
	{
		requiredDevices.add(requirement);
		return this;
	}
	
	
	public List<MobileDevice> find(MobileDevice allDevices[]) 
			throws Exception 
	{
		return find(Arrays.asList(allDevices));
	}
	public List<MobileDevice> find(List<MobileDevice> allDevices) 
			throws FinderException
	{
		Random rnd = new Random();
		// Copying lets removal work on the fixed-size list that Arrays.asList returns, and it
		// leaves the caller's list unchanged.
		allDevices = new ArrayList<MobileDevice>(allDevices);
		List<MobileDevice> unwantedDevices = new ArrayList<MobileDevice>();
		for(RequiredDevice blacklistedDevice : blackListedDevices()) {
			// A blacklist entry with a null model, such as the Nokia one, excludes every device
			// from that manufacturer.
			unwantedDevices.addAll(allDevices.stream().filter(itm -> blacklistedDevice.isSuiting(itm)).collect(Collectors.toList()));
		}
		allDevices.removeAll(unwantedDevices);
		allDevices = new ArrayList<MobileDevice>(allDevices);
		// Shuffling makes the device picked for each requirement random among the matches, instead
		// of always the earliest one.
		Collections.shuffle(allDevices, rnd);
		List<MobileDevice> filteredDevices = new ArrayList<MobileDevice>();
		// Matching is greedy: an earlier, broader requirement can take the only device a later,
		// narrower one would match, and the call then throws.
		for(RequiredDevice requirement: requiredDevices) {
			Optional<MobileDevice> aDevice = allDevices.stream().filter(itm -> requirement.isSuiting(itm)).findAny();
			if(aDevice.isPresent()) {
				filteredDevices.add(aDevice.get());
				// Removing the pick keeps one device from being returned for two requirements.
				allDevices.remove(aDevice.get());
			}
			else {
				throw new FinderException("Unable to fulfill the requirement: " + requirement.toString());
			}
		}
		return filteredDevices;
	}
	
	private RequiredDevice [] blackListedDevices(){
		return new RequiredDevice[] {
		new RequiredDevice("Lg","G4Dual", null),
		new RequiredDevice("Infocus","InfocusM808i", null),
		new RequiredDevice("Sony","XperiaXZ", null),
		new RequiredDevice("Motorola","MotoG4Plus", null),
		new RequiredDevice("Panasonic","PANASONIC_ELUGA_I3", null),
		new RequiredDevice("Lava","X81", null),
		new RequiredDevice("Micromax","CanvasTabP701", null),
		new RequiredDevice("Sony","XperiaXA", null),
		new RequiredDevice("LG","G5", null),
		new RequiredDevice("Samsung","SamsungGalaxyJ1", null),
		new RequiredDevice("Nokia", null, null),
		new RequiredDevice("Letv","LeEcoLe1s", null),
		};
	}
	
	public class RequiredDevice {
		
		String operatingSystem=null;
		String manufacturer=null;
		String model=null;
		Version version=null;
	
		public RequiredDevice( String manufacturer, String model, String version)
		{
			this(null, manufacturer, model, new Version(version));
		}
		public RequiredDevice( String operatingSystem, String manufacturer, String model, Version version)
		{
			this.operatingSystem=operatingSystem;
			this.manufacturer=manufacturer;
			this.model=model;
			this.version = version;
		}
		
		/**
		 * Each non-null field must match case-insensitively, so "Lg" and "LG" count as the same;
		 * the version is compared only when it is set and isEmpty() is false.
		 */
		public Boolean isSuiting(MobileDevice aDevice) {
		
			if(operatingSystem!=null) {
				if(!aDevice.platform.equalsIgnoreCase(operatingSystem))
					return false;
			}
			if(manufacturer!=null) {
				if(!aDevice.manufacturer.equalsIgnoreCase(manufacturer))
					return false;
			}
			if(model!=null) {
				if(!aDevice.model.equalsIgnoreCase(model))
					return false;
			}
			if(version!=null && !version.isEmpty()) {
				if(!aDevice.getVersion().equals(version))
					return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return manufacturer + " " + model + " " + version;
		}
		
	}
	
}
