package com.valdetro.pcloudy;

/**
 * Platform of a device; name() is what the device cloud expects.
 */
public enum Platform {
	android, ios
}
