package com.valdetro.pcloudy.exception;

/**
 * Raised when the device cloud refuses a call; the message is the error the service reported.
 */
public class ConnectError extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectError(String message) {
		super(message);
	}
}
