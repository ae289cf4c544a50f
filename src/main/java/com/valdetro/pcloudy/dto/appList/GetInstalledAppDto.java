package com.valdetro.pcloudy.dto.appList;

import com.google.gson.JsonObject;

public class GetInstalledAppDto {
	public GetInstalledAppResult result;

	/**
	 * applist maps each installed package to its app name.
	 */
	public class GetInstalledAppResult {
		public String error;
		public JsonObject applist;
	}
}
