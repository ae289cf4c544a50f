package com.valdetro.pcloudy.exception;

/**
 * Raised by MobileDeviceFinder when no device is left for a requirement.
 */
public class FinderException extends Exception {

	private static final long serialVersionUID = 1L;

	public FinderException(String message) {
		super(message);
	}
}
