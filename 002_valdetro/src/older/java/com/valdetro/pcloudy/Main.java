/*
 * Runs hand-driven scenarios against a remote device cloud through a Connector. main sets an
 * endpoint, user name and API key and runs only getScreenDetails; the other public methods are
 * further scenarios, plus two public helpers they use. Most scenarios keep the same order: build a
 * Connector for the endpoint, authenticate to get a token, pass that token to every later call,
 * choose and book a device, act on the booking, then release it. Sub-APIs reached through the
 * Connector (automation, recorder playback, swapbox, network simulation, resign, device
 * interaction) take the same token and booking. Several scenarios block on console input or loop
 * until the process is stopped, and private helpers escape shell paths, pad table columns and
 * search page-source element trees.
 */
package com.valdetro.pcloudy;

import com.valdetro.pcloudy.automation.AutomationApi;
import com.valdetro.pcloudy.codehelper.CodeHelper;
import com.valdetro.pcloudy.dto.InstallAndLaunchDto;
import com.valdetro.pcloudy.dto.access.EffectiveUserFeatureSetDto;
import com.valdetro.pcloudy.dto.access.UserDetailResult;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.automation.AutomationReport;
import com.valdetro.pcloudy.dto.automation.ScheduleAutomationResponse;
import com.valdetro.pcloudy.dto.cloudURLs.getCloudNames;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.device.PrioritizedMobileDevice;
import com.valdetro.pcloudy.dto.deviceinteraction.PageSourceResponse;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.dto.networkprofile.pCloudyNetworkProfile;
import com.valdetro.pcloudy.dto.performanceGraph.BatteryPerformanceVitalResponse;
import com.valdetro.pcloudy.dto.performanceGraph.BatteryVitals;
import com.valdetro.pcloudy.dto.recorder.RecorderStep;
import com.valdetro.pcloudy.dto.recorder.execute.DbMessage;
import com.valdetro.pcloudy.dto.resign.ResignFileDownloadResultDto;
import com.valdetro.pcloudy.dto.resign.ResignFileResultDTO;
import com.valdetro.pcloudy.dto.resign.ResignProgressStatusResultDTO;
import com.valdetro.pcloudy.dto.screenshot.CaptureDeviceScreenshotDto;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.recorder.RecorderPlaybackApi;
import com.valdetro.util.reporting.ExecutionResult;
import com.valdetro.util.reporting.SingleRunReport;
import com.valdetro.util.reporting.printers.HtmlFilePrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

/**
 * The class has only static methods and no fields, so scenarios share no state; each builds its
 * own Connector and token from the arguments it receives.
 */
public class Main{
    
    /**
     * To run a different scenario, replace the getScreenDetails call with a call to that method
     * using the same three arguments; every scenario taking three strings expects them in the
     * order endpoint, user name, key.
     */
    public static void main(String[] args) throws Exception{
        
        String endpoint = null;
        String userName = null;
        String apiKey = null;
	
    endpoint        ="https://test.devicecloud.example/";
    userName        ="tester@example.com";
    apiKey          ="YOUR_API_KEY";
       // The three values assigned just above are passed straight through; nothing validates them
       // before authenticateUser uses them.
       getScreenDetails(endpoint, userName, apiKey);
    }
	
	
	
	//Get screen details from device
	public static void getScreenDetails(String endpoint, String userName, String apiKey) throws IOException, ConnectError{
		
		// The Connector is bound to the given endpoint, and authenticateUser returns the token
		// that every later call in this method receives.
		Connector con = new Connector(endpoint);
		
		String authToken=con.authenticateUser(userName, apiKey);
		
		// chooseSingleDevice picks one device for the platform string given; the chosen device is
		// passed whole to bookDevice.
		MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
		
		
		// The rid on the booking result identifies the session; it is printed and then given to
		// the screen-details call.
		BookingDtoResult bookedDevice = con.bookDevice(authToken,4,selectedDevice);
		
		System.out.println("Device Booked: " + bookedDevice.rid);

         // The finally block runs releaseInstantAccessBooking whether the screen query succeeds or
         // throws, so a failed query still reaches the release call. Exceptions from the query are
         // printed by message only and not rethrown, so the method returns normally after release.
         try{
            String pageDetails = con.getScreenDetails(authToken,bookedDevice.rid, "provide-secret-opkey-client-id");
            System.out.println("PageDetails: " + pageDetails);
        }
        catch(Exception ex)
        {
            System.err.println(ex.getMessage());
        }
        finally
        { 
            System.out.println("Releasing the device.");
		con.releaseInstantAccessBooking(authToken, bookedDevice);
		System.out.println("Device Released.");
        }
		
	}
	
	/**
	 * Removes one fixed-named file from the cloud drive folder passed as data; only the token is
	 * needed, no device booking.
	 */
	public static void deleteFile(String endpoint,String userName,String apiKey)throws IOException, ConnectError{
    	
    	Connector con = new Connector(endpoint);
    	String authToken = con.authenticateUser(userName, apiKey);      	 
    	con.deleteFileFromCloud(authToken,"37907716-d5fc-46ff-b095-a7f496106191.apk","data");
    	
    	 
    	System.out.println("file deleted..");
    }
    
    /**
     * Checks the credentials by fetching user details, books an Android device, prints its page
     * URL, then sends text through adb twice between key presses before releasing.
     */
    public static void connectionTest(String endpoint,String userName,String apiKey) throws IOException, ConnectError{
        Connector con = new Connector(endpoint);
        String authToken=con.authenticateUser(userName, apiKey);
            // Printing PlansEnabled shows that the token works before any device is booked.
            UserDetailResult res =  con.getUserDetails(authToken);
            System.out.println(res.PlansEnabled);
            
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
         BookingDtoResult bookedDevice = con.bookDevice(authToken,4,selectedDevice);
         
         // getDevicePageUrl turns the booking into a URL that can be opened in a browser to watch
         // the device.
         System.out.println(con.getDevicePageUrl(authToken, bookedDevice));
         
         System.out.println("Press any key when the app is installed and launched");
            // System.in.read blocks until one byte arrives, which on a line-buffered console means
            // until Enter is pressed; the app should be in the foreground by then for the text
            // input to reach it.
            System.in.read();
            // The two adb commands send the same letters, the second with a backslash before each
            // letter, and each command's output is printed.
            String output = con.executeAdbCommand(authToken, bookedDevice, "adb shell input text \"Rowan\"" );
            System.out.println("Alex Solved: " + output);

            output = con.executeAdbCommand(authToken, bookedDevice, "adb shell input text \"R\\o\\w\\a\\n\"" );
            System.out.println("Rowan Bug: " + output);
             System.in.read();
         
        con.releaseInstantAccessBooking(authToken, bookedDevice);
    }
	
	 /**
	  * Releases an Appium session by its rid after a key press and reports the time taken in whole
	  * seconds.
	  */
	 public static void releaseAppiumDevice(String apiEndpoint, String emailId, String authKey, int rid) throws Exception
    {
        Connector con = new Connector(apiEndpoint);
    	String authToken = con.authenticateUser(emailId, authKey);
        
        System.out.println("Press any key to release Device");
        System.in.read();
        System.out.print("Releasing... ");
        long currentTime = System.currentTimeMillis();
        con.AppiumApis().releaseSession(authToken,rid);
        // The elapsed milliseconds are divided as longs, so 2500 ms prints as 2 seconds and
        // anything under 1000 ms prints as 0.
        System.out.println("Released in " + (System.currentTimeMillis() - currentTime)/1000 + " seconds");
    }
	 
	 /**
	  * Fetches the effective feature set of the authenticated user and prints one count field from
	  * it; no device is booked.
	  */
	 public static void getEffectiveUser(String apiEndpoint, String emailId, String authKey)throws IOException,ConnectError{
	             Connector con = new Connector(apiEndpoint);
	             String authToken = con.authenticateUser(emailId, authKey); 
	             EffectiveUserFeatureSetDto dto = con.getEffectiveUserFeatureSet(authToken);
	             System.out.println("resonse: " + dto.Certifaya_Session_Count);
	 }
	 
    /**
     * Books an iOS device, opens a Playback channel, then sends numbered messages and reads
     * replies after each send, with no exit from the loop.
     */
    public static void sendMessageToIosDevice(String apiEndpoint, String emailId, String authKey) throws Exception{
        
        Connector con = new Connector(apiEndpoint);
        
        String authToken = con.authenticateUser(emailId, authKey);
        
            UserDetailResult res =  con.getUserDetails(authToken);
            System.out.println(res.PlansEnabled);
               
        System.out.println("pCloudy UserAPI Authenticated");
        
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "iOS");
        
        BookingDtoResult bookedDevice = con.bookDevice(authToken,4,selectedDevice); 
        
        // The channel is set up once, before the loop, on the same booking that each send and
        // receive call in the loop uses.
        con.RecorderPlaybackAPIs().setupChannel(authToken,bookedDevice,RecorderPlaybackApi.Mode.Playback, Platform.ios);
        
       // counter starts at 0 and is incremented before use, so the first message has serial 1 and
       // text Hello- 1; the same number is the DbMessage serial.
       int counter=0;
       while(true)
       {
            counter++;
           String data = "Hello- " + counter;
           con.RecorderPlaybackAPIs().sendCommandToOpKeyMobilityPlugin(authToken,bookedDevice,new DbMessage(counter,data));
           // Replies are fetched right after each send with no wait, so the array can be empty;
           // the for loop then prints nothing and the next message goes out at once.
           DbMessage[] replies = con.RecorderPlaybackAPIs().getResponseFromOpKeyMobilityPlugin(authToken,bookedDevice);
        
            for(DbMessage reply:replies){
                    System.out.println("### << Received Reply: '" + reply.serial_number + " - " + reply.message + "'" );
            }
       }
    }
      
      /**
       * Lists every file returned by getAvailableApps and deletes each one from the data folder
       * right after printing its line; nothing is read from the console in between.
       */
      public static void PurgeOlderFiles(String endpoint, String emailId, String apiKey) throws IOException, ConnectError{
	                Connector con = new Connector(endpoint);
                        String authToken = con.authenticateUser(emailId, apiKey);
			
			PDriveFileDTO[] pDriveFiles = con.getAvailableApps(authToken);
			for(PDriveFileDTO aFile : pDriveFiles){
				// size_KB and UploadedOn_UTC come from the listing entry and are only printed;
				// they do not affect which files are deleted.
				System.out.println("Delete "+ aFile.file + " of " +  aFile.size_KB  + "KB, uploaded on " + aFile.UploadedOn_UTC() + "?");
				con.deleteFileFromCloud(authToken, aFile.file, "data");
			}
                        // After the loop one more entry is deleted by fixed name, whether or not
                        // it was in the listing.
                        con.deleteFileFromCloud(authToken, "AppiumNative-S7-Edge", "data");
      }
	  
	  /**
	   * Registers four required devices with a MobileDeviceFinder, filters the device list from
	   * getDevices through it, and prints each match's full name.
	   */
	  public static void findRequiredDevices(String endpoint, String emailId, String apiKey) throws Exception{
		  Connector con = new Connector(endpoint);
          String authToken = con.authenticateUser(emailId, apiKey);
		  
		  MobileDeviceFinder finder = new MobileDeviceFinder();
		  finder.addRequiredDevice("Samsung","GalaxyGrandPrime", "5.0.2");
		  finder.addRequiredDevice("Samsung", "GalaxyA5", "6.0.1");
		  finder.addRequiredDevice("Samsung", "GalaxyS5", "6.0.1");
		  finder.addRequiredDevice("Samsung", "GalaxyOn7Pro", "6.0.1");
                  
                  // The array from getDevices is handed to find, which returns the matching list;
                  // when it is empty the loop prints nothing.
                  List<MobileDevice> requiredDevices = finder.find(con.getDevices(authToken,5,"android",true));
                  for(MobileDevice aDevice : requiredDevices ) {
                      System.out.println("Found Device: "+ aDevice.full_name);
                  }
	 }
	    
    
    /**
     * Lets the user pick several Android devices, has CodeHelper build connection source text for
     * them from the endpoint URL and credentials, and prints that text; no device is booked.
     */
    public static void createAppiumCode(String endpoint, String emailId, String apiKey)  throws MalformedURLException,IOException, ConnectError {
            Connector con = new Connector(endpoint);
            String authToken = con.authenticateUser(emailId, apiKey);
            
            List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "android");
            
            CodeHelper helper = new CodeHelper();
            // new URL(endpoint) throws MalformedURLException for a malformed endpoint, which is
            // why that exception is declared.
            String code  = helper.getConnectionCodeForAndroidNative(new URL(endpoint), emailId, apiKey, 300, selectedDevices);
            System.out.println(code);
    }

	
	/**
	 * Lists the available clouds as country and URL pairs; getAllClouds takes no token, so no
	 * authentication happens and the user name and key go unused.
	 */
	public static void getCloudURL(String endpoint,String userName,String apiKey) throws IOException{
	
		Connector con = new Connector(endpoint);
                getCloudNames.getCloudNamesResult[] countryNames=con.getAllClouds();
                for(getCloudNames.getCloudNamesResult countryname : countryNames) {
                    System.out.println(countryname.country + " == " + countryname.url);
                }
                
	}
	
	
	 /**
	  * Uploads a fixed local file, waits for a key press, then looks the file up in the cloud
	  * drive by name; a null result triggers a second upload of the same file.
	  */
	 public static void uploadAppTest() throws IOException, ConnectError{
        Connector con = new Connector("https://ind-cloud.devicecloud.example");
        String authToken = con.authenticateUser("tester@example.com", "YOUR_API_KEY");
        
        File fileToUpload = new File("/home/user/Instrumented_Voxox_v1.2.9 Beta (4046)_apkpure.com.apk");
        
        con.uploadApp(authToken, fileToUpload);
        
        System.out.println("App uploaded. Press any key to find it in CloudDrive");
        System.in.read();
        // The lookup key is File.getName(), the file name without its directory, so any cloud
        // entry with that name counts as found.
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,fileToUpload.getName());
        if(uploadedApp==null){
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }
    }
	
	
	 public static void installAndLaunchTest(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException{
        Connector con = new Connector(apiEndpoint);
    
        File fileToUpload = new File("/home/radmin/Downloads/com.ba.mobile.apk");
        }
	 /**
	  * Books an Android device, prints its page URL, starts an ADB bridge for the booking, waits
	  * for a key press, releases the device and revokes the token.
	  */
	 public static void startAdbBridge(String endpoint, String userName, String authKey) throws IOException, ConnectError, InterruptedException, URISyntaxException{
		 
		 Connector con = new Connector(endpoint);
		 String authToken = con.authenticateUser(userName, authKey); 
		 System.out.println("AuthToken: " + authToken);
		 MobileDevice choosenDevice = con.chooseSingleDevice(authToken, "android");
		 
		 // bookDevice takes the chosen MobileDevice here; the booking result is what
		 // getDevicePageUrl, startAdbBridge and the release call all receive.
		 BookingDtoResult deviceBookingDto = con.bookDevice(authToken, 30, choosenDevice);
		 URL url = con.getDevicePageUrl(authToken,deviceBookingDto);
		 System.out.println(url);
		    
		 // The message asks the user to open the URL first, but nothing waits for that:
		 // startAdbBridge runs immediately after the print.
		 System.out.println("######################### Open the above URL in a browser to create a session object in node");
                 // startAdbBridge also takes the user name, unlike most calls here, and its
                 // returned string is printed as is.
                 System.out.println("AdbBridge: " + con.startAdbBridge(userName,authToken, deviceBookingDto));
                 System.out.println("Press any key to release the device...");
             
                
                System.in.read();
                
                con.releaseInstantAccessBooking(authToken,deviceBookingDto);
                System.out.println("Released");
                
                 // Revocation is the last call, after the release that still passes authToken.
                 con.revokeTokenPrivileges(authToken);
	}
     
        /**
         * Builds a SingleRunReport offline with three test cases, round-trips it through JSON, and
         * prints the deserialized copy as HTML; no Connector is used.
         */
        public static void reportTest() throws IOException, ConnectError, InterruptedException{
           SingleRunReport report = new SingleRunReport();
           report.Header = "Test";
            
           // Loop bounds are inclusive, so this test case gets 11 steps, Action-0 to Action-10,
           // with a comment right after step 5 and the long comment after the last step.
           report.beginTestcase("TestCase # 1");
           for(int i=0;i<= 10;i++)
           {
                report.addStep("Action-" + i, "Parameters-" + i, "Output-" + i, ExecutionResult.Pass);
                if(i==5) report.addComment("This is a good Comment");
           }
           report.addComment("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.");
           
           report.beginTestcase("TestCase # 2");
           // 0 to 18 inclusive gives 19 steps; the comment follows step 8.
           for(int i=0;i<= 18;i++)
           {
                report.addStep("Action-" + i, "Parameters- " + i, "Output-" + i, ExecutionResult.Pass);
                if(i==8) report.addComment("This is a good Comment");
           }
           
           report.beginTestcase("TestCase # 3");
           // Nine steps, 0 to 8, use the addStep overload that also takes an image URL and are
           // marked NotExecuted; the comment follows step 2.
           for(int i=0;i<= 8;i++)
           {
                report.addStep("Action-" + i, "Parameters-" + i, "Output-" + i, "https://device.devicecloud.example/images/login_images/mylogo.png" , ExecutionResult.NotExecuted);
                if(i==2) report.addComment("Th asdfasdf weris iasdf s a g sdfaood Commeet errg d nt");
           }
           
           // The JSON file and the HTML report are written relative to the working directory.
           File jSonFile = new File("./singleRun.json");
           report.serializeToJson(jSonFile);
           
           SingleRunReport deserializedReport = SingleRunReport.deserializeFromJson(jSonFile); 
           
           // The HTML is printed from the deserialized copy, so it shows only what survives
           // serializeToJson and deserializeFromJson.
           HtmlFilePrinter printer = new HtmlFilePrinter(new File("./Report.html"));
           printer.printSingleRunReport(deserializedReport,false);
           
           System.out.println("Done");
        }
     
    /**
     * Books an Android device, installs and launches an app from the cloud drive, opens a Recorder
     * channel, prints the device page URL, then prints recorded steps about once a second with no
     * exit.
     */
    public static void startRecorderProcess(String apiEndpoint, String userName, String apiKey) throws IOException, ConnectError, InterruptedException{
        
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(userName, apiKey);        
        
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
        // A null device is turned into a ConnectError here, before bookDevice is reached.
        if(selectedDevice==null) throw new ConnectError("No matching device found.");
        
        // This overload books by device id rather than by the MobileDevice object used elsewhere.
        BookingDtoResult bookingDto = con.bookDevice(authToken,10,selectedDevice.id);
        
        // The app is found in the cloud drive by name and passed as returned to
        // installAndLaunchApp.
        PDriveFileDTO file = con.getAvailableAppIfUploaded(authToken, "Neonified_shine.apk");
        
        System.out.println();
        System.out.println("=============");
        System.out.println("Trying to install & launch the app");        
        con.installAndLaunchApp(authToken, bookingDto, file);
        System.out.println("Installed App");
        System.out.println("=============");
        System.out.println();
        
        System.out.println("Starting Android Recorder Process:");
        // The Recorder channel is opened after the app is launched; fetchRecordedSteps below reads
        // from this channel.
        con.RecorderPlaybackAPIs().setupChannel(authToken, bookingDto, RecorderPlaybackApi.Mode.Recorder , Platform.android);
        System.out.println("=============");
        
        URL pageUrl = con.getDevicePageUrl(authToken,bookingDto);
        System.out.println("Device Page URL:" + pageUrl);
        
        System.out.println("Fetching Recorded Steps:");
        while(true){
            try{
               // Each fetch prints every returned step with its data_serial_no, so steps appear in
               // the order the array holds them.
               RecorderStep[] steps = con.RecorderPlaybackAPIs().fetchRecordedSteps(authToken, bookingDto);
               for(RecorderStep step:steps){
                    System.out.println(step.data_serial_no + ").   " + step.recorder_data);    
               }
               // The sleep sits inside the try, so when a fetch throws, the message is printed and
               // the next fetch follows without the one-second pause.
               Thread.sleep(1000);
            }
            catch(Exception ex){
                System.err.println(ex.getMessage());
            }
        }
    }
       
    /**
     * Books an Android device, installs and launches an app, starts performance data for its
     * package and opens a Playback channel. Each time the user presses Enter it sends the same
     * JSON command and waits for a reply, printing send and receive times; typing x ends the loop
     * and releases the device.
     */
    public static void startOpKeyMobilityPlaybackTest(String apiEndpoint, String userName, String password) throws ConnectError, IOException, InterruptedException{
        
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(userName, password);
        
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id);
        
        System.out.println(con.getDevicePageUrl(authToken, bookingDto));
        
        
        
        // The install result supplies packageName, which startPerformanceData receives after a
        // fixed 5-second pause.
        InstallAndLaunchDto.InstallAndLaunchResultDto installOutput = con.installAndLaunchApp(authToken, bookingDto, PDriveFileDTO.getNew("sarkari.apk"));
        Thread.sleep(5000);
         
         con.startPerformanceData(authToken,bookingDto.rid,installOutput.packageName);
         con.RecorderPlaybackAPIs().setupChannel(authToken, bookingDto,RecorderPlaybackApi.Mode.Playback, Platform.android);
               
                // HH:mm:ss.SSS prints wall-clock time with milliseconds, for example 14:03:07.250,
                // on every send and reply line.
                String pattern = "HH:mm:ss.SSS";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                
                simpleDateFormat.format(new Date());
                
                // The command text is sent unchanged on every round.
                String jsonCommand = "{\"tagname\":\"*\",\"accessortype\":\"id\",\"functionresulttype\":\"STRING\",\"datavalue\":\"\",\"functionname\":\"findElements\",\"functiontype\":\"DRIVER\",\"accessorvalue\":\"in.mygov.mobile:id/hinditext{0}\"}";
        
                int counter=0;
        Scanner keyboard = new Scanner(System.in);
                 while(true){
                    System.out.println("Press a key to send new command, x to exit");
                    String line = keyboard.nextLine();                    
                    // equalsIgnoreCase accepts x or X; any other line, including an empty one,
                    // sends a command.
                    if(line.equalsIgnoreCase("x")){
                        break;
                    }
                    // counter becomes the DbMessage serial, 1 for the first command, and is
                    // printed with it.
                    counter ++;
                    // Both timings are millisecond differences from System.currentTimeMillis;
                    // start is reset before polling, so Recv in covers only the wait for replies,
                    // not the send.
                    long start = System.currentTimeMillis();
                    System.out.println("--------------------------------------------------------------------");
                    System.out.println(simpleDateFormat.format(new Date()) +  " ### >> Sending Command: (" + counter + ")." + jsonCommand );
                    con.RecorderPlaybackAPIs().sendCommandToOpKeyMobilityPlugin(authToken,bookingDto,new DbMessage(counter,jsonCommand));
                    System.out.println("  Sent in: " + (System.currentTimeMillis() - start));           
                    
                    start = System.currentTimeMillis();
                    // Poll until at least one reply has arrived
                    do{
                       // The poll repeats immediately, with no sleep, until a call returns a
                       // non-empty array; every reply in that array is printed with the time since
                       // polling began.
                       DbMessage[] replies =  con.RecorderPlaybackAPIs().getResponseFromOpKeyMobilityPlugin(authToken,bookingDto);               
                        for(DbMessage reply:replies){
                            System.out.println(simpleDateFormat.format(new Date()) + " ### << Received Reply: (" + reply.serial_number + "). " + reply.message );
                                 System.out.println(" Recv in: " + (System.currentTimeMillis() - start ));           
                        }
                        if(replies.length>0)
                            break;
                    }while(true);
                }  
             
            // Release and Scanner close run only after x ends the loop; closing the Scanner also
            // closes System.in.
            con.releaseInstantAccessBooking(authToken, bookingDto);
            keyboard.close();
    }
    
     /**
      * Books an Android device, launches an app, opens a Recorder channel and prints recorded
      * steps about once a second while tracking the remaining session time, releasing the device
      * when that time runs low.
      */
     public static void SAS_25058(String apiEndpoint, String userName, String password) throws IOException, ConnectError, InterruptedException{
         
         Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(userName, password);
        
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id);
        
        System.out.println(con.getDevicePageUrl(authToken, bookingDto));
        
        
        con.installAndLaunchApp(authToken, bookingDto, PDriveFileDTO.getNew("sarkari.apk"));
         Thread.sleep(5000);
                
         con.RecorderPlaybackAPIs().setupChannel(authToken, bookingDto,RecorderPlaybackApi.Mode.Recorder, Platform.android);
               
                // sessionExtended only records that the prompt to extend was printed; no extension
                // call is made here.
                boolean sessionExtended=false;
                while(true){
                    
                       RecorderStep[] steps = con.RecorderPlaybackAPIs().fetchRecordedSteps(authToken, bookingDto);
                       for(RecorderStep stp : steps){
                           System.out.println("  " + stp.recorder_data);
                       }
                        
                        
                      // The remaining session time is read in seconds on every pass, right after
                      // the steps are printed.
                      int  remainingTime = con.AutomationAPIs().getRemainingDurationInSeconds(authToken, bookingDto);
                      // The first reading under 540 prints the prompt; a later reading under 420
                      // releases and ends the loop. Trace: readings 600, 530, 500, 410 give the
                      // prompt at 530 and the release at 410. A first reading of 400 passes both
                      // tests in the same pass, so prompt and release come together.
                      if(remainingTime < 540 && sessionExtended==false){
                          System.out.println("RemainingTime : " + remainingTime + " seconds. Extend device session manually");
                          sessionExtended = true;
                      }
                      if(remainingTime<420 && sessionExtended==true){
                            System.out.println("RemainingTime : " + remainingTime + " seconds. Releasing device");
                             con.releaseInstantAccessBooking(authToken, bookingDto);
                             break;
                      }
                          Thread.sleep(1000);
                }
      }
    
     /**
      * Picks Android devices, makes sure an app file and a zip file are in the cloud drive,
      * schedules a Calabash run on the devices and prints the run's tid and the first device id.
      */
     public static void calabashExecutionTest(String apiEndpoint, String userName, String password) throws IOException, ConnectError{
		 
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(userName, password); 
        System.out.println("pCloudy UserAPI Authenticated");
        
        List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "Android");
        
        // Each file is looked up by its bare name and uploaded only when the lookup returns null,
        // so a later run reuses earlier uploads.
        File fileToUploadApp = new File("/home/user/git-repos/pCloudy-demo-projects/Automator Apps/Android/Calabash/CalabashAndroid.apk");
        
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,fileToUploadApp.getName());
         if(uploadedApp==null){
             System.out.println("Unable to find any app by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
              uploadedApp = con.uploadApp(authToken, fileToUploadApp);
              System.out.println("AppFile uploaded in Cloud Drive");
          }
           File fileToUploadZip = new File("/home/user/git-repos/pCloudy-demo-projects/Automator Apps/Android/Calabash/Calabash-Android.zip");
        PDriveFileDTO uploadedZip = con.getAvailableAppIfUploaded(authToken,fileToUploadZip.getName());
         if(uploadedZip==null){
              System.out.println("Unable to find any app by name: " + fileToUploadZip.getName() + ". \nPress any key to re-upload");
                uploadedZip = con.uploadApp(authToken, fileToUploadZip);
              System.out.println("ZipFile uploaded in Cloud Drive");
          }
         System.out.println("Now run the calabash api");
         // The scheduled run uses the chosen devices and both uploaded files; the returned tid
         // identifies the run.
         ScheduleAutomationResponse.ScheduleAutomationResult calSchedule = con.AutomationAPIs().scheduleCalabashExecution(authToken,selectedDevices,5,uploadedApp,uploadedZip,"html_report","Calabash Automation","@second");
         System.out.println("Calabash api scheduled successfully");
         System.out.println("TID: " + calSchedule.tid);
         // get(0) throws IndexOutOfBoundsException when no device was chosen.
         System.out.println("DID: " + selectedDevices.get(0).id);
		 
	}
    

    
     /**
      * Fetches and prints the report URL for a fixed automation id; no device is booked.
      */
     public static void espressoExecutionTest(String apiEndpoint, String userName, String password) throws Exception{
		 
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(userName, password); 
        System.out.println("pCloudy UserAPI Authenticated");
          
         AutomationReport.AutomationReportURL url =  con.AutomationAPIs().getEspressoReportURL(authToken, 529);
         System.out.println(url.url);
		 
	}
        
        
     
       /**
        * Blocks until getAutomationStatus reports Completed, ignoring case. It sleeps 10 seconds
        * before each query, so even a finished run takes at least 10 seconds, and every status is
        * printed. Any other status keeps it polling, with no time limit.
        */
       public static void waitForAutomationCompleted(Connector con, String authToken, List<MobileDevice> devices, int tid) throws IOException, ConnectError, InterruptedException{
                    String status = "";
                    while(!status.equalsIgnoreCase("Completed")){
                         Thread.sleep(10000);
                         status = con.AutomationAPIs().getAutomationStatus(authToken, tid, devices);
                         System.out.println(status);
                    }	 
        }
   
   /**
    * Schedules a Monkey run of a cloud drive app on chosen Android devices, waits for it to
    * complete, then downloads and prints one result file for the first device.
    */
   public static void monkeyExecutionTest(String apiEndpoint, String userName, String password) throws IOException, ConnectError, InterruptedException{
		 
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(userName, password); 
        System.out.println("pCloudy UserAPI Authenticated");
        
        // The app is looked up by name only; it is not uploaded here.
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,"Fashalot_Rewards_Deals_v2.24_apkpure.com.apk");
        List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "android");        
        System.out.println("Now run the monkey api");
         ScheduleAutomationResponse.ScheduleAutomationResult autoSchedule = con.AutomationAPIs().scheduleMonkeyExecution(authToken,selectedDevices,5,uploadedApp,1000,200,"MonekyApi");
         System.out.println("Monkey api scheduled successfully");
         int tid =  autoSchedule.tid;
      
         // The result file is fetched once the run is completed, for the first chosen device.
         waitForAutomationCompleted(con, authToken, selectedDevices, tid);
         // The result file is requested for the first chosen device, so at least one device must
         // have been chosen.
         int did = selectedDevices.get(0).id;
         try
         {
            System.out.println("File to be downloaded...");
            // The downloaded file's lines are echoed to the console; any failure in download or
            // reading is printed with its stack trace and the method still returns normally.
            File downloadedFile =  con.AutomationAPIs().getAutomationResultFile(AutomationApi.AutomationType.Monkey,authToken, tid,did,"dumpsy.txt");
            System.out.println(downloadedFile.getAbsolutePath());
            
            FileReader freader = new FileReader(downloadedFile.getAbsolutePath());
            BufferedReader br = new BufferedReader(freader);  
            String s;
                    
            while((s=br.readLine())!=null){  
                System.out.println(s);  
             }  
                 freader.close();
         }
         catch(Exception ex)
         {
              System.err.println(ex.getMessage());
              ex.printStackTrace();
         }
		 
	}
    
     
	
  /**
   * Books an Android device, makes sure a local file is in the cloud drive, pushes it to the
   * device's swapbox, then pulls it from the returned swapbox path back into the cloud drive.
   */
  public static void androidPushPull(String endpoint,String userName,String password) throws IOException, ConnectError{
		 
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(userName, password); 
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        
        BookingDtoResult bookedDevice = con.bookDevice(authToken,5,selectedDevice);
        
        File fileToUploadApp = new File("/home/radmin/HolidayCalendar2017.pdf");
        // As elsewhere, the cloud drive lookup uses the bare file name, and an upload happens only
        // on a null result.
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,fileToUploadApp.getName());
         if(uploadedApp==null){
              System.out.println("Unable to find any file by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
              uploadedApp = con.uploadApp(authToken, fileToUploadApp);
              System.out.println("File uploaded in Cloud Drive");
          }
        
         System.out.println("Now push the file to Swapbox");
         // pushFile returns the file's path in the swapbox, and that exact string is what pullFile
         // takes.
         String appPathInSwapbox = con.SwapboxAPIs().pushFile(authToken,bookedDevice,uploadedApp);
         System.out.println("Pushed file:" + uploadedApp.file);
         System.out.println("File Path in Swapbox: " + appPathInSwapbox);
         
        PDriveFileDTO pDriveFile = con.SwapboxAPIs().pullFile(authToken, bookedDevice, appPathInSwapbox);
         System.out.println("pulled file:" + pDriveFile.file);
         System.out.println("File is pulled from Swapbox to Cloud drive");

	}
  
  /**
   * Books an Android device, captures a screenshot, downloads it from the cloud drive, then
   * deletes the cloud copy.
   */
  public static void captureDeviceScreenshot(String endpoint,String userName,String password) throws IOException, ConnectError, InterruptedException{
	 
      // user.dir is the working directory and is printed for reference; the download below prints
      // its own absolute path.
      String homeDir = System.getProperty("user.dir");
      System.out.println("user dir: "+ homeDir);
    Connector con = new Connector(endpoint);
    String authToken = con.authenticateUser(userName, password); 
      System.out.println("pCloudy UserAPI Authenticated");
      MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
      
      BookingDtoResult bookedDevice = con.bookDevice(authToken,2,selectedDevice);
      // The false flag selects one variant of takeDeviceScreenshot; the result names the file and
      // its directory in the cloud drive.
      CaptureDeviceScreenshotDto.CaptureDeviceScreenshotResultDto dto= con.takeDeviceScreenshot(authToken, bookedDevice.rid,false);
      System.out.println("Screenshot captured:" + dto.filename);
     
   
      // Both the file name and the directory from the screenshot result are needed to download it.
      File downloadedFile = con.downloadFileFromCloud(authToken, dto.filename, dto.dir);
      
      System.out.println("File downloaded");
      System.out.println(downloadedFile.getAbsolutePath());
 
      // The cloud copy is deleted after download, with rid given as the folder argument.
      con.deleteFileFromCloud(authToken, dto.filename, "rid");
    
      System.out.println("File deleted successfully from CloudDrive"); 
	}
    
      /**
       * Books several Android devices for Appium, then for each booking pushes one cloud drive
       * file to the device and pulls it back from the returned device path into a local File.
       */
      public static void pullFileFromDevice(String endpoint,String userName,String password) throws IOException, ConnectError, InterruptedException{
            Connector con = new Connector(endpoint);
           String authToken = con.authenticateUser(userName, password); 
           System.out.println("pCloudy UserAPI Authenticated");
           List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken,"Android");
           BookingDtoDevice[] bookedDevices = con.AppiumApis().bookDevicesForAppium(authToken, selectedDevices, 5,"Appium_Session" );
           PDriveFileDTO cloudDriveAppFile = con.getAvailableAppIfUploaded(authToken, "Contacts_007.vcf");
        
        // Each iteration is independent: the path pushed for one device is used only for that
        // device's pull.
        for(int i=0;i< bookedDevices.length;i++)
        {
            BookingDtoDevice aDevice = bookedDevices[i];
            String filePathInDevice = con.SwapboxAPIs().pushFile(authToken, aDevice, cloudDriveAppFile);
            System.out.println("FilePath in Device: " + filePathInDevice);
            File pulledFile = con.SwapboxAPIs().pullFileFromDevice(authToken, aDevice.rid, filePathInDevice);
            System.out.println(pulledFile);
            
        }
      }
   
   /**
    * Books an Android device, shapes its network with two profiles in turn, removes shaping, and
    * releases the device.
    */
   public static void networkProfileTest(String endpoint,String userName,String password) throws IOException, ConnectError, InterruptedException{
      Connector con = new Connector(endpoint);
      String authToken = con.authenticateUser(userName, password); 
           
      System.out.println("pCloudy UserAPI Authenticated");
           
      MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
           
      BookingDtoResult bookedDevice = con.bookDevice(authToken,15,selectedDevice);
          
       // Profiles are chosen by position, so the array must hold at least three entries; a shorter
       // one throws ArrayIndexOutOfBoundsException at index 2. Shaping goes to the third profile,
       // then the second, then is removed.
       pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile[] profileNames = con.NetworkSimulationApi().getNetworkProfiles(authToken);
       con.NetworkSimulationApi().setAtcdShape(authToken,bookedDevice,profileNames[2]);
       System.out.println("network shaped to: " + profileNames[2].name);
       con.NetworkSimulationApi().setAtcdShape(authToken,bookedDevice,profileNames[1]);
       System.out.println("network shaped to: " + profileNames[1].name);
       con.NetworkSimulationApi().unShapeAtcd(authToken,bookedDevice);
       System.out.println("network unshaped");
       con.releaseInstantAccessBooking(authToken, bookedDevice);
       System.out.println("Device released..");
   }
     
	/**
	 * Polls battery vitals every 5 seconds for a fixed booking rid, printing timestamp, device
	 * consumption and app consumption per sample, with no exit; nothing is booked here, so the rid
	 * must refer to an existing session.
	 */
	public static void  testPerformanceGraph(String endpoint,String userName,String password) throws IOException, ConnectError, InterruptedException, ParseException
        {
           Connector con = new Connector(endpoint);
           String authToken = con.authenticateUser(userName, password); 
           System.out.println(authToken);
           int rid=232157;
            
           while(true)
           {
                  BatteryPerformanceVitalResponse.BatteryPerformanceVitalResponseResult batteryData = con.AppiumApis().getBatteryData(authToken, rid); 
                  for(BatteryVitals perfBatVital : batteryData.getBatteryPerformanceValues())
                        {
                              System.out.println(" "+perfBatVital.timeStamp+" "+perfBatVital.deviceConsumption+" "+perfBatVital.appConsumption);
                        }
                   Thread.sleep(5000);
                   System.out.println("#########");
           }
        }
   
   /**
    * Books an Android device, starts an activity through adb, sets a fixed location, waits for a
    * key press, resets the location, waits again, then releases.
    */
   public static void setLocation(String endpoint,String userName,String password) throws IOException, ConnectError, InterruptedException{
     
      Connector con = new Connector(endpoint);
      String authToken = con.authenticateUser(userName, password); 
           
      MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
           
      BookingDtoResult bookedDevice = con.bookDevice(authToken,5,selectedDevice);
        
      // This executeAdbCommand overload takes the rid rather than the booking object used in other
      // scenarios.
      con.executeAdbCommand(authToken, bookedDevice.rid, "adb shell am start -n com.google.android.apps.maps/com.google.android.maps.MapsActivity");
      
      con.setAndroidLocation(authToken, bookedDevice.rid, 12.912848, 77.653102);
      System.out.println("Press any key to reset location");
      System.in.read();      

      con.resetAndroidLocation(authToken, bookedDevice.rid);
      
      System.out.println("Press any key to release the device");
      System.in.read();
      con.releaseInstantAccessBooking(authToken, bookedDevice);
 
   }
    

     /**
      * Books an Android device, makes sure an app is in the cloud drive, installs and launches it,
      * runs one adb query, then waits for a key press before releasing.
      */
     public static void getManualTestPerformanceData(String endpoint, String userName, String password) throws IOException, ConnectError, ParseException, InterruptedException{
          
          Connector con = new Connector(endpoint);
          String authToken=con.authenticateUser(userName, password);
            
          System.out.println("pCloudy UserAPI Authenticated");
		  
          MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
		  
          BookingDtoResult bookedDevice = con.bookDevice(authToken,10,selectedDevice);
          
          System.out.println("device page url: " + con.getDevicePageUrl(authToken, bookedDevice));
          System.out.println("#################"+ bookedDevice.rid);
          System.out.println("authToken: " + authToken);
          File fileToUpload = new File("/home/radmin/Downloads/Myntra_Online_Shopping.apk");
          PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,fileToUpload.getName());
          if(uploadedApp==null){
              System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
              uploadedApp = con.uploadApp(authToken, fileToUpload);
              System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
          }
          // The finally block releases the booking even when install, adb or console reading
          // throws.
          try 
          {
		  // The extra true argument selects a different installAndLaunchApp overload from the
		  // three-argument one used elsewhere.
		  con.installAndLaunchApp(authToken, bookedDevice, uploadedApp,true);
                  
			int seed=25;
			int throttle=270;
			int verbose=230;

			con.executeAdbCommand(authToken, bookedDevice, "adb shell getprop | grep model");
          
                        System.out.println("Press any key to release device and fetch performance data");
			System.in.read();
          }
          finally{
            con.releaseInstantAccessBooking(authToken, bookedDevice);
          }			
       }
	
   
   /**
    * Books an Android device, starts an ADB bridge and prints the connection string it returns,
    * then releases the device after Enter.
    */
   public static void deviceTunnel(String endpoint,String userName,String password) throws IOException, ConnectError, URISyntaxException, InterruptedException{
    Connector con = new Connector(endpoint);
     String authToken = con.authenticateUser(userName, password);
     System.out.println("authtoken " +authToken);
     System.out.println("pCloudy UserAPI Authenticated");
          
      MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
      System.out.println("device full name:"+selectedDevice.full_name);
      BookingDtoResult bookedDevice = con.bookDevice(authToken,4,selectedDevice);
      System.out.println("booking id:"+bookedDevice.rid);
      
      String adbConnect = con.startAdbBridge(userName,authToken,bookedDevice);
      System.out.println("device tunnel : "+adbConnect);
      System.out.println("press enter to release the device....");
      System.in.read();
      con.releaseInstantAccessBooking(authToken, bookedDevice);
   } 
    
   
   /**
    * Books an Android device and mirrors a local directory tree onto its sdcard file by file,
    * skipping files already present, then releases the device.
    */
   public static void pushTestDataToAndroid(String endpoint ,String userName,String password) throws IOException, ConnectError
         {
                Connector con = new Connector(endpoint);
                String authToken = con.authenticateUser(userName, password); 
                System.out.println("pCloudy UserAPI Authenticated");
                MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"Android");   
                BookingDtoResult bookedDevice = con.bookDevice(authToken,15,selectedDevice);  
                System.out.println(con.getDevicePageUrl(authToken, bookedDevice));
                  
                File sourceTestDataDir = new File("/home/user/testData"); //Local test data directory
                // FileUtils.listFiles with null extensions and recursive true returns every file
                // in all subdirectories, not the directories themselves; the ArrayList copy
                // supplies indexOf for the progress line.
                List<File> allFiles = new ArrayList<>( FileUtils.listFiles(sourceTestDataDir, null, true));
        
                for(File testData: allFiles)
                {
                  // The target is the file's path relative to the source directory appended to
                  // /mnt/sdcard; for source /home/user/testData and file /home/user/testData/img/a
                  // b.png it is /mnt/sdcard/img/a b.png.
                  String sdCardLocation = "/mnt/sdcard" + testData.getAbsolutePath().replace(sourceTestDataDir.getAbsolutePath(),""); //Path of file  on the Device Sdcard
                  System.out.println("Push to: " + sdCardLocation);
                  pushTestDataToAndroid(con, authToken,bookedDevice,testData,sdCardLocation);
                  // Progress is the 1-based position in the list over the total, for example
                  // [3/10] after the third file.
                  System.out.println("["+ (allFiles.indexOf(testData)+1) + "/" + allFiles.size() + "]" + "    #####################");
                }      
               System.out.println("Finished");
               con.releaseInstantAccessBooking(authToken, bookedDevice);
         }

   /**
    * Copies one local file to a device path in four steps: check the target, stage the file in the
    * swapbox, create the parent directory, move the file into place.
    */
   private static void pushTestDataToAndroid(Connector con, String authToken, BookingDtoResult bookedDevice, File testDataFile, String sdCardLocation) throws IOException, ConnectError 
         {
       
                // Existence is judged by text: any ls output not containing No such file or
                // directory, including other errors, leads to the skip branch.
                String fileAlreadyExists = con.executeAdbCommand(authToken,bookedDevice, "adb shell ls \"" + normalizeFileName(sdCardLocation) + "\"" );
                if(fileAlreadyExists.contains("No such file or directory"))
                {
                  // The cloud drive lookup uses only the file's name, so two local files with the
                  // same name in different subdirectories resolve to the same cloud entry.
                  PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, testDataFile.getName());
                  if(uploadedApp == null)
                  {
                    System.out.println("  Uploading");
                    uploadedApp = con.uploadApp(authToken, testDataFile, true);
                  }

                  // pushFile returns where the file landed in the swapbox; that path is the source
                  // of the mv below.
                  String pushedFile = con.SwapboxAPIs().pushFile(authToken, bookedDevice, uploadedApp);
                  System.out.println("  Swapbox File: " + pushedFile );

                  // mkdir -p creates missing parents and prints nothing when they exist, so empty
                  // output means success; for target /mnt/sdcard/img/a b.png it creates
                  // /mnt/sdcard/img.
                  String createDir = con.executeAdbCommand(authToken, bookedDevice, "adb shell mkdir -p \"" + normalizeFileName(new File(sdCardLocation).getParentFile().getAbsolutePath()) + "\"");
                  if(createDir.length()>0)
                   {
                    System.err.println("   Create Dir: " + createDir);
                   }

                 // Every path is escaped with normalizeFileName and also wrapped in double quotes
                 // before it goes into the shell command; any output from mv is printed to stderr
                 // without stopping.
                 String reply = con.executeAdbCommand(authToken, bookedDevice, "adb shell mv \"" + normalizeFileName(pushedFile) + "\" \"" + normalizeFileName(sdCardLocation) + "\"");
                 if(reply.length()>0) 
                 {
                   System.err.println("   Move File: " + reply);
                 }
                }
                 else
                 {
                   System.out.println("Skipping: " + fileAlreadyExists);
                 }
         }

  

   
   // Escapes spaces and parentheses for the device shell
   private static String normalizeFileName(String fileName) 
   {
                // Each of space, ( and ) gets a backslash before it, in that order; other
                // characters pass unchanged. Example: /mnt/sdcard/My File (1).txt becomes
                // /mnt/sdcard/My\ File\ \(1\).txt.
                String[] splChars =new String[] {" ","(",")" };

                for(String aSplChar: splChars)
                {
                        fileName= fileName.replace(aSplChar, "\\" + aSplChar);
                }
                return fileName;
   }
		
   
  
    /**
     * Converts the number to decimal text by concatenation and pads it like the String overload,
     * so 42 with width 5 gives 42 followed by three spaces.
     */
    private static String formatString(int number,int width)
   {
      return formatString(number+"", width);
   }
    
   private static String formatString(String text,int width)
   {
         // Builds the pattern %1$-Ns for width N: left-aligned and right-padded with spaces to N
         // characters, while longer text is returned whole. Width 6 turns 3). into 3). plus three
         // spaces.
         return String.format("%1$-" + width + "s", text) ;
   }

     
  /**
   * Fetches the prioritized Android device list five times and prints each as a fixed-width table:
   * position, priority, manufacturer with display name, rounded screen size, version and API
   * level.
   */
  public static void findTopPriotizedDevices(String endpoint, String userName, String apiKey) throws IOException, ConnectError{
      
      Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(userName, apiKey);
        System.out.println("pCloudy UserAPI Authenticated");
        
                 for(int j=1;j<=5;j++) {
                     PrioritizedMobileDevice[] topDevices = con.getPrioritizedDevices(authToken,5,"android",true);
                     System.out.println("=======================================================================");
                     System.out.println("S/No  Priority     Device            ScreenSize       Version  ApiLevel");
                     System.out.println("=======================================================================");
                     // i counts from 1 for display while topDevices[i-1] indexes the array; the
                     // break at i equal to 10 caps each table at ten rows, and shorter arrays
                     // print all entries.
                     for(int i=1;i<=topDevices.length;i++) {
                         MobileDevice device = topDevices[i-1].device;
                         int priority = topDevices[i-1].priority;
                         System.out.println(formatString(i+").",6) +"   " + formatString(priority,5) + "  " + formatString(device.manufacturer + " " + device.display_name, 25) + "   " + 
                                 formatString(Math.round(device.display_area),10) + "v"+ device.getVersion() + "    " + device.getApiLevel());
                         if(i==10) break;
                     }
                 }
      
                 
      
  } 
  
  /**
   * Makes sure an .ipa is in the cloud drive, starts a resign job for it, polls until the job
   * reports 100, downloads the result and renames it in the cloud drive.
   */
  public static void resignIpa(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException{
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(emailId, authKey);
               
        int status =100;
        System.out.println("authToken: "+ authToken);
        File fileToUpload = new File("/home/radmin/Downloads/HotelApp.ipa");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,fileToUpload.getName());
         // The .ipa is uploaded with the false flag only when the lookup by name returns null.
         if(uploadedApp==null) {
             System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
              uploadedApp = con.uploadApp(authToken, fileToUpload,false);
              System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
          }
         
        System.out.println("calling resing.......");
        ResignFileResultDTO resigndto = con.ResignApis().resignInitiation(authToken, uploadedApp);
        System.out.println("calling porgress...............");
        ResignProgressStatusResultDTO progressDto;
        // Poll until resigning reports 100
        do{
            // resignProgress is called back to back with no delay until resign_status equals
            // exactly 100; the resign_token from resignInitiation ties every call to the same job.
            progressDto = con.ResignApis().resignProgress(authToken, resigndto.resign_token, uploadedApp);
         }while(progressDto.resign_status!=100);
         
        System.out.println("progress done..........");
        // The download result carries resign_file and file, which renameFile then takes, with true
        // as its last argument.
        ResignFileDownloadResultDto downloadDto=con.ResignApis().resignFileDownload(authToken, resigndto.resign_token,uploadedApp );
        System.out.println("download done................");
        
         
        System.out.println("file name:" + uploadedApp.file );
        con.renameFile(authToken, downloadDto.resign_file, downloadDto.file, true);
        
  }
  
  /**
   * Repeatedly looks for one particular Android device, books it, holds the booking for 10 seconds
   * and releases it, until the process is stopped or a call throws.
   */
  public static void htcEvoBookingFailedTest(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException{
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(emailId, authKey);
        
            UserDetailResult res =  con.getUserDetails(authToken);
            System.out.println(res.PlansEnabled);
               
        System.out.println("pCloudy UserAPI Authenticated");
        
        
        while(true)
        {        
            
            // A device matches when its lowercased manufacturer equals the fixed string and its
            // lowercased model contains the other fixed string; findFirst takes the first match in
            // the order getDevices returns.
            Optional<MobileDevice> selectedDevice = Arrays.stream(con.getDevices(authToken,5,"android",true)).filter((itm)-> (itm.manufacturer.toLowerCase().contentEquals("htc") && itm.model.toLowerCase().contains("evo"))).findFirst();
            if(selectedDevice.isPresent()==false)
            {
                // With no match the loop sleeps 10 seconds, prints and retries; with a match it
                // books, waits 10 seconds, releases and starts over.
                Thread.sleep(10000);
                System.err.println("  Device not available. Will try again after some time");
                continue;
            }
            
            BookingDtoResult bookedDevice = con.bookDevice(authToken,4,selectedDevice.get()); 
            System.out.println("DeviceBooked...");
            Thread.sleep(10000);
           con.releaseInstantAccessBooking(authToken, bookedDevice);
            System.out.println("Device Released");
      }
   }
  
  /**
   * Books an iOS device and runs a console command loop; commands are matched after lowercasing,
   * and only end releases the device and returns.
   */
  public static void testDeviceInteractionApis(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError{
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(emailId, authKey);
        
        MobileDevice chosenDevice = con.chooseSingleDevice(authToken, "ios");
        BookingDtoResult bookedDevice = con.bookDevice(authToken,10,chosenDevice);     
        System.out.println(con.getDevicePageUrl(authToken,bookedDevice));
        
        // try-with-resources closes the Scanner, and System.in with it, when the loop is left by
        // return or by an exception.
        try(Scanner sc = new Scanner(System.in)){
            while(true){
                System.out.println("Please enter a command:");
                String command = sc.nextLine();
                
                switch(command.toLowerCase()){
                    
                    case "home":
                        con.DeviceInteraction().pressHomeButton(authToken, bookedDevice);
                        break;

                    case "source":
                        // source is accepted as a command but does nothing.
                        break;
                        
                    case "click":
                        System.out.println("Enter text to Search:");
                        // The search text is read on its own line, and every element whose label
                        // contains it is tapped, after its position and size are printed.
                        List<PageSourceResponse.PageSourceResponseResult.Log.Element> matchingElements =  findElements(con,authToken,bookedDevice,sc.nextLine());
                        for(PageSourceResponse.PageSourceResponseResult.Log.Element elem: matchingElements){
                          System.out.println(elem.attributes.x);
                          System.out.println(elem.attributes.y);
                          System.out.println(elem.attributes.width);
                          System.out.println(elem.attributes.height);
                           // Each match is tapped at the centre of its getRect rectangle; several
                           // matches mean several taps, in the order findElementsByText returns
                           // them.
                           con.DeviceInteraction().click(authToken, bookedDevice, (double)elem.attributes.getRect().getCenterX(),   (double)elem.attributes.getRect().getCenterY());
                        }
                        break;
                        
                    case "swipe":
                        System.out.println("Enter fromX, fromY, toX, toY, and duration: ");
                        
                        Scanner in = sc;
                        // nextInt and nextFloat read whitespace-separated tokens, so all five
                        // values may share one line; the nextLine after them drops the rest of
                        // that line so the next prompt does not read it as a command.
                        int fromX = in.nextInt();
                        int fromY = in.nextInt();
                        
                        int toX = in.nextInt();
                        int toY = in.nextInt();
                        
                        float duration = in.nextFloat();
                        in.nextLine();
                        
                        con.DeviceInteraction().swipe(authToken, bookedDevice, fromX, fromY, toX, toY, duration);
                        
                        break;
                        
                    case "end":
                        // This is the only branch that ends the loop normally; it releases the
                        // booking before returning.
                        con.releaseInstantAccessBooking(authToken, bookedDevice);
                        return;
                        
                    default:
                        // Unknown commands are reported on stderr and the loop prompts again.
                        System.err.println(command + " is not supported");
                }
                
            }
        }
  }
  
  /**
   * Fetches the current page source as an element tree and returns every element whose label
   * contains text, in the order findElementsByText visits them.
   */
  private static List<PageSourceResponse.PageSourceResponseResult.Log.Element> findElements(Connector con, String authToken, BookingDtoResult bookedDevice, String text) throws ConnectError, IOException{
      PageSourceResponse.PageSourceResponseResult.Log.Element[] elements = con.DeviceInteraction().getPageSource(authToken, bookedDevice);
      List<PageSourceResponse.PageSourceResponseResult.Log.Element> matchingElements =  findElementsByText(text, elements);
      return matchingElements;
  }
  
  /**
   * Depth-first search: each element is tested before its children, so a parent appears ahead of
   * its descendants. A null array, at the top or for a leaf's elements, contributes an empty list,
   * and null labels never match. contains is case-sensitive, so text Log matches labels Login and
   * Logout but not login.
   */
  public static List<PageSourceResponse.PageSourceResponseResult.Log.Element> findElementsByText(String text, PageSourceResponse.PageSourceResponseResult.Log.Element[] elements) {
        List<PageSourceResponse.PageSourceResponseResult.Log.Element> foundElements = new ArrayList<>();

        // Searches the element tree recursively by label
        if (elements != null) {
            for (PageSourceResponse.PageSourceResponseResult.Log.Element elem : elements) {
                if(elem.attributes.label!=null && elem.attributes.label.contains(text)) foundElements.add(elem);
                foundElements.addAll(findElementsByText(text, elem.elements));
            }
        }
        return foundElements;
    }
  
}
