/*
 * Gson target holding one release's id and version string.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterAppReleaseDataDto {
    public String id;
    public String version;
}
