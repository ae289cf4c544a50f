/*
 * Gson target for one app entry, including its nested owner object.
 */
package com.valdetro.pcloudy.dto.appcenter;

public class AppCenterAppsDataDto {
     public String id;
     public String display_name;
     public AppCenterOwnerDetailsDto owner;
}
