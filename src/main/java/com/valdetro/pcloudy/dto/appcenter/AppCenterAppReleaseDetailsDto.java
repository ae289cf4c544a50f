/*
 * Reply for one release: a top-level status code plus the release's id, version and download URL.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterAppReleaseDetailsDto {
	public int statuscode;
	public AppCenterAppReleaseDetails result;

	/**
	 * download_url is what AppCenterApi.uploadExternalBuild takes.
	 */
	public class AppCenterAppReleaseDetails {
		public String id;
		public String version;
		public String download_url;
	}
}
