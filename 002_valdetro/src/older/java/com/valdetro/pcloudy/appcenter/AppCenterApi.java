/*
 * Wraps a set of appcenter endpoints on the server. Each method fills @-placeholders in a JSON
 * template, sends the result with a new WebServiceClient to the Connector's API endpoint plus a
 * fixed path, and maps the reply onto a DTO with the shared Gson instance. A statuscode other than
 * 200 in that reply is turned into a ConnectError. The methods keep no state between calls beyond
 * the Connector and Gson fields, so no call order is required among them.
 */
package com.valdetro.pcloudy.appcenter;

import com.google.gson.Gson;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.appcenter.AppCenterAppReleaseDetailsDto;
import com.valdetro.pcloudy.dto.appcenter.AppCenterAppReleaseDto;
import com.valdetro.pcloudy.dto.appcenter.AppCenterAppsDto;
import com.valdetro.pcloudy.dto.appcenter.AppCenterDeleteExternalFileDto;
import com.valdetro.pcloudy.dto.appcenter.AppCenterExternalBuildDto;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.IOException;
import java.net.URL;

public class AppCenterApi {
        /**
         * Supplies the base URL for every request method; each method dereferences it when
         * building its URL.
         */
        private Connector con;

        private Gson gson;

        /**
         * Leaves con null, so only instances built with the Connector constructor can build
         * request URLs.
         */
        public AppCenterApi(){
            gson=new Gson();
        }

        public AppCenterApi(Connector con){
            
            this.con=con;
            gson=new Gson();
        }

        public AppCenterAppsDto getAppCenterApps(String authToken) throws IOException,ConnectError{
            
            // The path is appended directly to getApiEndpoint(), so the endpoint string must
            // already end with its separator. For example, a base ending in "/" yields
            // ".../get_appcenter_apps".
            URL url = new URL(con.getApiEndpoint()+"get_appcenter_apps");

            String jsonData = "{\"token\": \"@token\"}";
            jsonData = jsonData.replace("@token",authToken);
            String val = new WebServiceClient().callService(url, jsonData);

            AppCenterAppsDto dto = gson.fromJson(val, AppCenterAppsDto.class);
            // Success is judged by the statuscode field inside the JSON body, not by whether
            // callService returned. A reply whose statuscode is 404, for example, still ends in
            // this exception.
            if (dto.statuscode != 200) {
                throw new ConnectError("Some thing went wrong while fetching appcenter apps");
            }
            return dto;
        }

        public AppCenterAppReleaseDto getAppCenterAppRelease(String authToken,String appCenterToken,String appUsername,String appName) throws IOException,ConnectError{
            
            URL url = new URL(con.getApiEndpoint()+"get_appcenter_app_releases");

            // Each placeholder appears once in the template, and String.replace substitutes every
            // occurrence, so the four calls fill the four fields one after another.
            String jsonData = "{\"token\": \"@token\", \"appcenter_token\": \"@appCenterToken\", \"app_username\": \"@appUsername\", \"app_name\": \"@appName\"}";
            jsonData = jsonData.replace("@token",authToken);
            jsonData = jsonData.replace("@appCenterToken",appCenterToken);
            jsonData = jsonData.replace("@appUsername",appUsername);
            jsonData = jsonData.replace("@appName",appName);
            String val = new WebServiceClient().callService(url, jsonData);
            System.out.println(val);
            AppCenterAppReleaseDto dto = gson.fromJson(val, AppCenterAppReleaseDto.class);
            if (dto.statuscode != 200) {
                throw new ConnectError("Some thing went wrong while fetching appcenter app release");
            }
            return dto;
        }

        public AppCenterAppReleaseDetailsDto getAppCenterReleaseDetails(String authToken,String appCenterToken,String appUsername,String appName,String appReleaseId) throws IOException,ConnectError{
            
            URL url = new URL(con.getApiEndpoint()+"get_appcenter_app_release_details");

            // Uses the same fields as the release-list request, plus app_releaseid, which selects
            // the single release whose details are fetched.
            String jsonData = "{\"token\": \"@token\", \"appcenter_token\": \"@appCenterToken\", \"app_username\": \"@appUsername\", \"app_name\": \"@appName\", \"app_releaseid\": \"@appReleaseId\"}";
            jsonData = jsonData.replace("@token",authToken);
            jsonData = jsonData.replace("@appCenterToken",appCenterToken);
            jsonData = jsonData.replace("@appUsername",appUsername);
            jsonData = jsonData.replace("@appName",appName);
            jsonData = jsonData.replace("@appReleaseId",appReleaseId);
            String val = new WebServiceClient().callService(url, jsonData);

            AppCenterAppReleaseDetailsDto dto = gson.fromJson(val, AppCenterAppReleaseDetailsDto.class);
            if (dto.statuscode != 200) {
                throw new ConnectError("Some thing went wrong while fetching appcenter app release information");
            }
            return dto;
        }

        public String uploadExternalBuild(String authToken,String downloadUrl) throws IOException,ConnectError{
            
            URL url = new URL(con.getApiEndpoint()+"upload_external_build");

            String jsonData = "{\"token\": \"@token\", \"download_url\": \"@downloadUrl\"}";
            jsonData = jsonData.replace("@token",authToken);
            jsonData = jsonData.replace("@downloadUrl",downloadUrl);
            String val = new WebServiceClient().callService(url, jsonData);

            // Reply parsing follows the same statuscode check as the other methods, but only one
            // field of this DTO is used afterward.
            AppCenterExternalBuildDto dto = gson.fromJson(val, AppCenterExternalBuildDto.class);
            if (dto.statuscode != 200) {
                throw new ConnectError("Some thing went wrong while upload appcenter app");
            }
            // Returns just the drive file name from the reply and discards the rest of the DTO.
            return dto.drive_filename;
        }

        public String deleteExternalFile(String authToken,String driveFileName) throws IOException,ConnectError{
            
            URL url = new URL(con.getApiEndpoint()+"delete_external_file");

            String jsonData = "{\"token\": \"@token\", \"file_name\": \"@driveFileName\"}";
            jsonData = jsonData.replace("@token",authToken);
            jsonData = jsonData.replace("@driveFileName",driveFileName);
            String val = new WebServiceClient().callService(url, jsonData);

            AppCenterDeleteExternalFileDto dto = gson.fromJson(val, AppCenterDeleteExternalFileDto.class);
            if (dto.statuscode != 200) {
                throw new ConnectError("Some thing went wrong while deleting appcenter app release");
            }
            // Returns the server's result string as given. Failure is signalled only through the
            // ConnectError above, never through this return value.
            return dto.result;
        }

    }
