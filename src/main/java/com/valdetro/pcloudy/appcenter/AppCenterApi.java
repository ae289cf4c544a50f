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

/**
 * Wraps App Center calls. Every method posts a JSON body built by placeholder substitution. Any
 * statuscode other than 200 counts as failure and throws ConnectError with a fixed message that
 * does not carry the server response.
 */
public class AppCenterApi {
  private Gson gson = new Gson();
  private Connector con;

  public AppCenterApi(Connector con) {
    this.con = con;
  }

  /**
   * con stays null here. Every method below starts with con.getApiEndpoint(), so calling any of
   * them on an instance built this way throws NullPointerException.
   */
  public AppCenterApi() {}

  /**
   * This API method will return informations about all the apps saved in your pCloudy App Center account.
   *
   * @param authToken Authorized token for the current session.
   * @throws IOException if there is an error in communicating with pCloudy
   * @throws ConnectError when the server does not return status code 200
   * @return List of all the apps in your App Center account. Please refer to {@link AppCenterAppsDto} for more details
   */
  public AppCenterAppsDto getAppCenterApps(String authToken) throws IOException, ConnectError {
    URL url = new URL(con.getApiEndpoint() + "get_appcenter_apps");
    String jsonData = "{\"token\": \"@token\"}";
    jsonData = jsonData.replace("@token", authToken);
    String val = new WebServiceClient().callService(url, jsonData);
    AppCenterAppsDto dto = gson.fromJson(val, AppCenterAppsDto.class);
    // The check reads the statuscode field of the parsed body. The server's own wording is not
    // passed on in the thrown ConnectError.
    if (dto.statuscode != 200) {
      throw new ConnectError("Some thing went wrong while fetching appcenter apps");
    }
    return dto;
  }

  /**
   * This API method will return the informations of app releases present in the selected user account on the app account.
   * <p>
   * If latestRelease is set to true then only the latest release information is requested.
   *
   * @param authToken Authorized token for the current session.
   * @param appCenterToken List of all the app centers can be obtain using {@link AppCenterApi#getAppCenterApps(String)} method
   * @param appUsername list of all the accounts under appCenterToken can be obtain using {@link AppCenterApi#getAppCenterApps(String)} method
   * @param appName App Name instance we can use result.AppName field returned by {@link AppCenterApi#getAppCenterApps(String)} method
   * @param latestRelease Should return only the latest release details.
   * @return {@link AppCenterAppReleaseDto} containing the details of apps.
   * @throws IOException if there is an error in communicating with pCloudy
   * @throws ConnectError when the server does not return status code 200
   */
  public AppCenterAppReleaseDto getAppCenterAppRelease(String authToken, String appCenterToken, String appUsername, String appName, boolean latestRelease)
      throws IOException, ConnectError {
    URL url = new URL(con.getApiEndpoint() + "get_appcenter_app_releases");
    // All five values are substituted verbatim between the template quotes. None passes through an
    // escaping step the way sendText does.
    String jsonData = "{\"token\": \"@token\", \"appcenter_token\": \"@appCenterToken\", "
        + "\"app_username\": \"@appUsername\", \"app_name\": \"@appName\", "
        + "\"latest_release\": \"@latest_release\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@appCenterToken", appCenterToken);
    jsonData = jsonData.replace("@appUsername", appUsername);
    jsonData = jsonData.replace("@appName", appName);
    // The boolean is sent as the JSON string "true" or "false", not as a JSON boolean.
    jsonData = jsonData.replace("@latest_release", latestRelease + "");
    String val = new WebServiceClient().callService(url, jsonData);
    AppCenterAppReleaseDto dto = gson.fromJson(val, AppCenterAppReleaseDto.class);
    if (dto.statuscode != 200) {
      throw new ConnectError("Some thing went wrong while fetching appcenter app release");
    }
    return dto;
  }

  /**
   * This API method will return detailed informations of Release of an App.
   *
   * @param authToken Authorized token for the current session.
   * @param appCenterToken List of all the app centers can be obtain using {@link AppCenterApi#getAppCenterApps(String)} method
   * @param appUsername list of all the accounts under appCenterToken can be obtain using {@link AppCenterApi#getAppCenterApps(String)} method
   * @param appName App Name instance we can use result.AppName field returned by {@link AppCenterApi#getAppCenterApps(String)} method
   * @param appReleaseId AppReleaseId obtained from {@link AppCenterApi#getAppCenterAppRelease(String, String, String, String, boolean)} method
   * @return {@link AppCenterAppReleaseDetailsDto}
   * @throws IOException if there is an error in communicating with pCloudy
   * @throws ConnectError when the server does not return status code 200
   */
  public AppCenterAppReleaseDetailsDto getAppCenterReleaseDetails(String authToken, String appCenterToken, String appUsername, String appName,
      String appReleaseId) throws IOException, ConnectError {
    URL url = new URL(con.getApiEndpoint() + "get_appcenter_app_release_details");
    String jsonData = "{\"token\": \"@token\", \"appcenter_token\": \"@appCenterToken\", "
        + "\"app_username\": \"@appUsername\", \"app_name\": \"@appName\", " + "\"app_releaseid\": \"@appReleaseId\"}";
    jsonData = jsonData.replace("@token", authToken);
    // appCenterToken, appUsername and appName are listed by getAppCenterApps, and appReleaseId
    // comes from getAppCenterAppRelease, so those calls come first.
    jsonData = jsonData.replace("@appCenterToken", appCenterToken);
    jsonData = jsonData.replace("@appUsername", appUsername);
    jsonData = jsonData.replace("@appName", appName);
    jsonData = jsonData.replace("@appReleaseId", appReleaseId);
    String val = new WebServiceClient().callService(url, jsonData);
    System.out.println("*****" + val + "*****");
    AppCenterAppReleaseDetailsDto dto = gson.fromJson(val, AppCenterAppReleaseDetailsDto.class);
    if (dto.statuscode != 200) {
      throw new ConnectError("Some thing went wrong while fetching appcenter app release information");
    }
    return dto;
  }

  /**
   * This API method will upload the build file to pCloudy drive and returns the filename for use in APIs that require the file.
   *
   * @param authToken Authorized token for the current session
   * @param downloadUrl Download URL (as received from get_appcenter_app_release or get_appcenter_app_release_details method)
   * @return Returns the name of the uploaded file in pCloudy drive.
   * @throws IOException if there is an error in communicating with pCloudy
   * @throws ConnectError when the server does not return status code 200
   */
  public String uploadExternalBuild(String authToken, String downloadUrl) throws IOException, ConnectError {
    URL url = new URL(con.getApiEndpoint() + "upload_external_build");
    String jsonData = "{\"token\": \"@token\", \"download_url\": \"@downloadUrl\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@downloadUrl", downloadUrl);
    // This is the only call in the class that passes a third argument, 90000, to callService. The
    // other methods use the two-argument form.
    String val = new WebServiceClient().callService(url, jsonData, 90000);
    AppCenterExternalBuildDto dto = gson.fromJson(val, AppCenterExternalBuildDto.class);
    if (dto.statuscode != 200) {
      throw new ConnectError("Some thing went wrong while upload appcenter app");
    }
    // Only the drive file name is returned. deleteExternalFile takes a name of this kind to remove
    // the file from the drive.
    return dto.drive_filename;
  }

  /**
   * This API method will delete the selected file from pCloudy Drive.
   *
   * @param authToken Authorized token for the current session
   * @param driveFileName Name of the file on pCloudy Drive
   * @throws IOException if there is an error in communicating with pCloudy
   * @throws ConnectError when the server does not return status code 200
   * @return Returns the result string reported by the server
   */
  public String deleteExternalFile(String authToken, String driveFileName) throws IOException, ConnectError {
    URL url = new URL(con.getApiEndpoint() + "delete_external_file");
    String jsonData = "{\"token\": \"@token\", \"file_name\": \"@driveFileName\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@driveFileName", driveFileName);
    String val = new WebServiceClient().callService(url, jsonData);
    AppCenterDeleteExternalFileDto dto = gson.fromJson(val, AppCenterDeleteExternalFileDto.class);
    if (dto.statuscode != 200) {
      throw new ConnectError("Some thing went wrong while deleting appcenter app release");
    }
    // Returns the server's result text only after the 200 check has passed.
    return dto.result;
  }
}
