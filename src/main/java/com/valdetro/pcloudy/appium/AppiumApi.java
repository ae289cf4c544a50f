/*
 * Wraps the cloud service's Appium calls. Each method fills @placeholders in a JSON template,
 * posts it through WebServiceClient to a path under con.getApiEndpoint(), parses the reply with
 * Gson and throws ConnectError whenever result.error is set. Values are inserted verbatim, so they
 * must not contain characters that need JSON escaping. bookDevicesForAppium reserves devices and
 * returns BookingDtoDevice entries; their rid is then used to read the remaining time, extend or
 * release the session, and download performance data. The init and endpoint calls return a
 * WebDriver hub URL built from the reply.
 */
package com.valdetro.pcloudy.appium;

import com.google.gson.Gson;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.PerformanceGraphType;
import com.valdetro.pcloudy.dto.access.PCloudyResponseDTO;
import com.valdetro.pcloudy.dto.appium.booking.BookingDTO;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.appium.endpoint.AppiumEndpoint;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.folder.AppiumResultFolder;
import com.valdetro.pcloudy.dto.performanceGraph.BatteryPerformanceVitalResponse;
import com.valdetro.pcloudy.dto.performanceGraph.PerformanceVitalResponse;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

public class AppiumApi {
	private Connector con;
	private Gson gson;

	
	{
		gson = new Gson();
	}
	
	public AppiumApi(Connector con) {
		this.con=con;
	}

	
	/**
	 * devices must be non-empty and share one platform, since only the first device's platform is
	 * sent; minimum_device_count is set to the list size.
	 */
	public BookingDtoDevice[] bookDevicesForAppium(String authToken,
			List<MobileDevice> devices,
			Integer durationInMnutes,
			String friendlySessionName) 
					throws ConnectError, IOException 
	{
		URL url = new URL(con.getApiEndpoint() + "appium/init");
		String jsonData = "{\"token\": \"@token\", \"duration\": @duration, \"platform\": \"@platform\", \"devices\" : [@devices], \"session\" : \"@session\", \"minimum_device_count\" : \"@minimum_device_count\", \"overwrite_location\" : true}";;
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@duration", durationInMnutes.toString());
		jsonData = jsonData.replace("@platform", devices.get(0).platform);
		jsonData = jsonData.replace("@session", friendlySessionName);
		jsonData = jsonData.replace("@minimum_device_count", devices.size() +"");
		jsonData = jsonData.replace("@overwrite_location", Boolean.TRUE.toString().toLowerCase());

		// Builds the id list: ids 12 and 34 give "12, 34, ", and the substring then drops the
		// trailing comma and space to leave "12, 34".
		String csvDeviceIds = "";
		for (MobileDevice device : devices) {
			csvDeviceIds += device.id + ", ";
		}
		csvDeviceIds = csvDeviceIds.substring(0, csvDeviceIds.length()-2);
		jsonData = jsonData.replace("@devices", csvDeviceIds);

			String val = new WebServiceClient().callService(url, jsonData);
			BookingDTO dto = gson.fromJson(val, BookingDTO.class);
			if (dto.result.error != null) {
				throw new ConnectError(dto.result.error);
			}
			// Overwrites each caller-supplied device's id with the deviceName of the booking entry
			// at the same index. The reply must therefore list at least as many entries, in
			// matching order, and each deviceName must parse as an integer, or
			// NumberFormatException is thrown.
			for (int i = 0; i < devices.size(); i++) {
				devices.get(i).id = Integer.parseInt(dto.result.device_ids[i].capabilities.deviceName);
			}
			return dto.result.device_ids;

	}
	
	/**
	 * The app value is the file name from the cloud drive entry; the request and wait logic is
	 * shared with the browser variant in initAppiumHub.
	 */
	public URL initAppiumHubForApp(
			String authToken,
			PDriveFileDTO pDriveFile) 
					throws ConnectError, IOException, InterruptedException 
	{
		String jsonData = "{\"token\": \"@token\", \"app\" : \"@app\"}";;
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@app", pDriveFile.file);
		return initAppiumHub(authToken, jsonData);
	}
	public URL initAppiumHubForBrowser(
			String authToken,
			String browserName) 
					throws ConnectError, IOException, InterruptedException 
	{
		String jsonData = "{\"token\": \"@token\", \"browserName\" : \"@browserName\"}";;
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@browserName", browserName);
		return initAppiumHub(authToken, jsonData);
	}
	
	/**
	 * Both init variants end here: the reply's endpoint plus "/wd/hub" forms the URL a WebDriver
	 * client connects to, and the start and end times of the request are printed to standard
	 * output.
	 */
	private URL initAppiumHub(
			String authToken,
			String jsonData) 
					throws ConnectError, IOException, InterruptedException 
	{
		URL url = new URL(con.getApiEndpoint() + "appium/execute");
		System.out.println("Start Init:" + Calendar.getInstance().getTime());
		String val = new WebServiceClient().callService(url, jsonData, 120000);
		AppiumEndpoint dto = gson.fromJson(val, AppiumEndpoint.class);
		System.out.println("End Init:" + Calendar.getInstance().getTime());
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
			// Pauses five seconds after a successful reply before returning the hub URL.
			Thread.sleep(5000);
			return new URL(dto.result.endpoint + "/wd/hub");
	}
	
	/**
	 * Reads the hub URL for the token's current session without starting anything new; like
	 * initAppiumHub, it waits five seconds before returning.
	 */
	public URL getAppiumEndpoint(String authToken) 
			throws IOException,	ConnectError, InterruptedException
	{
		URL url = new URL(con.getApiEndpoint() + "appium/endpoint");
		String jsonData = "{\"token\": \"@token\"}";
		jsonData = jsonData.replace("@token", authToken);
		String val = new WebServiceClient().callService(url, jsonData);
		AppiumEndpoint dto = gson.fromJson(val, AppiumEndpoint.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
			Thread.sleep(5000);
		return new URL(dto.result.endpoint + "/wd/hub");
	}
	
	/**
	 * The reply's folder string must be a well-formed URL, or the URL constructor throws
	 * MalformedURLException.
	 */
	public URL getAppiumReportFolder(String authToken) 
			throws IOException, ConnectError 
	{
		URL url = new URL(con.getApiEndpoint() +  "appium/folder");
		String jsonData = "{\"token\": \"@token\"}";
		jsonData = jsonData.replace("@token", authToken);
		String val = new WebServiceClient().callService(url, jsonData);
		AppiumResultFolder dto = gson.fromJson(val, AppiumResultFolder.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
			return new URL(dto.result.folder);
	}
	
	public int getRemainingDurationInSeconds(String authToken,
			BookingDtoDevice bookingDto) 
					throws NumberFormatException, IOException, ConnectError 
	{
		// Delegated to the automation API using the booking's rid.
		return con.AutomationAPIs().getRemainingDurationInSeconds(authToken, bookingDto.rid);
	}
	
	public void releaseSession(String authToken, int rid)
			throws ConnectError, IOException
	{
		// Releasing is an extension with zero minutes left, so it reuses the update_session call.
		extendSession(authToken, rid, 0);
	}
	
	public void releaseSession(String authToken,
			BookingDtoDevice bookingDto) 
					throws ConnectError, IOException 
	{
		releaseSession(authToken, bookingDto.rid);
	}
	
	public void extendSession(String authToken,
			BookingDtoDevice bookingDto,
			int releaseAfterXMinutesFromNow) 
					throws ConnectError, IOException 
	{
		extendSession(authToken, bookingDto.rid, releaseAfterXMinutesFromNow);
	}	
	
	public void extendSession(String authToken, int rid, int releaseAfterXMinutesFromNow)
			throws ConnectError, IOException
	{
		URL url = new URL(con.getApiEndpoint() +  "appium/update_session");
		// rid is sent as a JSON string, while release_after is an unquoted number of minutes: rid
		// 7 and 10 give "rid": "7", "release_after": 10.
		String jsonData="{\"token\": \"@token\", \"rid\": \"@rid\", \"release_after\": @release_after}";

		jsonData=jsonData.replace("@token", authToken);
		jsonData=jsonData.replace("@rid", "" + rid);
		jsonData = jsonData.replace("@release_after", "" +releaseAfterXMinutesFromNow);
			String val = new WebServiceClient().callService(url, jsonData);
			PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
			if(dto.result.error!=null)
				throw new ConnectError(dto.result.error);
	}


    public PerformanceVitalResponse.PerformanceVitalResponseResult getPerformanceData(
            String authToken,
            Integer rid) 
                    throws IOException, ConnectError
    {
                    // The dumpsy and battery requests share this endpoint and differ only in
                    // graph_type, which is taken from the enum constant's name.
                    URL url = new URL(con.getApiEndpoint() + "download_performance_data");
                    String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"graph_type\": \"@graph_type\"}";

                    jsonData = jsonData.replace("@token", authToken);
                    jsonData = jsonData.replace("@rid", "" + rid);
                    jsonData = jsonData.replace("@graph_type", "" + PerformanceGraphType.dumpsy.name());
                            String val = new WebServiceClient().callService(url, jsonData);
                            PerformanceVitalResponse dto = gson.fromJson(val, PerformanceVitalResponse.class);
                            if (dto.result.error != null) {
                                throw new ConnectError(dto.result.error);
                            }
                            return dto.result;
    }
    
    /**
     * Sends the same request as getPerformanceData, but with graph_type battery, and parses the
     * reply into the battery response type.
     */
    public BatteryPerformanceVitalResponse.BatteryPerformanceVitalResponseResult getBatteryData (
			String authToken,
			Integer rid) 
					throws IOException, ConnectError
    {
		URL url =new URL(con.getApiEndpoint() + "download_performance_data");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"graph_type\": \"@graph_type\"}";

		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", "" + rid);
		jsonData = jsonData.replace("@graph_type" , "" + PerformanceGraphType.battery.name());
				String val = new WebServiceClient().callService(url, jsonData);		
				BatteryPerformanceVitalResponse dto = gson.fromJson(val, BatteryPerformanceVitalResponse.class);
				if (dto.result.error != null) {
					throw new ConnectError(dto.result.error);
				}
				return dto.result;
    }

    

}
