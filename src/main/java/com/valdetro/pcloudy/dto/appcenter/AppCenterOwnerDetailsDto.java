package com.valdetro.pcloudy.dto.appcenter;

/**
 * name is the app_username the release calls take.
 */
public class AppCenterOwnerDetailsDto {
	public String name;
	public String display_name;
}
