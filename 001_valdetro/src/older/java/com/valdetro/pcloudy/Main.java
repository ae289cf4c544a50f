/*
 * Runs hand-driven scenarios against a remote device-testing service, printing each step's result
 * to the console. main runs only deviceTunnel; the other public static methods are separate entry
 * points that main can be changed to call. Each scenario builds its own Connector from an endpoint
 * and gets a token from authenticateUser. That token goes into every later call, along with the
 * booking result or its rid for calls tied to a device. Many scenarios pause on System.in.read so
 * a person can act on the device page, some poll the service in endless loops, and the private
 * helpers at the end push a local folder tree to a device and pad table columns.
 */
package com.valdetro.pcloudy;

import com.valdetro.pcloudy.automation.AutomationApi;
import com.valdetro.pcloudy.codehelper.CodeHelper;
import com.valdetro.pcloudy.dto.InstallAndLaunchDto;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.automation.ScheduleAutomationResponse;
import com.valdetro.pcloudy.dto.cloudURLs.getCloudNames;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.device.PrioritizedMobileDevice;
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
import com.valdetro.pcloudy.recorder.RecorderApi;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Holds only static methods and keeps no state; scenarios share nothing except the helper methods
 * they call.
 */
public class Main
{
    /**
     * Calls one scenario and ignores args; running a different scenario means changing the call
     * below while keeping the same three inputs.
     */
    public static void main (String[] args) throws Exception
    {
        // These three values are passed unchanged to deviceTunnel, which uses them as the service
        // endpoint, the login and the key for authenticateUser.
        String endpoint = "https://private-cloud.example"; String userName = "tester@sample.example"; String apiKey = "YOUR_API_KEY";

        Main.deviceTunnel(endpoint, userName, apiKey);

    }


    public static void executeADB()
    {
    }

   /**
    * Books one Android device with a duration argument of 4 and prints its device page URL. After
    * a key press it sends two adb text-input commands and prints each reply, then releases the
    * booking on a second key press.
    */
   public static void connectionTest(String endpoint, String userName, String apiKey) throws IOException, ConnectError
   {
       Connector con = new Connector(endpoint);

       //Authenticate
       String authToken = con.authenticateUser(userName, apiKey);
       System.out.println("pCloudy UserAPI Authenticated");

       //Choose Device

       MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
       //Book Device
       BookingDtoResult bookedDevice = con.bookDevice(authToken, 4, selectedDevice);


       URL url = con.getDevicePageUrl(authToken, bookedDevice);
       System.out.println(url);
       System.out.println("Press any key when the app is installed and launched");
       // Blocks until a byte arrives on standard input, which on a line-buffered console means
       // Enter. This gives the operator time to install and launch the app through the device page
       // before text is typed into it.
       System.in.read();

       String output = con.executeAdbCommand(authToken, bookedDevice, "adb shell input text \"Robin\"");
       System.out.println("Tester Solved: " + output);
       // In the Java literal each double backslash becomes one backslash, so this command carries
       // a backslash before every letter after the first; the reply is printed next to the
       // plain-text reply above so the two can be compared.
       output = con.executeAdbCommand(authToken, bookedDevice, "adb shell input text \"R\\o\\b\\i\\n\"");
       System.out.println("Robin Bug: " + output);

       // The booking stays active until this second key press, and the release below frees the
       // device.
       System.in.read();
       con.releaseInstantAccessBooking(authToken, bookedDevice);

   }

    /**
     * Only authenticates; it books nothing and ends an existing session identified by the rid the
     * caller passes in.
     */
    public static void releaseAppiumDevice(String apiEndpoint, String emailId, String authKey, int rid) throws Exception
    {
        Connector con = new Connector(apiEndpoint);


        //Authenticate
        String authToken = con.authenticateUser(emailId, authKey);

        System.out.println("Press any key to release Device");
        System.in.read();
        System.out.print("Releasing... ");
        long currentTime = System.currentTimeMillis();
        con.AppiumApis().releaseSession(authToken, rid);
        // The elapsed milliseconds are divided as long integers, so the fraction is cut off: 2999
        // ms prints 2 seconds and 999 ms prints 0.
        System.out.println("Released in " + ((System.currentTimeMillis() - currentTime) / 1000) + " seconds");

    }

    /**
     * Lists what getAvailableApps returns and deletes each entry from the "data" location. The
     * line ending in a question mark is only printed; no input is read, so each listed file is
     * deleted right after its line.
     */
    public static void PurgeOlderFiles(String endpoint, String emailId, String apiKey) throws IOException, ConnectError {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(emailId, apiKey);
        PDriveFileDTO[] pDriveFiles = con.getAvailableApps(authToken);
        for(PDriveFileDTO aFile:pDriveFiles)
        {
            System.out.println("Delete " + aFile.file + " of " + aFile.size_KB + "KB, uploaded on " + aFile.UploadedOn_UTC() + "?");
            con.deleteFileFromCloud(authToken, aFile.file, "data");
        }
        // Runs after the loop and deletes one fixed name from the same location, whether or not
        // that name was in the list.
        con.deleteFileFromCloud(authToken, "AppiumNative-S7-Edge", "data");
    }


    /**
     * Registers four manufacturer, model and version triples with MobileDeviceFinder, then filters
     * the device list from getDevices through find.
     */
    public static void findRequiredDevices(String endpoint, String emailId, String apiKey) throws Exception
    {
        Connector con = new Connector(endpoint);


        //Authenticate
        String authToken = con.authenticateUser(emailId, apiKey);


        MobileDeviceFinder finder = new MobileDeviceFinder();
        finder.addRequiredDevice("Samsung", "GalaxyGrandPrime", "5.0.2");
        finder.addRequiredDevice("Samsung", "GalaxyA5", "6.0.1");
        finder.addRequiredDevice("Samsung", "GalaxyS5", "6.0.1");
        finder.addRequiredDevice("Samsung", "GalaxyOn7Pro", "6.0.1");
        // The arguments 5, "android" and true are handed to getDevices unchanged. If find returns
        // an empty list, the loop below prints nothing.
        java.util.List<MobileDevice> requiredDevices = finder.find(con.getDevices(authToken, 5, "android", true));
        for (MobileDevice aDevice : requiredDevices)
        {
            System.out.println("Found Device: " + aDevice.full_name);
        }
    }

    /**
     * Prints generated client code for the chosen devices; nothing is booked here.
     */
    public static void createAppiumCode(String endpoint, String emailId, String apiKey) throws MalformedURLException, IOException, ConnectError {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(emailId, apiKey);

        //Choose Device

        java.util.List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "android");

        CodeHelper helper = new CodeHelper();
        // The endpoint string is parsed with new URL, so an endpoint that is not a well-formed URL
        // fails here with MalformedURLException before any code is generated.
        String code = helper.getConnectionCodeForAndroidNative(new URL(endpoint), emailId, apiKey, 300, selectedDevices);
        System.out.println(code);
    }

    /**
     * Needs no authentication: getAllClouds is called on a fixed endpoint and each result is
     * printed as its country, then " == ", then its url.
     */
    public static void getCloudURL() throws IOException
    {
        Connector con = new Connector("https://regional-cloud.example");

        getCloudNames.getCloudNamesResult[] countryNames = con.getAllClouds();
        for (getCloudNames.getCloudNamesResult countryname : countryNames) {
            System.out.println(countryname.country   + " == "    + countryname.url);
        }
    }


    /**
     * Uploads a local file, waits for a key press, then looks the upload up by name and uploads
     * again if the lookup finds nothing.
     */
    public static void uploadAppTest() throws IOException, ConnectError
    {
        Connector con = new Connector("https://regional-cloud.example");

        //Authenticate
        String authToken = con.authenticateUser("another.tester@sample.example", "YOUR_API_KEY");
        //Upload app
        File fileToUpload = new File("/home/user/Instrumented_Voxox_v1.2.9 Beta (4046)_apkpure.com.apk");
        con.uploadApp(authToken, fileToUpload);

        System.out.println("App uploaded. Press any key to find it in CloudDrive");
        //Check if the app is present in cloud or not

        System.in.read();//Wait for a key press

        // The lookup uses only the file's bare name from getName, not its local folder, so any
        // cloud-drive file with that name counts as found.
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }
    }


    /**
     * Reuses the app already in the cloud drive when one with the same name exists, and uploads it
     * only otherwise. Then it takes the chosen devices one at a time: book, install and launch,
     * print the page URL, and release on a key press.
     */
    public static void installAndLaunchTest(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException
    {
        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(emailId, authKey);


        //Upload app
        File fileToUpload = new File("/home/user/Downloads/com.ba.mobile.apk");
        // Checking before uploading means repeated runs skip the upload once the file is in the
        // cloud drive.
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }

        //Choose Device

        java.util.List<MobileDevice> devices = con.chooseMultipleDevices(authToken, "android");

        //Book Device
        for (MobileDevice device : devices) {


            // Each device is booked inside the loop and released at its end, so at most one
            // booking from this loop is held at a time.
            BookingDtoResult bookedDevice = con.bookDevice(authToken, 2, device);
            System.out.println("booking rid:" + bookedDevice.rid);
            System.out.println("enter to release the device.");
            // This pause comes before the install call, so the key press here starts the install
            // and launch; the release waits for the second key press below.
            System.in.read();
            InstallAndLaunchDto.InstallAndLaunchResultDto result = con.installAndLaunchApp(authToken, bookedDevice, uploadedApp, true);
            System.out.println(result.packageName);

                URL url = con.getDevicePageUrl(authToken, bookedDevice);
                System.out.println(url);


            System.out.println("Press any key to release Device");
            System.in.read();

            System.out.print("Releasing - ");
            // Starts the timer just before the release call, so the printed seconds cover only the
            // release, truncated to whole seconds by integer division.
            long currentTime = System.currentTimeMillis();
            con.releaseInstantAccessBooking(authToken, bookedDevice);
            System.out.println("Released in " + ((System.currentTimeMillis() - currentTime) / 1000) + " seconds");

        }
    }

    /**
     * Books one Android device with a duration argument of 30, prints its page URL and starts an
     * adb bridge on port 2233 for that booking. It then releases the booking on a key press and
     * calls revokeTokenPrivileges last.
     */
    public static void startAdbBridge(String endpoint, String userName, String authKey) throws IOException, ConnectError, InterruptedException, URISyntaxException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, authKey);
        System.out.println("AuthToken: " + authToken);
        MobileDevice choosenDevice = con.chooseSingleDevice(authToken, "android");
        BookingDtoResult deviceBookingDto = con.bookDevice(authToken,30, choosenDevice);

        URL url = con.getDevicePageUrl(authToken, deviceBookingDto);
        System.out.println(url);
        System.out.println("######################### Open the above URL in a browser to create a session object in node");
        // The bridge is started right after the URL is printed, with no pause between them, and
        // its return value is printed in the same line.
        System.out.println("AdbBridge: " + con.startAdbBridge(userName, authToken, deviceBookingDto, 2233));

        System.out.println("Press any key to release the device...");
        System.in.read();
        con.releaseInstantAccessBooking(authToken, deviceBookingDto);
        System.out.println("Released");
        // Comes after the release, which is the last call here that still uses authToken.
        con.revokeTokenPrivileges(authToken);
    }

    /**
     * Fills a SingleRunReport with three test cases and writes it to JSON. It then reads the JSON
     * back into a new report and prints that copy as an HTML file.
     */
    public  static void reportTest() throws IOException, ConnectError, InterruptedException
    {
        SingleRunReport report = new SingleRunReport();
        report.Header = "Test";
        report.beginTestcase("TestCase # 1");


        // The bound is inclusive, so i runs from 0 to 10 and the first test case gets 11 steps,
        // with the comment placed after the step for i equal to 5.
        for (int i=0; i <=10; i++)
        {
            report.addStep("Action-" + i, "Parameters-" + i, "Output-" + i, ExecutionResult.Pass);
            if (i==5)
                {
                    report.addComment("This is a good Comment");
                }
        }

        report.addComment("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.");


        report.beginTestcase("TestCase # 2");
        // Again inclusive: 19 steps for i from 0 to 18, with the comment after the step for i
        // equal to 8.
        for (int i=0; i <=18; i++)
        {
            report.addStep("Action-" + i, "Parameters- " + i, "Output-" + i, ExecutionResult.Pass);
            if (i==8)
            {
                report.addComment("This is a good Comment");
            }
        }

        report.beginTestcase("TestCase # 3");

        for (int i=0; i <=8; i++)
        {
            // This addStep form takes an extra image URL before the result, and every step in the
            // third test case is marked NotExecuted. The loop gives 9 steps, with a comment after
            // the step for i equal to 2.
            report.addStep("Action-" + i, "Parameters-" + i, "Output-" + i,"https://device-cloud.example/images/login_images/mylogo.png", ExecutionResult.NotExecuted);
            if (i==2)
            {
                report.addComment("Th asdfasdf weris iasdf s a g sdfaood Commeet errg d nt");
            }
        }

        // Both output paths are relative, so the JSON and HTML files land in the working directory
        // of the process.
        File jSonFile = new File("./singleRun.json");
        report.serializeToJson(jSonFile);

        SingleRunReport deserializedReport;
        // The HTML is printed from the deserialized copy rather than the in-memory report, so the
        // JSON write and read are both exercised.
        deserializedReport = SingleRunReport.deserializeFromJson(jSonFile);
        HtmlFilePrinter printer;
        printer = new HtmlFilePrinter(new File("./Report.html"));
        printer.printSingleRunReport(deserializedReport, false);
        System.out.println("Done");
    }

    /**
     * Books one Android device, installs and launches a named app from the cloud drive and opens a
     * channel in Recorder mode. It then prints recorded steps about once a second in a loop that
     * has no exit.
     */
    public static void startRecorderProcess(String apiEndpoint, String userName, String apiKey) throws IOException, ConnectError, InterruptedException
    {
        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, apiKey);
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
        // A null device stops the scenario with ConnectError before anything is booked.
        if(selectedDevice == null)
        {
            throw new ConnectError("No matching device found.");
        }
        // This bookDevice form takes the device id as an int rather than the MobileDevice object
        // used in other scenarios.
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id.intValue());
        PDriveFileDTO file = con.getAvailableAppIfUploaded(authToken, "Neonified_shine.apk");
        System.out.println();
        System.out.println("=============");
        System.out.println("Trying to install & launch the app");
        con.installAndLaunchApp(authToken, bookingDto, file);
        System.out.println("Installed App");
        System.out.println("=============");
        System.out.println();
        System.out.println("Starting Android Recorder Process:");
        // The channel has to be set up before fetchRecordedSteps below can return steps for this
        // booking.
        con.RecorderAPIs().setupChannel(authToken, bookingDto, RecorderApi.Mode.Recorder);
        System.out.println("=============");
        URL pageUrl = con.getDevicePageUrl(authToken, bookingDto);
        System.out.println("Device Page URL:" + pageUrl);
        System.out.println("Fetching Recorded Steps:");

        while (true)
        {

            // Any Exception from the fetch or the sleep is printed and the loop goes on. Because
            // the sleep is inside the try, a failed fetch skips the sleep and the next fetch
            // starts at once; an Error is not caught and ends the method.
            try
            {
                for (RecorderStep step : con.RecorderAPIs().fetchRecordedSteps(authToken, bookingDto))
                {
                    System.out.println(step.data_serial_no + ").   " + step.recorder_data);
                }

                Thread.sleep(1000);
            } catch (Exception ex)
            {
                System.err.println(ex.getMessage());
            }
        }
    }


    /**
     * Opens a channel in Playback mode and then sends the same click command every three seconds
     * without end, printing each reply the plugin returns.
     */
    public static void startOpKeyMobilityPlaybackTest(String apiEndpoint, String userName, String password) throws ConnectError, IOException, InterruptedException
    {
        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id.intValue());
        System.out.println(con.getDevicePageUrl(authToken, bookingDto));//Open the URL in a browser
        // The app is given as a PDriveFileDTO built from a name by getNew rather than looked up in
        // the cloud drive as in other scenarios.
        con.installAndLaunchApp(authToken, bookingDto, PDriveFileDTO.getNew("Neonfied_shine.apk"));
        con.RecorderAPIs().setupChannel(authToken, bookingDto, RecorderApi.Mode.Playback);
        int counter = 0;

        while (true)
        {
            // Incremented before the send, so the first DbMessage carries serial number 1, the
            // next 2, and so on.
            counter++;

            String jsonCommand = "{\"action\":\"_click\",\"mode\":\"native\",\"data\":\"abc\",\"type\":\"id\",\"timeout\":30}";
            con.RecorderAPIs().sendCommandToOpKeyMobilityPlugin(authToken, bookingDto, new DbMessage(counter, jsonCommand));

            // Replies are read right after each send; no exception is caught in this loop, so any
            // failure ends the method.
            for (DbMessage reply : con.RecorderAPIs().getResponseFromOpKeyMobilityPlugin(authToken, bookingDto))
            {
                System.out.println(reply.serial_number + "). " + reply.message);
            }

            Thread.sleep(3000);
        }
    }

    /**
     * Uploads an app and a zip of tests if they are missing from the cloud drive, then schedules a
     * run with scheduleCalabashExecution on all chosen devices. It prints the returned tid and
     * asks for the status once for the first device.
     */
    public static void calabashExecutionTest(String apiEndpoint, String userName, String password) throws IOException, ConnectError
    {
        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");

        java.util.List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken,"Android");
        File fileToUploadApp = new File("/home/user/git-repos/demo-projects/Automator Apps/Android/Calabash/CalabashAndroid.apk");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUploadApp.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUploadApp);
            System.out.println("AppFile uploaded in Cloud Drive");
        }

        File fileToUploadZip = new File("/home/user/git-repos/demo-projects/Automator Apps/Android/Calabash/Calabash-Android.zip");
        PDriveFileDTO uploadedZip = con.getAvailableAppIfUploaded(authToken, fileToUploadZip.getName());
        if (uploadedZip == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUploadZip.getName() + ". \nPress any key to re-upload");
            uploadedZip = con.uploadApp(authToken, fileToUploadZip);
            System.out.println("ZipFile uploaded in Cloud Drive");
        }
        System.out.println("Now run the calabash api");
       // Arguments after the devices are passed unchanged: 5, the app, the zip, a report format
       // string, a run name and a tag filter string.
       ScheduleAutomationResponse.ScheduleAutomationResult calSchedule = con.AutomationAPIs().
                scheduleCalabashExecution(authToken, selectedDevices, 5,uploadedApp,uploadedZip,"html_report","Calabash Automation","@second");
        System.out.println("Calabash api scheduled successfully");
        System.out.println("TID: " + calSchedule.tid);

        // get(0) throws IndexOutOfBoundsException if the chosen list is empty, and the schedule
        // has already been made by then.
        System.out.println("DID: " + selectedDevices.get(0).id);

        // The status string returned here is not used; waitForAutomationCompleted is the method
        // that polls until the run finishes.
        con.AutomationAPIs().getAutomationStatus(authToken, calSchedule.tid, selectedDevices.get(0).id.intValue());

    }

    /**
     * Polls getAutomationStatus until it returns "Completed", ignoring case. Note that this method
     * takes did before tid, while getAutomationStatus takes tid before did, so callers must use
     * this method's order.
     */
    public static void waitForAutomationCompleted(Connector con, String authToken, int did, int tid) throws IOException, ConnectError, InterruptedException
    {
        // Starting from an empty string makes the loop run at least once, and each round sleeps 10
        // seconds before asking. A run that takes 25 seconds therefore returns after the third
        // poll, about 30 seconds in; there is no time limit.
        String status = "";
        while (!status.equalsIgnoreCase("Completed"))
        {
            Thread.sleep(10000);
            status = con.AutomationAPIs().getAutomationStatus(authToken, tid, did);
            System.out.println(status);
        }
    }

    /**
     * Schedules a run with scheduleMonkeyExecution on the chosen devices, waits for the first
     * device's run to finish, then downloads one result file and prints it line by line.
     */
    public static void monkeyExecutionTest(String apiEndpoint, String userName, String password) throws IOException, ConnectError, InterruptedException
    {
        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");

        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken,"Fashalot_Rewards_Deals_v2.24_apkpure.com.apk");
        //Get Devices
        java.util.List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "android");

        System.out.println("Now run the monkey api");
        // The arguments after the app, 1000, 200 and a run name, are handed unchanged to
        // scheduleMonkeyExecution.
        ScheduleAutomationResponse.ScheduleAutomationResult autoSchedule = con.AutomationAPIs()
                .scheduleMonkeyExecution(authToken, selectedDevices, 5,uploadedApp,1000,200,"MonekyApi");

        System.out.println("Monkey api scheduled successfully");
        int tid = autoSchedule.tid;
        // The result file is fetched once the run is completed, for the first chosen device.
        int did = selectedDevices.get(0).id;
        // The arguments go in the order did, tid, which is the order waitForAutomationCompleted
        // expects.
        waitForAutomationCompleted(con, authToken, did, tid);


        try
        {
            System.out.println("File to be downloaded...");
            // The Monkey automation type, the tid, the did and the file name together pick the
            // result file to download.
            File downloadedFile = con.AutomationAPIs().getAutomationResultFile(AutomationApi.AutomationType.Monkey, authToken, tid, did, "dumpsy.txt");
            System.out.println(downloadedFile.getAbsolutePath());
            FileReader freader = new FileReader(downloadedFile.getAbsolutePath());
            BufferedReader br = new BufferedReader(freader);
            String s;
            // readLine returns null at end of file, which ends the loop; each line is printed
            // without its line terminator.
            while ((s = br.readLine()) != null)
            {
                System.out.println(s);
            }
            freader.close();
            return;
        }
        catch (Exception ex)
        {

            // A failure in the download or the read is printed with its stack trace, and the
            // method then returns normally instead of throwing.
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Books a device, makes sure a local file is in the cloud drive and pushes it to Swapbox. It
     * then pulls the same Swapbox path back into the cloud drive and prints both file names.
     */
    public static void androidPushPull(String endpoint, String userName, String password) throws IOException, ConnectError
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 5, selectedDevice);



        File fileToUploadApp = new File("/home/user/HolidayCalendar2017.pdf");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUploadApp.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any file by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUploadApp);
            System.out.println("File uploaded in Cloud Drive");
        }

        System.out.println("Now push the file to Swapbox");
       // pushFile returns the file's path inside Swapbox, and pullFile below uses that same string
       // to find the file.
       String appPathInSwapbox = con.SwapboxAPIs().pushFile(authToken, bookedDevice, uploadedApp);
        System.out.println("Pushed file:" + uploadedApp.file );
        System.out.println("File Path in Swapbox: " + appPathInSwapbox);
        PDriveFileDTO pDriveFile = con.SwapboxAPIs().pullFile(authToken, bookedDevice, appPathInSwapbox);
        System.out.println("pulled file:" + pDriveFile.file );
        System.out.println("File is pulled from Swapbox to Cloud drive");

    }

    /**
     * Books a device for a screenshot, downloads the captured image, then deletes the cloud copy.
     * The working directory is printed first.
     */
    public static void captureDeviceScreenshot(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException
    {
        String homeDir = System.getProperty("user.dir");
        System.out.println("user dir: "+ homeDir);

        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 2, selectedDevice);

        // The rid is unboxed to an int here; false is passed unchanged, and the returned dto gives
        // the file name and folder used below.
        CaptureDeviceScreenshotDto.CaptureDeviceScreenshotResultDto dto =   con.takeDeviceScreenshot( authToken, bookedDevice.rid.intValue(), false);
        System.out.println("Screenshot captured:" + dto.filename);
        // The download uses the dir returned with the screenshot, and the returned File is printed
        // with its absolute path.
        File downloadedFile = con.downloadFileFromCloud(authToken, dto.filename, dto.dir);
        System.out.println("File downloaded");
        System.out.println(downloadedFile.getAbsolutePath());

        // The delete names the folder as the literal "rid" rather than dto.dir.
        con.deleteFileFromCloud(authToken, dto.filename, "rid");
        System.out.println("File deleted successfully from CloudDrive");

    }

    /**
     * Books all chosen devices through bookDevicesForAppium and, for each booking in turn, pushes
     * one cloud-drive file to the device and pulls it back to a local File.
     */
    public static void pullFileFromDevice(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");
        java.util.List<MobileDevice>  selectedDevices = con.chooseMultipleDevices(authToken, "Android");
        BookingDtoDevice[] bookedDevices = con.AppiumApis().bookDevicesForAppium(authToken, selectedDevices, 5, "Appium_Session");
        PDriveFileDTO cloudDriveAppFile = con.getAvailableAppIfUploaded(authToken, "Contacts_007.vcf");
        // Walks the returned booking array in order, so each device is handled after the one
        // before it has finished both push and pull.
        for(int i=0; i<bookedDevices.length; i++)
        {
            BookingDtoDevice aDevice = bookedDevices[i];
            String filePathInDevice = con.SwapboxAPIs().pushFile(authToken, aDevice, cloudDriveAppFile);
            System.out.println("FilePath in Device: " + filePathInDevice);
            // The pull takes the path that pushFile returned for this same booking, keyed by its
            // rid.
            File pulledFile = con.SwapboxAPIs().pullFileFromDevice(authToken, aDevice.rid, filePathInDevice);
            System.out.println(pulledFile);
        }
    }

    /**
     * Books a device, fetches the list of network profiles and applies the profile at index 2,
     * then the one at index 1, then removes shaping before releasing.
     */
    public static void networkProfileTest(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 15, selectedDevice);
        //Now call the apis and rotate a few profiles

        pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile[] profileNames;
        // The list needs at least three profiles, because index 2 is read next; a shorter list
        // throws ArrayIndexOutOfBoundsException while the booking is still held.
        profileNames = con.NetworkSimulationApi().getNetworkProfiles(authToken);
        con.NetworkSimulationApi().setAtcdShape(authToken, bookedDevice, profileNames[2]);
        System.out.println("network shaped to: " + profileNames[2].name);

        con.NetworkSimulationApi().setAtcdShape(authToken, bookedDevice, profileNames[1]);
        System.out.println("network shaped to: " + profileNames[1].name);

        con.NetworkSimulationApi().unShapeAtcd(authToken, bookedDevice);
        System.out.println("network unshaped");

        con.releaseInstantAccessBooking(authToken, bookedDevice);
        System.out.println("Device released..");
    }

    /**
     * Makes no booking: the fixed rid is sent to getBatteryData every five seconds in a loop with
     * no exit. Each round prints a timestamp, device consumption and app consumption for every
     * value returned, followed by a separator line.
     */
    public static void testPerformanceGraph(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException, ParseException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println(authToken);
        int rid = 232157;

        while (true)
        {
            BatteryPerformanceVitalResponse.BatteryPerformanceVitalResponseResult batteryData = con.AppiumApis().getBatteryData(authToken, rid);

            for (BatteryVitals perfBatVital : batteryData.getBatteryPerformanceValues())
            {
                System.out.println(" " + perfBatVital.timeStamp +
                        " " + perfBatVital.deviceConsumption +
                        " " + perfBatVital.appConsumption

                );
            }

            Thread.sleep(5000);
            System.out.println("#########");
        }
    }


    /**
     * Books a device, starts the maps activity through adb and sets two fixed coordinates as the
     * device location. It resets the location on one key press and releases the device on the
     * next.
     */
    public static void setLocation(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 5, selectedDevice);
        // This executeAdbCommand form takes the rid rather than the booking object; its reply is
        // not read.
        con.executeAdbCommand(authToken, bookedDevice.rid, "adb shell am start -n com.google.android.apps.maps/com.google.android.maps.MapsActivity");
        con.setAndroidLocation(authToken, bookedDevice.rid, 12.912848,77.653102);

        System.out.println("Press any key to reset location");
        System.in.read();
        con.resetAndroidLocation(authToken, bookedDevice.rid);
        System.out.println("Press any key to release the device");
        System.in.read();
        con.releaseInstantAccessBooking(authToken, bookedDevice);
    }



    /**
     * Books a device, prints its page URL, rid and token, then installs and launches an app and
     * runs one adb property query. The device is released whether or not those steps succeed.
     */
    public static void getManualTestPerformanceData(String endpoint, String userName, String password) throws IOException, ConnectError, ParseException, InterruptedException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 10, selectedDevice);
        System.out.println("device page url: "+con.getDevicePageUrl(authToken, bookedDevice));

        System.out.println("#################" +bookedDevice.rid);
        System.out.println("authToken: "+authToken);

        File fileToUpload = new File("/home/user/Downloads/Myntra_Online_Shopping.apk");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }

        // The finally block means that a failed install, a failed adb command or an I/O error on
        // the key read still releases the booking before the exception leaves the method.
        try{
            con.installAndLaunchApp(authToken, bookedDevice, uploadedApp, true);

            int seed = 25;
            int throttle = 270;
            int verbose = 230;

            con.executeAdbCommand(authToken, bookedDevice,  "adb shell getprop | grep model");


            System.out.println("Press any key to release device and fetch performance data");
            System.in.read();

        }
        finally {
            con.releaseInstantAccessBooking(authToken, bookedDevice);
        }

    }

    /**
     * Authenticates, chooses one device and prints its name. No booking is made, so after the key
     * press the method just returns.
     */
    public static void deviceTunnel(String endpoint, String userName, String password) throws IOException, ConnectError, URISyntaxException, InterruptedException
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);

        System.out.println("authtoken "+authToken);
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "android");
        System.out.println("device full name:"+selectedDevice.full_name);
        System.out.println("press enter to release the device....");
        System.in.read();
    }

    /**
     * Copies every file under a local folder onto a booked Android device, rebuilding the same
     * subfolder layout under /mnt/sdcard. A file is skipped when the device already has one at its
     * target path.
     */
    public static void pushTestDataToAndroid(String endpoint, String userName, String password) throws IOException, ConnectError
    {
        Connector con = new Connector(endpoint);

        //Authenticate
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 15, selectedDevice);
        System.out.println(con.getDevicePageUrl(authToken, bookedDevice));

        File sourceTestDataDir = new File("/home/user/testData");
        // In commons-io listFiles, a null extension array matches every file and true searches
        // subfolders; only files are returned, not folders.
        java.util.List<File> allFiles = new ArrayList<>(FileUtils.listFiles(sourceTestDataDir, null, true));
        for(File testData: allFiles)
        {
            // The local folder prefix is replaced with /mnt/sdcard. For example, with source
            // folder D, the file D/img/a.png maps to /mnt/sdcard/img/a.png.
            String sdCardLocation = "/mnt/sdcard" + testData.getAbsolutePath().replace(sourceTestDataDir.getAbsolutePath(), "");
            System.out.println("Push to: " + sdCardLocation);
            pushTestDataToAndroid(con, authToken, bookedDevice, testData, sdCardLocation);
            // Prints progress as position over total: with 12 files, the third prints [3/12].
            // indexOf searches from the start each time, so it finds the current file by equality.
            System.out.println("[" + (allFiles.indexOf(testData)+1) + "/" + allFiles.size()+"]    #####################" );
        }
        System.out.println("Finished");
        // Reached only when every push finishes; an exception from any file leaves the booking
        // unreleased.
        con.releaseInstantAccessBooking(authToken, bookedDevice);
    }

    /**
     * Uses adb ls to check whether the target path exists. If the device reports no such file, the
     * method makes sure the file is in the cloud drive, pushes it to Swapbox, creates the parent
     * folder on the device and moves the pushed file into place; otherwise it prints the ls output
     * and skips.
     */
    private static void pushTestDataToAndroid(Connector con, String authToken, BookingDtoResult bookedDevice, File testDataFile, String sdCardLocation) throws IOException, ConnectError
    {
        //See if the file exists or not
        String fileAlreadyExists = con.executeAdbCommand(authToken, bookedDevice, "adb shell ls \"" + normalizeFileName(sdCardLocation) + "\"");
        // Only the reply text decides the branch: if the reply contains this exact message the
        // file is treated as missing, and any other reply, including a different error, counts as
        // present.
        if (fileAlreadyExists.contains("No such file or directory"))
        {

            //Upload the file if required
            PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, testDataFile.getName());
            if (uploadedApp == null)
            {
                System.out.println("  Uploading");
                // Unlike the uploads in the other scenarios, this one passes true as the third
                // argument.
                uploadedApp = con.uploadApp(authToken, testDataFile, true);
            }

            String pushedFile =  con.SwapboxAPIs().pushFile(authToken, bookedDevice, uploadedApp);
            System.out.println("  Swapbox File: " + pushedFile);

            //Create the required SdCard Directory
            String createDir = con.executeAdbCommand(authToken, bookedDevice, "adb shell mkdir -p \"" + normalizeFileName(new File(sdCardLocation).getParentFile().getAbsolutePath()) + "\"");
            // A successful mkdir prints nothing, so any non-empty reply is reported on standard
            // error; the method still goes on to the move.
            if (createDir.length() > 0)
            {
                System.err.println("   Create Dir: " + createDir);
            }


            // Both paths are wrapped in double quotes and also passed through normalizeFileName,
            // and the move runs on the device from the Swapbox path to the target path.
            String reply = con.executeAdbCommand(authToken, bookedDevice, "adb shell mv \"" + normalizeFileName(pushedFile) + "\" \"" + normalizeFileName(sdCardLocation) +"\"");
            if(reply.length() > 0)
            {
                System.err.println("   Move File: " + reply);
            }


        } else
        {
            System.out.println("Skipping: " + fileAlreadyExists);
        }
    }

    /**
     * Puts a backslash before every space and parenthesis so the device shell reads the name as
     * one word: "a b (1).txt" becomes "a\ b\ \(1\).txt". Existing backslashes and other special
     * characters are left as they are.
     */
    private static String normalizeFileName(String fileName) {

        String[] splChars = {" ","(",")"};
        // Each replace covers all occurrences. The inserted backslash is not one of the three
        // characters, so later passes never escape it again.
        for(String aSplChar:splChars)
            fileName =  fileName.replace(aSplChar, "\\" + aSplChar);
        return fileName;
    }

    /**
     * Turns the number into a string and pads it like the text form; for example, 7 with width 5
     * gives "7" followed by four spaces.
     */
    private static String formatString(int number, int width)
    {
        return formatString(number + "", width);
    }

    private static String formatString(String text, int width)
    {
        // The format becomes "%1$-Ns", where N is the width, which left-justifies the text and
        // pads it with spaces on the right. Text longer than the width is returned whole, so that
        // column is pushed right.
        return String.format("%1$-" + width + "s", text);
    }
    /**
     * Fetches the prioritized device list five times and prints each result as a table of at most
     * 10 rows.
     */
    public static void findTopPriotizedDevices(String endpoint, String userName, String apiKey) throws IOException, ConnectError
    {
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(userName, apiKey);
        System.out.println("pCloudy UserAPI Authenticated");


        for (int j = 1; j <= 5; j++) {


            PrioritizedMobileDevice[] topDevices = con.getPrioritizedDevices(authToken, 5, "android", true);
            System.out.println("=======================================================================\n" + "S/No  Priority     Device            ScreenSize       Version  ApiLevel\n" + "=======================================================================");
            // i counts from 1 for the printed serial number, so the array is read at i - 1.
            for (int i = 1; i <= topDevices.length; i++) {
                MobileDevice device = topDevices[i - 1].device;
                int priority = topDevices[i - 1].priority;
                // Math.round on a float returns an int, so a display area of 5.5 prints as 6 and
                // 5.49 prints as 5.
                System.out.println(formatString(i + ").", 6) + "   "
                        + formatString(priority, 5) + "  "
                        + formatString(device.manufacturer + " " + device.display_name, 25) + "   "
                        + formatString(Math.round(device.display_area.floatValue()), 10) + "v" + device.getVersion() + "    " + device.getApiLevel());

                // Stops after the tenth row, so a list of 14 devices prints rows 1 to 10; a
                // shorter list prints all of its rows.
                if (i == 10) break;
            }

        }

    }

    /**
     * Makes sure a local IPA is in the cloud drive, starts a resign job and polls until it reports
     * done, then fetches the resigned file's details and renames it in the cloud drive.
     */
    public static void resignIpa(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException {

        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(emailId, authKey);
        int status=100;

        System.out.println("authToken: "+authToken);
        File fileToUpload = new File("/home/user/Downloads/HotelApp.ipa");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload,false);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }

          System.out.println("calling resing.......");
          // The resign_token returned here identifies the job in the progress, download and rename
          // steps that follow.
          ResignFileResultDTO resigndto = con.ResignApis().resignInitiation(authToken,uploadedApp);

          System.out.println("calling porgress...............");
          ResignProgressStatusResultDTO progressDto;
          // Polls again right after each reply with no pause between calls. The loop ends only
          // when resign_status is exactly 100; any other value keeps it polling.
          do {
              progressDto = con.ResignApis().resignProgress(authToken,resigndto.resign_token,uploadedApp);
          }
          while(progressDto.resign_status != 100);

          System.out.println("progress done..........");
          ResignFileDownloadResultDto downloadDto = con.ResignApis().resignFileDownload(authToken,resigndto.resign_token,uploadedApp);
          System.out.println("download done................");

          System.out.println("file name:"+uploadedApp.file);

          // The rename uses the resign_file and file names from the download result, with true
          // passed unchanged.
          con.renameFile(authToken,downloadDto.resign_file,downloadDto.file,true);
    }
}
