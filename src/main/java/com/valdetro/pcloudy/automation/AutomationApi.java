package com.valdetro.pcloudy.automation;

import com.google.gson.Gson;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.automation.AutomationIntrruptResponse;
import com.valdetro.pcloudy.dto.automation.AutomationReport;
import com.valdetro.pcloudy.dto.automation.GetAutomationStatusResponse;
import com.valdetro.pcloudy.dto.automation.GetRemainingDurationResponse;
import com.valdetro.pcloudy.dto.automation.ScheduleAutomationResponse;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

/***
 * This class allows you to perform automation related oprations on pCloudy such as
 * 1.	Scheduling a test for selected set of device. 
 * 2.	Getting status of automation test that is running on one or more devices currently.
 * 3.	Managing execution of monkey strategy on you application on the device.
 * 4.	Downloading result files of an execution.
 *
 */
public class AutomationApi {
	private Connector con;
	private Gson gson;

	/**
	 * Selects which download endpoint getAutomationResultFile calls.
	 */
	public enum AutomationType {
		Calabash, Monkey, Espresso;
	}

	/***
	 * This initializes a new Automation object.
	 * 
	 * @param con
	 *            An object of Connector containing the user details like endpoint of the user, authentication token, permissions, etc.
	 */
	public AutomationApi(Connector con) {
		this.con = con;
		// One Gson instance parses every response for this object.
		this.gson = new Gson();
	}


	/***
	 * Schedules calabash execution for the selected application and booked devices.
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param devices The mobile devices on which application needs to be installed
	 * @param bookingDurationinMinutes Booking duration for the devices to remain on the test
	 * @param cloudDriveApkFile Application file (.apk file)
	 * @param cloudDriveZipFile Cucumber zip file or scripts zip file (.zip file)
	 * @param profileName Profile Name for the test
	 * @param calabashCyclename Cycle Name for the Test
	 * @param tagName Tag Name for the test
	 * @return -- An automation result which defines below properties: 
	 * Device messages.(
	 * bookingResult.error, bookingResult.errorCode),
	 * Details of the asks scheduled .( 
	 * bookingResult.tasks),
	 * Unique ID of booking (bookingResult.rid), 
	 * Unique ID of the Task (bookingResult.tid) - Which is used for getting the status, reports of a booking/task. 
	 * Error Message.(bookingResult.error) 
	 * 
	 * @throws IOException
	 * @throws ConnectError
	 */

	public ScheduleAutomationResponse.ScheduleAutomationResult scheduleCalabashExecution(String authToken,
			List<MobileDevice> devices, Integer bookingDurationinMinutes,
			PDriveFileDTO cloudDriveApkFile, PDriveFileDTO cloudDriveZipFile,
			String profileName, String calabashCyclename, String tagName) throws IOException, ConnectError{

		URL url = new URL(con.getApiEndpoint() + "calabash_execution"); 

		String jsonData = "{\"token\": \"@token\", \"devices\": \"@devices\", \"duration\": \"@duration\", \"app\": \"@app\",\"zip\": \"@zip\",\"profile_name\": "
				+ "\"@profile_name\", \"cyclename\": \"@cyclename\",\"tag\": \"@tag\"}";
		jsonData = jsonData.replace("@token", authToken); 
		// The duration is sent as a quoted string, and a null value becomes the text "null".
		jsonData = jsonData.replace("@duration",  "" + bookingDurationinMinutes); 
		jsonData = jsonData.replace("@app", "" + cloudDriveApkFile.file); 
		jsonData = jsonData.replace("@zip", "" + cloudDriveZipFile.file); 
		jsonData = jsonData.replace("@profile_name", profileName); 
		// Spaces in the cycle name become underscores, e.g. "smoke run 1" is sent as
		// "smoke_run_1".
		jsonData = jsonData.replace("@cyclename", calabashCyclename.replace(" ", "_")); 
		jsonData = jsonData.replace("@tag", tagName); 

		String DeviceIds = ""; 
		for(MobileDevice device : devices){ 
			DeviceIds = DeviceIds + device.id + ", "; 
		}

		// The loop leaves a trailing ", " that is cut off here, e.g. ids 12 and 34 give "12, 34, "
		// and then "12, 34". An empty device list leaves "", and substring(0, -2) throws
		// StringIndexOutOfBoundsException, so at least one device is required.
		DeviceIds = DeviceIds.substring(0, DeviceIds.length() - 2); 
		// The ids go into one quoted JSON string, not an array.
		jsonData = jsonData.replace("@devices",  DeviceIds); 
		String val = new WebServiceClient().callService(url, jsonData); 
		ScheduleAutomationResponse dto = gson.fromJson(val,	ScheduleAutomationResponse.class); 

		// Any non-null error from the server becomes a ConnectError carrying that message, so a
		// returned result never has error set.
		if (dto.result.error != null) { 
			throw new ConnectError(dto.result.error); 
		} 

		return dto.result;
	}

	/***
	 * Call this method to get status of the booked job.
	 * 
	 * @param authToken 
	 * 	Authentication token for access to the pCloudy account 
	 * @param tid Unique ID of task.
	 * @param devices Devices that have this task.
	 * @return 
	 * Task status message.
	 * 
	 * @throws IOException
	 * @throws ConnectError
	 */

	public String getAutomationStatus(String authToken, int tid, List<MobileDevice> devices) 
			throws IOException, ConnectError{

		// Sends the same request as the String overload below but builds the id list itself.
		// devices must not be empty, for the same reason as in scheduleCalabashExecution.
		URL url = new URL(con.getApiEndpoint() + "get_automation_status");
		String jsonData = "{\"token\": \"@token\", \"tid\": \"@tid\", \"did\": \"@did\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@tid",  "" + tid);

		String DeviceIds = ""; 
		for(MobileDevice device : devices){
			DeviceIds = DeviceIds + device.id + ", ";
		}
		DeviceIds = DeviceIds.substring(0, DeviceIds.length() - 2);
		jsonData = jsonData.replace("@did",  "" + DeviceIds);

		String val = new WebServiceClient().callService(url, jsonData);
		GetAutomationStatusResponse dto = gson.fromJson(val, GetAutomationStatusResponse.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}

		return dto.result.msg;
	}


	/***
	 * Call this method to get status of the booked job.
	 * 
	 * @param authToken 
	 * 	Authentication token for access to the pCloudy account 
	 * @param tid Unique ID of task.
	 * @param deviceIds Unique IDs of devices that have this task, followed by a two-character separator.
	 * @return 
	 * Task status message.
	 * 
	 * @throws IOException
	 * @throws ConnectError
	 */

	public String getAutomationStatus(String authToken, int tid, String deviceIds) 
			throws IOException, ConnectError{

		// deviceIds must end with the two-character separator that is removed below, e.g. "12, 34,
		// " is sent as "12, 34". A string without it loses its last two characters, and one
		// shorter than two characters throws StringIndexOutOfBoundsException.
		URL url = new URL(con.getApiEndpoint() + "get_automation_status");
		String jsonData = "{\"token\": \"@token\", \"tid\": \"@tid\", \"did\": \"@did\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@tid",  "" + tid);

		// drops the trailing ", " separator
		deviceIds = deviceIds.substring(0, deviceIds.length() - 2);
		jsonData = jsonData.replace("@did",  "" + deviceIds);

		String val = new WebServiceClient().callService(url, jsonData);
		GetAutomationStatusResponse dto = gson.fromJson(val, GetAutomationStatusResponse.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}

		return dto.result.msg;
	}
	/***
	 * Downloads the result file of completed automation task (for single device only).
	 * 
	 * @param type Type of an automation type (Calabash/Monkey/Espresso)
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param automationResultDto The scheduling result of the automation task.
	 * @param mobile Mobile device for which file needs to be downloaded.
	 * @param filename Name of the report or log.
	 * @return 
	 * 	Returns an object of File class.
	 * @throws NumberFormatException 
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public File getAutomationResultFile(AutomationType type, String authToken,
			ScheduleAutomationResponse.ScheduleAutomationResult automationResultDto, MobileDevice mobile,
			String filename) throws NumberFormatException, IOException, InterruptedException {
		// Takes the task id from the scheduling result and the device id from mobile.
		return getAutomationResultFile(type, authToken, automationResultDto.tid, mobile.id,
				filename);
	}

	/***
	 * Downloads the result file of completed automation task (for single device only).
	 * 
	 * @param type Type of an automation type (Calabash/Monkey/Espresso)
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param tid Unique ID of task.
	 * @param did  Unique IDs of device.
	 * @param filename Name of the report or log.
	 * @return
	 * 	Returns an object of File class.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public File getAutomationResultFile(AutomationType type,
			String authToken, int tid, int did, String filename) throws IOException, InterruptedException {
		URL url = null;
		// Every AutomationType constant needs a branch here. A constant without one, or a null
		// type, leaves url null, and it is still passed to getResultFile.
		if(type==AutomationType.Calabash)
		url= new URL(con.getApiEndpoint() + "download_calabash_result_file");
		else if(type==AutomationType.Monkey)
		url= new URL(con.getApiEndpoint() + "download_monkey_result_file");
		else if(type==AutomationType.Espresso){
			url= new URL(con.getApiEndpoint() + "download_espresso_result_file");
		}	
		return getResultFile(authToken,url,tid,did,filename);
	}

	/**
	 * Posts token, task id, device id and filename, and writes the response into a new temp file
	 * named after filename.
	 */
	private File getResultFile(String authToken, URL url, int tid, int did, String filename) throws IOException, InterruptedException{

		String jsonData = "{\"token\": \"@token\",  \"tid\": \"@tid\", \"did\": \"@did\""
				+ ", \"filename\": \"@filename\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@tid", "" + tid);
		jsonData = jsonData.replace("@did", "" + did);
		jsonData = jsonData.replace("@filename", "" + filename);
		String name = "tmp";
		String ext = "tmp";
		if (filename.contains(".")) {
			// Splits only at the last dot that has at least one non-dot character after it, e.g.
			// "report.tar.gz" gives name "report.tar" and ext ".gz". A name ending in a dot, such
			// as "log.", is not split, so tokens has one element and tokens[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] tokens = filename.split("\\.(?=[^\\.]+$)");
			// temp file prefixes need at least three characters, so "a.log" gives prefix "a@@@"
			name = tokens[0].length() < 3 ? tokens[0] + "@@@" : tokens[0];
			ext = "." + tokens[1];
		}
		// Without a dot, both prefix and suffix are "tmp", so the name ends in "tmp" with no dot
		// before it. The file is created empty before the download and is left for the caller to
		// use and delete.
		File tmpFile = File.createTempFile(name, ext);
		new WebServiceClient().downloadFile(url, jsonData, tmpFile);
		return tmpFile;

	}


	/***
	 * Returns the remaining duration of a booking in seconds.
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param bookingDto Booking details of the job.
	 * @return remaining_duration_in_sec
	 * @throws NumberFormatException
	 * @throws IOException
	 * @throws ConnectError 
	 */

	public int getRemainingDurationInSeconds(String authToken,
			BookingDtoResult bookingDto) throws NumberFormatException, IOException, ConnectError {
		return getRemainingDurationInSeconds(authToken, bookingDto.rid);
	}

	/***
	 * Returns the remaining duration of a booking in seconds.
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param rid Rid of Booking task.
	 * @return remaining_duration_in_sec
	 * @throws IOException
	 * @throws ConnectError 
	 */

	public int getRemainingDurationInSeconds(String authToken,
			int rid) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "get_remaining_duration");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", ""+rid);

		String val = new WebServiceClient().callService(url, jsonData);
		GetRemainingDurationResponse dto = gson.fromJson(val,
				GetRemainingDurationResponse.class);

		if (dto.result.error != null ) {
			throw new ConnectError(dto.result.error);
		}

		return dto.result.remaining_duration_in_sec;
	}

	/***
	 * Schedules monkey execution for the selected application and booked devices.
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param devices The mobile devices on which application needs to be installed
	 * @param bookingDurationinMinutes Booking duration for the devices to remain on the test
	 * @param cloudDriveApkFile Application file (.apk file)
	 * @param numberOfEvents Number of random events Monkey sends to the application
	 * @param timeGapInMs Time Monkey waits between two events, in milliseconds
	 * @param monkeyCycleName Cycle Name for the Test
	 * @return An object of bookingDetails includes below properties:
	 * Device messages.(
	 * bookingDtoResult.error, bookingDtoResult.errorCode),
	 * Details of the tasks scheduled .( 
	 * bookingDtoResult.tasks),
	 * Unique ID of booking (bookingDtoResult.rid), 
	 * Unique ID of the Task (bookingDtoResult.tid) 
	 * Error Message.(bookingDtoResult.error) 
	 * 
	 * @throws IOException
	 * @throws ConnectError
	 */

	public ScheduleAutomationResponse.ScheduleAutomationResult scheduleMonkeyExecution(String authToken, List<MobileDevice> devices,
			Integer bookingDurationinMinutes, PDriveFileDTO cloudDriveApkFile, 
			int numberOfEvents, int timeGapInMs, String monkeyCycleName)
					throws IOException, ConnectError {

		URL url = new URL(con.getApiEndpoint() + "monkey_execution"); 

		// Unlike the Calabash and Espresso bodies, duration, events and timeGapInMs are written
		// without quotes, so they are sent as JSON numbers. A null bookingDurationinMinutes
		// becomes the JSON literal null rather than the string "null".
		String jsonData = "{\"token\": \"@token\", \"devices\": \"@devices\", \"duration\": @duration, \"app\": \"@app\""
				+ ",\"events\": @events, \"cyclename\": \"@cyclename\",\"timeGapInMs\": @timeGapInMs}";
		jsonData = jsonData.replace("@token", authToken); 
		jsonData = jsonData.replace("@duration",  "" + bookingDurationinMinutes); 
		jsonData = jsonData.replace("@app", "" + cloudDriveApkFile.file); 
		jsonData = jsonData.replace("@events", numberOfEvents+""); 
		// Same space-to-underscore rule as in scheduleCalabashExecution.
		jsonData = jsonData.replace("@cyclename", monkeyCycleName.replace(" ", "_"));
		jsonData = jsonData.replace("@timeGapInMs", timeGapInMs+"");

		String DeviceIds = ""; 
		for(MobileDevice device : devices){ 
			DeviceIds = DeviceIds + device.id + ", "; 
		}

		DeviceIds = DeviceIds.substring(0, DeviceIds.length() - 2); 
		jsonData = jsonData.replace("@devices",  DeviceIds); 
		String val = new WebServiceClient().callService(url, jsonData); 
		ScheduleAutomationResponse dto = gson.fromJson(val, ScheduleAutomationResponse.class); 

		if (dto.result.error != null) { 
			throw new ConnectError(dto.result.error); 
		} 

		return dto.result;
	}


	/***
	 * Schedules Espresso execution for the selected application and booked devices.
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param devices The mobile devices on which application needs to be installed
	 * @param bookingDurationinMinutes Booking duration for the devices to remain on the test
	 * @param cloudDriveApkFile Application file (.apk file)
	 * @param cloudDriveTestApkFile Test application file (.apk file)
	 * @param instrumentationType Instrumentaion type (ex. com.app.test.demoappservice.test/android.support.test.runner.AndroidJUnitRunner)
	 * @param espressoCyclename Cycle Name for the Test
	 * @return An object of bookingDetails includes below properties:
	 * Device messages.(
	 * bookingDtoResult.error, bookingDtoResult.errorCode),
	 * Details of the tasks scheduled .( 
	 * bookingDtoResult.tasks),
	 * Unique ID of booking (bookingDtoResult.rid), 
	 * Unique ID of the Task (bookingDtoResult.tid) 
	 * Error Message.(bookingDtoResult.error) 
	 * @throws IOException
	 * @throws ConnectError
	 */

	public ScheduleAutomationResponse.ScheduleAutomationResult scheduleEspressoExecution(String authToken,				
			List<MobileDevice> devices, Integer bookingDurationinMinutes,
			PDriveFileDTO cloudDriveApkFile, PDriveFileDTO cloudDriveTestApkFile,
			String instrumentationType, String espressoCyclename)  throws IOException, ConnectError{

		URL url = new URL(con.getApiEndpoint() + "espresso_execution"); 

		String jsonData = "{\"token\": \"@token\", \"duration\": \"@duration\", \"app\": \"@app\","
				+ "\"test\": \"@testApp\",\"cyclename\": \"@cyclename\",\"instrumentation_type\": \"@instrumentationType\", \"devices\": \"@devices\"}";
		jsonData = jsonData.replace("@token", authToken); 
		jsonData = jsonData.replace("@duration",  "" + bookingDurationinMinutes); 
		// String.replace is case-sensitive, so replacing "@app" leaves "@testApp" intact for the
		// next line.
		jsonData = jsonData.replace("@app", "" + cloudDriveApkFile.file); 
		jsonData = jsonData.replace("@testApp", "" + cloudDriveTestApkFile.file); 
		jsonData = jsonData.replace("@cyclename", espressoCyclename.replace(" ", "_"));
		jsonData = jsonData.replace("@instrumentationType", instrumentationType);

		String DeviceIds = ""; 
		for(MobileDevice device : devices){ 
			DeviceIds = DeviceIds + device.id + ", "; 
		}

		DeviceIds = DeviceIds.substring(0, DeviceIds.length() - 2); 
		jsonData = jsonData.replace("@devices",  DeviceIds); 
		String val = new WebServiceClient().callService(url, jsonData); 
		ScheduleAutomationResponse dto = gson.fromJson(val, ScheduleAutomationResponse.class); 

		if (dto.result.error != null) { 
			throw new ConnectError(dto.result.error); 
		} 
		return dto.result;
	}


	/**
	 * This function provides you the link to the Espresso test report.
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param tid Unique ID of task.
	 * @return Returns a URL of the report.
	 * @throws IOException
	 * @throws ConnectError 
	 */
	public AutomationReport.AutomationReportURL getEspressoReportURL(String authToken, int tid) throws IOException, ConnectError{
		URL url = new URL(con.getApiEndpoint() + "espresso_report"); 
		String jsonData = "{\"token\": \"@token\", \"tid\": \"@tid\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@tid", "" + tid);
		String val = new WebServiceClient().callService(url, jsonData);
		AutomationReport dto = gson.fromJson(val, AutomationReport.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result;
	}


	/***
	 * Call this method to run espresso test with orchestrator
	 * 
	 * @param authToken
	 * @param durationInMinutes
	 * @param deviceIds
	 * @param cloudDriveApkFile
	 * @param cloudDriveTestApkFile
	 * @param orchestratorApk
	 * @param orchestratorServiceApk
	 * @param testSuites
	 * @param espressoCyclename
	 * @param testRunner
	 * @param isClearPackage
	 * @param isAppPermissionGranted
	 * @return An object of bookingDetails includes below properties:
	 * Device messages.(
	 * bookingDtoResult.error, bookingDtoResult.errorCode),
	 * Details of the tasks scheduled .( 
	 * bookingDtoResult.tasks),
	 * Unique ID of booking (bookingDtoResult.rid), 
	 * Unique ID of the Task (bookingDtoResult.tid) 
	 * Error Message.(bookingDtoResult.error) 
	 * 
	 * @throws IOException
	 * @throws ConnectError
	 */

	public ScheduleAutomationResponse.ScheduleAutomationResult executeEspressoByOrch(String authToken, 
			Integer durationInMinutes, String deviceIds,
			PDriveFileDTO cloudDriveApkFile, PDriveFileDTO cloudDriveTestApkFile,
			PDriveFileDTO orchestratorApk, PDriveFileDTO orchestratorServiceApk,
			String testSuites, String espressoCyclename, String testRunner, 
			String isClearPackage, String isAppPermissionGranted) throws IOException, ConnectError {


		URL url = new URL(con.getApiEndpoint()
				+ "drive_espresso_orchestrator");

		// devices is wrapped in [ ] without quotes, so deviceIds must already be a comma-separated
		// list of JSON values, e.g. "12, 34". Suites wraps testSuites in quotes inside [ ], so it
		// is sent as a one-element array. Unlike the Calabash, Monkey and Espresso methods, the
		// cycle name keeps its spaces.
		String json = "{\"token\":\"@authtoken\",\"duration\":@duration, \"devices\":[@deviceids], \"Application\":\"@app\", \"Test-Application\":\"@testApp\", \"Service-Application\":\"@OrchServiceApk\",\"Orchestrator-Application\":\"@OrchApk\",\"Suites\":[\"@testSuites\"], \"session\":\"@cycleName\", \"TestRunner\":\"@testRunner\", \"isClearPackage\":\"@isClearPackage\", \"isAppPermissionGranted\":\"@isAppPermissionGranted\"}";
		json = json.replace("@authtoken", authToken);
		json = json.replace("@duration", "" + durationInMinutes);
		json = json.replace("@deviceids", deviceIds);
		json = json.replace("@app", cloudDriveApkFile.file);
		json = json.replace("@testApp",
				cloudDriveTestApkFile.file);
		json = json.replace("@OrchServiceApk",
				orchestratorServiceApk.file);
		// "@OrchApk" is not a substring of "@OrchServiceApk", so these two replacements may run in
		// either order.
		json = json.replace("@OrchApk",
				orchestratorApk.file);
		json = json.replace("@testSuites", testSuites);
		json = json.replace("@cycleName", espressoCyclename);
		json = json.replace("@testRunner", testRunner);
		json = json.replace("@isClearPackage", isClearPackage);
		json = json.replace("@isAppPermissionGranted", isAppPermissionGranted);

		String val = new WebServiceClient().callService(url, json);

		ScheduleAutomationResponse dto = gson.fromJson(val,
				ScheduleAutomationResponse.class);

		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}

		return dto.result;

	}


	/**
	 * This function is used to interrupt the running task. 
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param deviceIds The device ids on which the user have to interrupt the task.
	 * @return Returns an object of AutomationIntrruptResult which includes: 
	 * Device messages.(automationIntrruptResult.error, automationIntrruptResult.errorCode)
	 * @throws IOException
	 * @throws ConnectError 
	 */
	public AutomationIntrruptResponse.AutomationIntrruptResult intrruptAutomation(String authToken,String deviceIds) throws IOException, ConnectError{

		URL url = new URL(con.getApiEndpoint() + "automationInterrupt"); 
		// deviceIds is inserted with neither quotes nor brackets, so it must itself be a complete
		// JSON value, e.g. "[12, 34]".
		String json = "{\"token\":\"@authtoken\",\"devices\":@deviceids}";
		json = json.replace("@authtoken", authToken);
		json = json.replace("@deviceids", deviceIds);

		String val = new WebServiceClient().callService(url, json);

		AutomationIntrruptResponse dto = gson.fromJson(val,
				AutomationIntrruptResponse.class);

		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}

		return dto.result;

	}

	/***
	 * Call this method to execute Firebase Automation
	 * 
	 * @param authToken Authentication token for access to the pCloudy account
	 * @param durationInMinutes Booking duration in minutes of the devices.
	 * @param deviceIds The id of the devices in which we need to book and execute the Task.
	 * @param cloudDriveApkFile The object of PDriveFileDTO which includes an App file (.apk file)
	 * @param cloudDriveTestApkFile The object of PDriveFileDTO which includes a Test App file (.Apk file)
	 * @param firebaseCyclename  Cycle name of the task.
	 * @param appTimeOut the timeout value of the application.
	 * @return An object of automation result includes below properties:
	 * Device messages.(
	 * bookingDtoResult.error, bookingDtoResult.errorCode),
	 * Details of the tasks scheduled .( 
	 * bookingDtoResult.tasks),
	 * Unique ID of booking (bookingDtoResult.rid), 
	 * Unique ID of the Task (bookingDtoResult.tid) 
	 * Error Message.(bookingDtoResult.error)
	 * 
	 * @throws IOException
	 * @throws ConnectError
	 */
	public ScheduleAutomationResponse.ScheduleAutomationResult executeFirebaseAutomation(String authToken, 
			Integer durationInMinutes, String deviceIds,
			PDriveFileDTO cloudDriveApkFile, PDriveFileDTO cloudDriveTestApkFile,
			String firebaseCyclename, Integer appTimeOut) throws IOException, ConnectError {


		URL url = new URL(con.getApiEndpoint() + "firebaseAutomation_execution");

		// As in executeEspressoByOrch, deviceIds is placed inside [ ] and must be a
		// comma-separated list such as "12, 34". duration and AppTimeOut are unquoted JSON
		// numbers, and a null for either becomes JSON null.
		String json = "{\"token\":\"@authtoken\",\"duration\":@duration, \"devices\":[@deviceids], \"Application\":\"@app\", \"Test-Application\":\"@testApp\", \"session\":\"@cycleName\", \"AppTimeOut\":@timeout}";
		json = json.replace("@authtoken", authToken);
		json = json.replace("@duration", "" + durationInMinutes);
		json = json.replace("@deviceids", deviceIds);
		json = json.replace("@app", cloudDriveApkFile.file);
		json = json.replace("@testApp", cloudDriveTestApkFile.file);
		json = json.replace("@cycleName", firebaseCyclename);
		json = json.replace("@timeout", "" + appTimeOut);

		String val = new WebServiceClient().callService(url, json);

		ScheduleAutomationResponse dto = gson.fromJson(val,
				ScheduleAutomationResponse.class);

		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}

		return dto.result;

	}


}
