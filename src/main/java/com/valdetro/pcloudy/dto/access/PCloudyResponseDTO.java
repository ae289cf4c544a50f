/*
 * Wraps a reply whose result carries only code, token and error.
 */
package com.valdetro.pcloudy.dto.access;

public class PCloudyResponseDTO {
	public PCloudyResponseResultDTO result ;
}
