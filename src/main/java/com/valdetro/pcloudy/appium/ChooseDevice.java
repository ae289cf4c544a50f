package com.valdetro.pcloudy.appium;

/**
 * Set by Connector.chooseMultipleDevices: true while devices are chosen among those pre-booked
 * for Appium.
 */
public class ChooseDevice {
	public static Boolean workOnPreBookDevice = false;
}
