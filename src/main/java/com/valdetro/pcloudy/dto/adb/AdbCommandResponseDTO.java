/*
 * Wraps an adb command result under a single result field.
 */
package com.valdetro.pcloudy.dto.adb;

public class AdbCommandResponseDTO 
{
	public AdbCommandResponseResultDTO result ;
}
