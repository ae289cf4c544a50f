/*
 * Reply wrapper whose result carries only an error field from the service.
 */
package com.valdetro.pcloudy.dto.adb;

public class ScreenDetailsResponseDTO {
	public ScreenDetailsResponseResult result;

	public class ScreenDetailsResponseResult {
		public String error;
	}
}
