/*
 * Runs scenarios against a remote mobile-device cloud through a Connector, one per public static
 * method. Most follow the same path: authenticate with endpoint, user and key, keep the returned
 * token, then book a device and do something with it. The work may be installing an app, running
 * adb commands, moving files through Cloud Drive and Swapbox, or scheduling automation. Most
 * device scenarios end by releasing the booking. The token goes into every later call, and the
 * booking result (or its rid) names the device, so booking must come before device calls and
 * release must come last. Many scenarios pause on System.in so a person can act on the device page
 * between steps. A few private helpers search a page-source element tree, escape device shell
 * paths and pad table columns.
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
 * Has no fields, so scenarios share no state: each builds its own Connector and token, and nothing
 * carries over between calls.
 */
public class Main {
    /**
     * Any argument count other than exactly three, including none, keeps the defaults assigned
     * below. Declaring Exception lets any failure in the chosen scenario end the process with a
     * stack trace.
     */
    public static void main(String[] args) throws Exception{

        String endpoint = null;
        String userName = null;
        String apiKey = null;

        endpoint= "https://test.pcloudy.com/";
        userName = "tester@company.example";
        apiKey = "<API_KEY>";

        // Three arguments take the place of the endpoint, user and key above.
        if (args.length == 3) {
            endpoint = args[0];
            userName = args[1];
            apiKey = args[2];
        }

        // Only this scenario runs from main. Every other public method in the class is reached
        // only by calling it from here or from other code.
        getScreenDetails(endpoint, userName, apiKey);

    }

    /**
     * Authenticates, books an Android device with a duration value of 4, asks for its screen
     * details and prints them. Errors before the booking exists propagate straight out, so there
     * is nothing to release in that case.
     */
    public static void getScreenDetails(String endpoint, String userName, String apiKey) throws IOException, ConnectError
    {
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, apiKey);

        // The result is used without a null check here, unlike in startRecorderProcess.
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");

        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 4, selectedDevice);

        // The rid printed here is the id the screen-details call below receives, instead of the
        // whole booking object.
        System.out.println("Device Booked: " + bookedDevice.rid);

        try {
            // Unlike most calls in this class, this one takes the raw rid rather than the
            // BookingDtoResult.
            String pageDetails = con.getScreenDetails(authToken, bookedDevice.rid, "provide-secret-opkey-client-id");
            System.out.println("PageDetails: " + pageDetails);
        }
        catch (Exception ex){
            // Only the message is printed and the exception is swallowed, so a failed lookup still
            // reaches the finally block and the method returns normally.
            System.err.println(ex.getMessage());
        }
        finally {
            // we are done with the device. let's release it
            System.out.println("Releasing the device.");
            // Sits in finally so the device is released whether the lookup succeeded or threw. If
            // the release itself throws, that exception is what leaves the method.
            con.releaseInstantAccessBooking(authToken, bookedDevice);
            System.out.println("Device Released.");
        }
    }

    /**
     * Removes one Cloud Drive entry by name. The last argument is the folder, the same role that
     * dto.dir plays in captureDeviceScreenshot, and "data" is the folder PurgeOlderFiles also
     * clears.
     */
    public static void deleteFile(String endpoint, String userName, String apiKey) throws IOException, ConnectError
    {
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, apiKey);

        con.deleteFileFromCloud(authToken, "37907716-d5fc-46ff-b095-a7f496106191.apk", "data");

        System.out.println("file deleted..");
    }

    /**
     * Prints the user's enabled plans, books an Android device, prints its device page URL and
     * waits for a key. It then sends two adb "input text" commands so their outputs can be
     * compared, waits again and releases. There is no finally, so release runs only if every
     * earlier step returns normally.
     */
    public static void connectionTest(String endpoint, String userName, String apiKey) throws IOException, ConnectError {
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, apiKey);

        UserDetailResult res = con.getUserDetails(authToken);

        System.out.println(res.PlansEnabled);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"Android");

        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 4, selectedDevice);

        System.out.println(con.getDevicePageUrl(authToken, bookedDevice));

        System.out.println("Press any key when the app is installed and launched");
        // System.in.read returns after a single byte. On a line-buffered console, anything typed
        // before Enter beyond the first byte stays unread, so the next read below can return at
        // once without waiting.
        System.in.read();

        // Executing Adb Commands
        String output = con.executeAdbCommand(authToken, bookedDevice, "adb shell input text \"Sample\"");
        // The first command types the text as is. The second, after Java unescaping, sends
        // S\a\m\p\l\e, so each letter reaches the device shell preceded by a backslash.
        System.out.println("Tester Solved: " + output);

        output = con.executeAdbCommand(authToken, bookedDevice, "adb shell input text \"S\\a\\m\\p\\l\\e\"");
        System.out.println("Sample Bug: " + output);

        System.in.read();

        // we are done with the device. let's release it
        con.releaseInstantAccessBooking(authToken, bookedDevice);
    }

    /**
     * Releases an Appium session by a rid the caller supplies; nothing is booked here. The
     * duration uses integer division, so 2500 ms prints as 2 seconds and anything under 1000 ms
     * prints as 0.
     */
    public static void releaseAppiumDevice(String apiEndpoint, String emailId, String authKey, int rid) throws Exception {
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(emailId, authKey);


        System.out.println("Press any key to release Device");
        System.in.read();

        System.out.print("Releasing... ");
        long currentTime = System.currentTimeMillis();
        con.AppiumApis().releaseSession(authToken, rid);
        System.out.println ("Released in " + ((System.currentTimeMillis() - currentTime)/1000) + " seconds");
    }

    /**
     * Fetches the effective feature set for the token and prints one count field from it.
     */
    public static void getEffectiveUser(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError{
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(emailId, authKey);
        EffectiveUserFeatureSetDto dto = con.getEffectiveUserFeatureSet(authToken);
        System.out.println("resonse: " + dto.Certifaya_Session_Count);
    }

    /**
     * Books an iOS device, opens a Playback channel, and then loops with no exit. Each pass sends
     * a numbered text message and prints any replies. There is no pause between passes and no
     * release, so the method ends only when a call throws and that exception propagates.
     */
    public static void sendMessageToIosDevice(String apiEndpoint, String emailId, String authKey) throws Exception {
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(emailId, authKey);

        UserDetailResult res = con.getUserDetails(authToken);

        System.out.println(res.PlansEnabled);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"iOS");

        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 4, selectedDevice);

        // The channel is set up before the first send, the same order every playback and recorder
        // scenario in this class uses.
        con.RecorderPlaybackAPIs().setupChannel(authToken, bookedDevice, RecorderPlaybackApi.Mode.Playback, Platform.ios);

        int counter = 0;
        while(true) {
            counter++;
            // The counter starts at 1 on the first pass, so messages read "Hello- 1", "Hello- 2"
            // and so on, and the same number goes into the DbMessage serial.
            String data = "Hello- " + counter;
            con.RecorderPlaybackAPIs().sendCommandToOpKeyMobilityPlugin(authToken, bookedDevice, new DbMessage(counter, data));
            // Polls once per pass. An empty reply array prints nothing and the loop moves straight
            // on to the next message, so a reply may show up a few passes after the message it
            // answers.
            for (DbMessage reply : con.RecorderPlaybackAPIs().getResponseFromOpKeyMobilityPlugin(authToken, bookedDevice)) {
                System.out.println("### << Received Reply: '" + reply.serial_number + " - " + reply.message + "'");
            }
        }

    }

    /**
     * Deletes every file getAvailableApps lists from the "data" folder, then one more fixed name.
     * The question mark line is only printed; no answer is read, so nothing is kept.
     */
    public static void PurgeOlderFiles(String endpoint, String emailId, String apiKey) throws IOException, ConnectError{
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(emailId, apiKey);

        for (PDriveFileDTO aFile: con.getAvailableApps(authToken)) {
            System.out.println("Delete " + aFile.file + " of " + aFile.size_KB + "KB, uploaded on " + aFile.UploadedOn_UTC() + "?");
            con.deleteFileFromCloud(authToken, aFile.file, "data");
        }

        con.deleteFileFromCloud(authToken, "AppiumNative-S7-Edge", "data");
    }

    /**
     * Registers four manufacturer, model and version triples with the finder, passes it the device
     * list from getDevices, and prints the full name of each device it returns.
     */
    public static void findRequiredDevices(String endpoint, String emailId, String apiKey) throws Exception {
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(emailId, apiKey);

        MobileDeviceFinder finder = new MobileDeviceFinder();

        finder.addRequiredDevice("Samsung", "GalaxyGrandPrime", "5.0.2");
        finder.addRequiredDevice("Samsung", "GalaxyA5", "6.0.1");
        finder.addRequiredDevice("Samsung", "GalaxyS5", "6.0.1");
        finder.addRequiredDevice("Samsung", "GalaxyOn7Pro", "6.0.1");
        List<MobileDevice> requiredDevices = finder.find(con.getDevices(authToken, 5, "android", true));

        for (MobileDevice aDevice: requiredDevices) {
            System.out.println("Found Device: " + aDevice.full_name);
        }
    }

    /**
     * Lets the user choose several Android devices, then has CodeHelper produce connection code
     * text for them and prints it. new URL throws MalformedURLException when the endpoint string
     * is not a valid URL.
     */
    public static void createAppiumCode(String endpoint, String emailId, String apiKey) throws MalformedURLException, IOException, ConnectError {
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(emailId, apiKey);
        List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "android");
        CodeHelper helper = new CodeHelper();
        String code = helper.getConnectionCodeForAndroidNative(new URL(endpoint), emailId, apiKey, 300, selectedDevices);
        System.out.println(code);
    }

    /**
     * Needs no token: lists every cloud from getAllClouds and prints each entry's country with its
     * url.
     */
    public static void getCloudURL(String endpoint, String userName, String apiKey) throws IOException
    {
        Connector con = new Connector(endpoint);
        getCloudNames.getCloudNamesResult[] countryNames = con.getAllClouds();
        for(getCloudNames.getCloudNamesResult countryname : countryNames)
            System.out.println(countryname.country + " == " + countryname.url);

    }
    /**
     * Uses a fixed endpoint, account and local file. It uploads the file, waits for a key, then
     * looks the file up in Cloud Drive by name and uploads it a second time if the lookup finds
     * nothing.
     */
    public static void uploadAppTest() throws IOException, ConnectError{
        Connector con = new Connector("https://ind-cloud.pcloudy.com");
        String authToken = con.authenticateUser("tester@partner.example", "<API_KEY>");

        File fileToUpload = new File("/home/tester/Instrumented_Voxox_v1.2.9 Beta (4046)_apkpure.com.apk");
        con.uploadApp(authToken, fileToUpload);

        System.out.println("App uploaded. Press any key to find it in CloudDrive");
        System.in.read();

        // check if the app exists in Cloud Drive
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());

        if(uploadedApp == null) {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }

    }

    /**
     * Makes sure the app is in Cloud Drive, then handles the chosen devices one after another.
     * Each booking is installed into, shown and released before the next device is booked, so at
     * most one of them is held at a time.
     */
    public static void installAndLaunchTest(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException{
        Connector con = new Connector(apiEndpoint);

        //Authenticate
        String authToken = con.authenticateUser(emailId, authKey);

        //Upload app
        File fileToUploadApp = new File("/home/radmin/Downloads/com.ba.mobile.apk");
        // Reuses the Cloud Drive copy when a file of the same name exists, so repeated runs upload
        // only on the first run. The same check-then-upload pattern recurs in several scenarios
        // below.
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUploadApp.getName());
        if (uploadedApp == null)
        {
            System.out.println("Unable to find any app by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUploadApp);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }

        //Choose Device
        List<MobileDevice> devices = con.chooseMultipleDevices(authToken, "android");

        //Book Device
        for (MobileDevice device : devices) {
            // Each device is booked with a duration value of 2, and the booking is printed before
            // the app is installed.
            BookingDtoResult bookedDevice = con.bookDevice(authToken, 2, device);
            System.out.println("booking rid:" + bookedDevice.rid);
            System.out.println("enter to release the device.");
            System.in.read();
            // The returned packageName identifies the launched app. startOpKeyMobilityPlaybackTest
            // passes the same field to startPerformanceData.
            InstallAndLaunchDto.InstallAndLaunchResultDto result = con.installAndLaunchApp(authToken, bookedDevice, uploadedApp, true);
            System.out.println(result.packageName);

            URL url = con.getDevicePageUrl(authToken, bookedDevice);
            System.out.println(url);

            System.out.println("Press any key to release Device");
            System.in.read();

            System.out.print("Releasing - ");
            // Times only the release call, in whole seconds by integer division.
            long currentTime = System.currentTimeMillis();
            con.releaseInstantAccessBooking(authToken, bookedDevice);
            System.out.println("Released in " + ((System.currentTimeMillis() - currentTime) / 1000) + " seconds");
        }
    }

    /**
     * Books an Android device with a duration value of 30, prints its device page URL, starts an
     * adb bridge for it and prints the bridge string. It then waits for a key, releases the device
     * and revokes the token.
     */
    public static void startAdbBridge(String endpoint, String userName, String authKey) throws IOException, ConnectError, InterruptedException, URISyntaxException {
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(userName, authKey);
        System.out.println("AuthToken: " + authToken);

        MobileDevice choosenDevice = con.chooseSingleDevice(authToken, "android");

        BookingDtoResult deviceBookingDto = con.bookDevice(authToken, 30, choosenDevice);

        URL url = con.getDevicePageUrl(authToken, deviceBookingDto);

        System.out.println(url);
        // Nothing waits here. startAdbBridge is called right after the URL is printed, without any
        // pause for the browser step the message describes.
        System.out.println("######################### Open the above URL in a browser to create a session object in node");

        // Unlike most calls, this one takes the user name as well as the token and the booking.
        String adbBridgUrl = con.startAdbBridge(userName, authToken, deviceBookingDto);

        System.out.println("AdbBridge: " + adbBridgUrl);

        System.out.println("Press any key to release the device...");
        System.in.read();

        con.releaseInstantAccessBooking(authToken, deviceBookingDto);

        System.out.println("Released");

        // now revoke the auth token
        con.revokeTokenPrivileges(authToken);
    }

    /**
     * Builds a report offline with no connection, writes it to JSON, reads it back and renders the
     * deserialized copy to HTML, so the HTML shows what survived the JSON round trip.
     */
    public static void reportTest() throws IOException, ConnectError, InterruptedException {
        SingleRunReport report = new SingleRunReport();

        report.Header = "Test";
        report.beginTestcase("TestCase # 1");
        // The bound is inclusive, so this case gets 11 steps, 0 through 10, with the short comment
        // added right after step 5. The long comment follows step 10.
        for (int i = 0; i <= 10; i++) {
            report.addStep("Action-" + i, "Parameters-" + i, "Output-" + i, ExecutionResult.Pass);
            if (i == 5) {
                report.addComment("This is a good Comment");
            }
        }
        report.addComment("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.");

        report.beginTestcase("TestCase # 2");
        // Gets 19 steps, 0 through 18, with a comment right after step 8.
        for (int i = 0; i <= 18; i++) {
            report.addStep("Action-" + i, "Parameters- " + i, "Output-" + i, ExecutionResult.Pass);
            if (i == 8) {
                report.addComment("This is a good Comment");
            }
        }

        report.beginTestcase("TestCase # 3");
        // Gets 9 steps, 0 through 8, each using the overload with an extra image URL argument and
        // marked NotExecuted, with a comment after step 2.
        for (int i = 0; i <= 8; i++) {
            report.addStep("Action-" + i, "Parameters-" + i, "Output-" + i, "https://device.pcloudy.com/images/login_images/mylogo.png", ExecutionResult.NotExecuted);
            if (i == 2) {
                report.addComment("Th asdfasdf weris iasdf s a g sdfaood Commeet errg d nt");
            }
        }

        // Both files are relative paths, so they land in the process working directory and are
        // overwritten on each run.
        File jSonFile = new File("./singleRun.json");
        report.serializeToJson(jSonFile);

        SingleRunReport deserializedReport = SingleRunReport.deserializeFromJson(jSonFile);

        HtmlFilePrinter printer = new HtmlFilePrinter(new File("./Report.html"));
        printer.printSingleRunReport(deserializedReport, false);

        System.out.println("Done");
    }

    /**
     * Books an Android device by its id, installs and launches a fixed Cloud Drive app, opens a
     * Recorder channel and prints the device page URL. It then prints recorded steps once a
     * second. A device the user acts on through that page should produce the steps fetched here.
     */
    public static void startRecorderProcess(String apiEndpoint, String userName, String apiKey) throws IOException, ConnectError, InterruptedException {
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, apiKey);

        // getting devices based on criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"android");
        // chooseSingleDevice can yield null when nothing matches. This turns that into a
        // ConnectError before any booking exists.
        if(selectedDevice == null) {
            throw new ConnectError("No matching device found.");
        }

        // Booking the device in instant access
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id);

        // install & Launch the app
        PDriveFileDTO file = con.getAvailableAppIfUploaded(authToken, "Neonified_shine.apk");
        System.out.println();
        System.out.println("=============");
        System.out.println("Trying to install & launch the app");
        con.installAndLaunchApp(authToken, bookingDto, file);
        System.out.println("Installed App");
        System.out.println("=============");
        System.out.println();

        System.out.println("Starting Android Recorder Process:");
        // Recorder mode here, where the OpKey scenarios use Playback. The channel has to exist
        // before fetchRecordedSteps is polled.
        con.RecorderPlaybackAPIs().setupChannel(authToken, bookingDto, RecorderPlaybackApi.Mode.Recorder, Platform.android);
        System.out.println("=============");

        URL pageUrl =con.getDevicePageUrl(authToken, bookingDto);

        System.out.println("Device Page URL:" + pageUrl);

        System.out.println("Fetching Recorded Steps:");
        // The loop has no exit, so this method never reaches a release of the booking.
        while(true) {
            try {
                for (RecorderStep step : con.RecorderPlaybackAPIs().fetchRecordedSteps(authToken, bookingDto)) {
                    System.out.println(step.data_serial_no + ").   " + step.recorder_data);
                }
                // The sleep is inside the try. When the fetch throws, the sleep is skipped and the
                // next attempt starts at once, with no one-second gap between failures.
                Thread.sleep(1000);
            }
            catch(Exception ex) {
                // Errors are printed and polling continues, so one failed fetch does not end
                // recording.
                System.err.println(ex.getMessage());
            }
        }
    }

    /**
     * Books a device, installs and launches a fixed app, starts performance capture for the
     * launched package and opens a Playback channel. Then each Enter sends the same JSON command
     * and waits for replies. Typing x, in either case, releases the device and ends the method.
     */
    public static void startOpKeyMobilityPlaybackTest(String apiEndpoint, String userName, String password) throws ConnectError, IOException, InterruptedException {
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);


        // getting devices based on criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"android");

        // Booking the device in instant access
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id);


        System.out.println(con.getDevicePageUrl(authToken, bookingDto));

        // install & Launch the app
        InstallAndLaunchDto.InstallAndLaunchResultDto installOutput = con.installAndLaunchApp(authToken, bookingDto,
                PDriveFileDTO.getNew("sarkari.apk"));
        // The five-second pause comes after the launch and before performance capture starts on
        // the returned package.
        Thread.sleep(5000);
        con.startPerformanceData(authToken, bookingDto.rid, installOutput.packageName);

        con.RecorderPlaybackAPIs().setupChannel(authToken, bookingDto, RecorderPlaybackApi.Mode.Playback, Platform.android);

        String pattern = "HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.format(new Date());

        // The same command text is sent on every round; only the counter in the DbMessage changes.
        final String jsonCommand = "{\"tagname\":\"*\",\"accessortype\":\"id\",\"functionresulttype\":\"STRING\",\"datavalue\":\"\",\"functionname\":\"findElements\",\"functiontype\":\"DRIVER\",\"accessorvalue\":\"in.mygov.mobile:id/hinditext{0}\"}";

        int counter = 0;

        Scanner keyboard = new Scanner(System.in);

        while(true) {
            System.out.println("Press a key to send new command, x to exit");
            final String line = keyboard.nextLine();

            // equalsIgnoreCase makes "X" exit too. Any other line, including an empty one, sends a
            // command.
            if (line.equalsIgnoreCase("x")) {
                // we are done with the device. let's release it
                con.releaseInstantAccessBooking(authToken, bookingDto);

                // Closing the Scanner also closes System.in, its source, so standard input cannot
                // be read again after this point.
                keyboard.close();
                break;
            }
            else {
                counter++;
                long start = System.currentTimeMillis();
                System.out.println("--------------------------------------------------------------------");
                System.out.println(simpleDateFormat.format(new Date()) + " ### >> Sending Command: (" + counter + ")." + jsonCommand);

                // sending command
                con.RecorderPlaybackAPIs().sendCommandToOpKeyMobilityPlugin(authToken, bookingDto, new DbMessage(counter, jsonCommand));

                System.out.println("  Sent in: " + (System.currentTimeMillis() - start));
                // start is reset once sending finishes, so the "Recv in" figures measure only the
                // wait for replies, in milliseconds.
                start = System.currentTimeMillis();

                // wait for response
                DbMessage[] replies;
                // Polls with no pause until a batch holds at least one reply. Every reply in that
                // batch prints the same elapsed time since the send finished.
                do {
                    replies = con.RecorderPlaybackAPIs().getResponseFromOpKeyMobilityPlugin(authToken, bookingDto);
                    for (DbMessage reply : replies) {
                        System.out.println(simpleDateFormat.format(new Date()) + " ### << Received Reply: (" + reply.serial_number + "). " + reply.message);
                        System.out.println(" Recv in: " + (System.currentTimeMillis() - start));
                    }
                } while (replies.length <= 0);
            }
        }
    }

    /**
     * Books a device, installs a fixed app, opens a Recorder channel and then, once a second,
     * prints recorded steps and reads the remaining booking time. The person running it is asked
     * once to extend the session; the device is released when the remaining time later falls below
     * a lower limit.
     */
    public static void SAS_25058(String apiEndpoint, String userName, String password) throws IOException, ConnectError, InterruptedException {
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);


        // getting devices based on criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"android");

        // Booking the device in instant access
        BookingDtoResult bookingDto = con.bookDevice(authToken, 10, selectedDevice.id);


        System.out.println(con.getDevicePageUrl(authToken, bookingDto));

        // install & Launch the app
        con.installAndLaunchApp(authToken, bookingDto, PDriveFileDTO.getNew("sarkari.apk"));
        Thread.sleep(5000);
        con.RecorderPlaybackAPIs().setupChannel(authToken, bookingDto, RecorderPlaybackApi.Mode.Recorder, Platform.android);

        // sessionExtended only records that the extension prompt has been shown. The code never
        // checks whether the person actually extended the session.
        int remainingTime = 0;
        boolean sessionExtended = false;
        while(true) {
            RecorderStep[] steps = con.RecorderPlaybackAPIs().fetchRecordedSteps(authToken, bookingDto);
            for (RecorderStep stp : steps) {
                System.out.println("  " + stp.recorder_data);
            }
            remainingTime = con.AutomationAPIs().getRemainingDurationInSeconds(authToken, bookingDto);

            // 9 * 60 is 540 seconds. With 530 seconds left, the prompt prints once and the flag is
            // set; later passes skip this branch even while the time stays below 540.
            if (remainingTime < 9 * 60 && !sessionExtended) {
                System.out.println("RemainingTime : " + remainingTime + " seconds. Extend device session manually");
                sessionExtended = true;
            }

            // 7 * 60 is 420 seconds and needs the flag. If the first reading is already 400, the
            // prompt and the release happen in the same pass. If the session is extended to 900,
            // polling continues until the time drops below 420 again.
            if (remainingTime < 7 * 60 && sessionExtended) {
                // we are done with the device. let's release it
                System.out.println("RemainingTime : " + remainingTime + " seconds. Releasing device");
                con.releaseInstantAccessBooking(authToken, bookingDto);
                break;
            }

            Thread.sleep(1000);
        }
    }

    /**
     * Makes sure the app and the test zip are both in Cloud Drive, then schedules a Calabash run
     * on the chosen devices and prints the returned tid and the first device's id.
     */
    public static void calabashExecutionTest(String apiEndpoint, String userName, String password) throws IOException, ConnectError{
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "Android");

        // automation app file
        File fileToUploadApp = new File("/home/tester/git-repos/pCloudy-demo-projects/Automator Apps/Android/Calabash/CalabashAndroid.apk");
        // check if the app exists in Cloud Drive
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUploadApp.getName());
        if(uploadedApp == null) {
            System.out.println("Unable to find any app by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUploadApp);
            System.out.println("AppFile uploaded in Cloud Drive");
        }

        // test file
        File fileToUploadZip = new File("/home/tester/git-repos/pCloudy-demo-projects/Automator Apps/Android/Calabash/Calabash-Android.zip");
        // check if the file exists in Cloud Drive
        PDriveFileDTO uploadedZip = con.getAvailableAppIfUploaded(authToken, fileToUploadZip.getName());
        if(uploadedZip == null) {
            System.out.println("Unable to find any app by name: " + fileToUploadZip.getName() + ". \nPress any key to re-upload");
            uploadedZip = con.uploadApp(authToken, fileToUploadZip);
            System.out.println("ZipFile uploaded in Cloud Drive");
        }

        System.out.println("Now run the calabash api");
        // Takes the device list, a duration value of 5, the app, the test zip, a report format
        // string, a run name and a final filter string.
        ScheduleAutomationResponse.ScheduleAutomationResult calSchedule = con.AutomationAPIs().scheduleCalabashExecution(authToken, selectedDevices, 5,
                                                                                uploadedApp, uploadedZip, "html_report",
                                                                                "Calabash Automation", "@second");
        System.out.println("Calabash api scheduled successfully");
        System.out.println("TID: " + calSchedule.tid);
        // get(0) throws IndexOutOfBoundsException if no device was chosen, after the run has
        // already been scheduled.
        System.out.println("DID: " + selectedDevices.get(0).id);
    }

    /**
     * Authenticates and prints the Espresso report URL for a fixed numeric id; nothing is
     * scheduled here.
     */
    public static void espressoExecutionTest(String apiEndpoint, String userName, String password) throws Exception{
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");

        AutomationReport.AutomationReportURL url = con.AutomationAPIs().getEspressoReportURL(authToken, 529);

        System.out.println(url.url);

    }

    /**
     * Polls the status every 10 seconds, sleeping before each check, so even an already finished
     * run takes at least 10 seconds. Only "Completed", in any case, ends the loop; every other
     * status, failures included, keeps it waiting. A null status would throw NullPointerException
     * on the next check.
     */
    public static void waitForAutomationCompleted(Connector con, String authToken, List<MobileDevice> devices, int tid) throws IOException, ConnectError, InterruptedException {
        String status = "";
        while (!status.equalsIgnoreCase("Completed")) {

            Thread.sleep(10000);
            status = con.AutomationAPIs().getAutomationStatus(authToken, tid, devices);
            System.out.println(status);
        }
    }

    /**
     * Schedules a Monkey run on the chosen devices with a fixed app and two fixed numbers. It
     * blocks until the run completes, then downloads the named result file for the first device
     * and prints it line by line.
     */
    public static void monkeyExecutionTest(String apiEndpoint, String userName, String password) throws IOException, ConnectError, InterruptedException{
        Connector con = new Connector(apiEndpoint);

        String authToken = con.authenticateUser(userName, password);
        System.out.println("pCloudy UserAPI Authenticated");

        // automation app file
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, "Fashalot_Rewards_Deals_v2.24_apkpure.com.apk");

        // choosing the device that matches criteria
        List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "android");

        System.out.println("Now run the monkey api");
        // The app lookup result goes in without a null check, so a missing Cloud Drive file
        // reaches the scheduler as null.
        ScheduleAutomationResponse.ScheduleAutomationResult autoSchedule = con.AutomationAPIs().scheduleMonkeyExecution(authToken, selectedDevices, 5, uploadedApp,
                                                                                1000, 200,
                                                                                "MonekyApi");
        System.out.println("Monkey api scheduled successfully");

        int tid = autoSchedule.tid;
        // The result file is fetched once the run is completed, for the first chosen device.
        waitForAutomationCompleted(con, authToken, selectedDevices, tid);
        // Only the first chosen device's result is fetched, even when several devices ran.
        int did = selectedDevices.get(0).id;

        try {
            System.out.println("File to be downloaded...");
            // The AutomationType argument selects which kind of run the result file is fetched
            // for. The file comes back as a local File whose path is printed.
            File downloadedFile = con.AutomationAPIs().getAutomationResultFile(AutomationApi.AutomationType.Monkey, authToken, tid, did, "dumpsy.txt");
            System.out.println(downloadedFile.getAbsolutePath());

            FileReader freader=new FileReader(downloadedFile.getAbsolutePath());

            BufferedReader br=new BufferedReader(freader);

            String s;
            while((s=br.readLine())!=null){

                System.out.println(s);
            }
            freader.close();
        }
        catch (Exception ex){
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Books an Android device and makes sure a local file is in Cloud Drive. It pushes that file
     * to the device's Swapbox, which returns the path there, then pulls that path back, which
     * yields a new Cloud Drive entry. Nothing here releases the booking.
     */
    public static void androidPushPull(String endpoint, String userName, String password) throws IOException, ConnectError
    {
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 5, selectedDevice);

        File fileToUploadApp = new File("/home/radmin/HolidayCalendar2017.pdf");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUploadApp.getName());
        if(uploadedApp == null) {
            System.out.println("Unable to find any file by name: " + fileToUploadApp.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUploadApp);
            System.out.println("File uploaded in Cloud Drive");
        }

        System.out.println("Now push the file to Swapbox");
        String appPathInSwapbox = con.SwapboxAPIs().pushFile(authToken, bookedDevice, uploadedApp);
        System.out.println("Pushed file:" + uploadedApp.file);
        System.out.println("File Path in Swapbox: " + appPathInSwapbox);
        PDriveFileDTO pDriveFile = con.SwapboxAPIs().pullFile(authToken,bookedDevice,appPathInSwapbox);
        System.out.println("pulled file:" + pDriveFile.file);
        System.out.println("File is pulled from Swapbox to Cloud drive");
    }

    /**
     * Books an Android device and takes a screenshot, which is saved in Cloud Drive under the
     * returned filename and dir. It downloads that file locally and then deletes it from Cloud
     * Drive. The download has to come first, since the delete removes the only cloud copy.
     */
    public static void captureDeviceScreenshot(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException{
        // user.dir is the working directory, printed for reference next to the downloaded file's
        // absolute path below.
        String userDir = System.getProperty("user.dir");

        System.out.println("user dir: "+userDir);
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"Android");

        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 2, selectedDevice);

        // The false flag is passed as is. The returned dto supplies both the filename and the
        // folder that the download and delete calls need.
        CaptureDeviceScreenshotDto.CaptureDeviceScreenshotResultDto dto = con.takeDeviceScreenshot(authToken, bookedDevice.rid,
                                                                     false);

        System.out.println("Screenshot captured:" + dto.filename);

        File downloadedFile  = con.downloadFileFromCloud(authToken, dto.filename, dto.dir);

        System.out.println("File downloaded");
        System.out.println(downloadedFile.getAbsolutePath());

        // delete the screenshot from Cloud Drive
        con.deleteFileFromCloud(authToken, dto.filename, dto.dir);

        System.out.println("File deleted successfully from CloudDrive");
    }

    /*
    * Unit test to check Pull functionality for Android
    */
    public static void pullFileFromDevice(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException{
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        // Devices are booked through the Appium API under a session name, so this yields
        // BookingDtoDevice entries rather than BookingDtoResult.
        List<MobileDevice> selectedDevices = con.chooseMultipleDevices(authToken, "Android");

        // Booking the devices for Appium
        BookingDtoDevice[] bookedDevices = con.AppiumApis().bookDevicesForAppium(authToken, selectedDevices, 5, "Appium_Session");

        // One Cloud Drive file is looked up once and pushed to every booked device.
        PDriveFileDTO cloudDriveAppFile = con.getAvailableAppIfUploaded(authToken, "Contacts_007.vcf");

        for (int i = 0; i < bookedDevices.length; i++) {
            BookingDtoDevice aDevice = bookedDevices[i];

            // Each device gets the file pushed, and the path returned on the device is immediately
            // pulled back to a local File using that booking's rid.
            String filePathInDevice = con.SwapboxAPIs().pushFile(authToken, aDevice, cloudDriveAppFile);
            System.out.println("FilePath in Device: " + filePathInDevice);

            File pulledFile = con.SwapboxAPIs().pullFileFromDevice(authToken, aDevice.rid, filePathInDevice);
            System.out.println(pulledFile);
        }
    }

    /**
     * Books an Android device and reads the available network profiles. It shapes the network with
     * the third profile, then the second, removes shaping and releases the device. The array needs
     * at least three profiles, or indexing throws before any shaping happens.
     */
    public static void networkProfileTest(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException{
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");

        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 15, selectedDevice);

        // get netowork profile
        pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile[] profileNames = con.NetworkSimulationApi().getNetworkProfiles(authToken);

        // set android device network profile
        con.NetworkSimulationApi().setAtcdShape(authToken, bookedDevice, profileNames[2]);
        // Each setAtcdShape replaces the previous shape; only the most recent one stays active
        // until unShapeAtcd is called.
        System.out.println("network shaped to: " + profileNames[2].name);
        con.NetworkSimulationApi().setAtcdShape(authToken, bookedDevice, profileNames[1]);
        System.out.println("network shaped to: " + profileNames[1].name);

        // unshape the network profile for android device
        con.NetworkSimulationApi().unShapeAtcd(authToken, bookedDevice);
        System.out.println("network unshaped");
        con.releaseInstantAccessBooking(authToken, bookedDevice);
        System.out.println("Device released..");
    }

    /**
     * Prints battery readings every five seconds, with no end, for a fixed rid rather than a
     * booking made here. Each row shows the timestamp, device consumption and app consumption.
     */
    public static void testPerformanceGraph(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException, ParseException{
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println(authToken);

        int rid = 232157;

        while(true){
            BatteryPerformanceVitalResponse.BatteryPerformanceVitalResponseResult batteryData = con.AppiumApis().getBatteryData(authToken, rid);

            for (BatteryVitals perfBatVital : batteryData.getBatteryPerformanceValues()) {
                System.out.println(" " + perfBatVital.timeStamp + " " + perfBatVital.deviceConsumption + " " + perfBatVital.appConsumption);
            }
            Thread.sleep(5000);
            System.out.println("#########");
        }

    }

    /**
     * Books an Android device and opens the Maps activity by adb. It sets a fixed latitude and
     * longitude, waits for a key, resets the location, waits again and releases.
     */
    public static void setLocation(String endpoint, String userName, String password) throws IOException, ConnectError, InterruptedException
    {
        //Creating Connector Object
        Connector con = new Connector(endpoint);

        String authToken = con.authenticateUser(userName, password);

        //selecting device
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken, "Android");

        BookingDtoResult bookedDevice = con.bookDevice(authToken, 5, selectedDevice);

        // Uses the executeAdbCommand overload that takes the rid instead of the booking.
        con.executeAdbCommand(authToken, bookedDevice.rid, "adb shell am start -n com.google.android.apps.maps/com.google.android.maps.MapsActivity");

        //setting location
        con.setAndroidLocation(authToken,bookedDevice.rid, 12.912848, 77.653102);

        //resetting location
        System.out.println("Press any key to reset location");
        System.in.read();
        con.resetAndroidLocation(authToken,bookedDevice.rid);

        //release device
        System.out.println("Press any key to release the device");
        System.in.read();
        con.releaseInstantAccessBooking(authToken, bookedDevice);
    }

    /**
     * Books an Android device, prints its page URL, rid and token, and makes sure an app is in
     * Cloud Drive. It installs and launches the app, runs an adb property query, waits for a key
     * and releases the device.
     */
    public static void getManualTestPerformanceData(String endpoint, String userName, String password) throws IOException, ConnectError, ParseException, InterruptedException {
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"Android");

        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 10, selectedDevice);
        System.out.println("device page url: "+con.getDevicePageUrl(authToken,bookedDevice));
        System.out.println("#################"+bookedDevice.rid);
        System.out.println("authToken: "+authToken);

        // get the app to deploy from local file system
        File fileToUpload = new File("/home/radmin/Downloads/Myntra_Online_Shopping.apk");

        // check if the app exists in Cloud Drive
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());

        if(uploadedApp == null) {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }

        // deploy the app in the device
        try {
            con.installAndLaunchApp(authToken, bookedDevice, uploadedApp,true);
            int seed = 25;
            int throttle = 270;
            int verbose = 230;
            con.executeAdbCommand(authToken,bookedDevice, "adb shell getprop | grep model");
            System.out.println("Press any key to release device and fetch performance data");
            System.in.read();
        }
        finally {
            con.releaseInstantAccessBooking(authToken, bookedDevice);
        }
    }

    /**
     * Books an Android device, starts an adb bridge and prints it, then waits for Enter and
     * releases. Unlike startAdbBridge, the token is not revoked afterwards.
     */
    public static void deviceTunnel(String endpoint,String userName, String password) throws IOException,ConnectError, URISyntaxException, InterruptedException{

        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(userName,password);
        System.out.println("authtoken "+authToken);

        System.out.println("pCloudy UserAPI Authenticated");

        // Selecting device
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
     * Copies a local test-data tree onto the device's sdcard at the same relative paths, pushing
     * one file at a time through the private overload below. Files already on the device are
     * skipped, so a rerun continues where an earlier one stopped.
     */
    public static void pushTestDataToAndroid(String endpoint, String userName, String password) throws IOException, ConnectError{
        // Creating Connector Object
        Connector con = new Connector(endpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(userName, password);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        MobileDevice selectedDevice = con.chooseSingleDevice(authToken,"Android");
        // Booking the device in instant access
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 15, selectedDevice);
        System.out.println(con.getDevicePageUrl(authToken, bookedDevice));

        // test data directory in local disk
        File sourceTestDataDir = new File("/home/tester/testData");
        // A null extension filter with recursive true lists every regular file under the directory
        // at any depth; directories themselves are not returned.
        List<File> allFiles = new ArrayList<File>(FileUtils.listFiles(sourceTestDataDir, null, true));
        for(File testData: allFiles) {
            // Removing the source directory prefix keeps the leading separator, so a local file
            // D/img/a.png maps to /mnt/sdcard/img/a.png.
            String sdCardLocation = "/mnt/sdcard" + testData.getAbsolutePath().replace(sourceTestDataDir.getAbsolutePath(), "");
            System.out.println("Push to: "+sdCardLocation);

            pushTestDataToAndroid(con, authToken, bookedDevice, testData, sdCardLocation);
            // indexOf gives the file's zero-based position, so adding 1 prints progress such as
            // [3/10].
            System.out.println("[" + (allFiles.indexOf(testData) + 1) + "/" + allFiles.size() + "]    #####################");
        }
        System.out.println("Finished");

        // we are done with the device. let's release it
        con.releaseInstantAccessBooking(authToken, bookedDevice);
    }

    /**
     * Treats an ls reply containing "No such file or directory" as a missing file. Any other
     * reply, including other errors, counts as present and is skipped. A missing file goes from
     * Cloud Drive (uploading first if needed) into the device's Swapbox, then is moved into place.
     */
    private static void pushTestDataToAndroid(Connector con, String authToken, BookingDtoResult bookedDevice, File testDataFile, String sdCardLocation) throws IOException, ConnectError {
        String lsOutput = con.executeAdbCommand(authToken, bookedDevice, "adb shell ls \""+normalizeFileName(sdCardLocation)+"\"");
        if(lsOutput.contains("No such file or directory")) {
            // this file is not there in the device
            PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, testDataFile.getName());
            if (uploadedApp == null) {
                System.out.println("  Uploading");
                // Uses the uploadApp overload with an extra true flag, unlike the two-argument
                // form used elsewhere.
                uploadedApp = con.uploadApp(authToken, testDataFile, true);

            }

            // Pushing file to POD's Vault
            String pushedFile = con.SwapboxAPIs().pushFile(authToken, bookedDevice, uploadedApp);
            System.out.println("  Swapbox File: " + pushedFile);

            // create destination folder
            String createDir = con.executeAdbCommand(authToken, bookedDevice, "adb shell mkdir -p \"" + normalizeFileName(new File(sdCardLocation).getParentFile().getAbsolutePath()) + "\"");
            // mkdir and mv print nothing on success, so any output at all is reported as a
            // problem.
            if (createDir.length() > 0) {
                System.err.println("   Create Dir: " + createDir);
            }

            // move file from vault to destination
            String reply = con.executeAdbCommand(authToken, bookedDevice, "adb shell mv \"" + normalizeFileName(pushedFile) + "\" \"" + normalizeFileName(sdCardLocation) + "\"");
            if (reply.length() > 0) {
                System.err.println("   Move File: " + reply);
            }
        }
        else {
            System.out.println("Skipping: " + lsOutput);
        }
    }

    /**
     * Puts a backslash before each space and parenthesis, so "My File (1).txt" becomes "My\ File\
     * \(1\).txt". Other shell characters pass through unchanged.
     */
    private static String normalizeFileName(String fileName) {
        String[] splChars = new String[] {" ", "(", ")"};
        for(String aSplChar: splChars) {
            fileName = fileName.replace(aSplChar, "\\" + aSplChar);
        }

        return fileName;
    }

    /**
     * Converts the number to text so it shares the same padding as the String overload.
     */
    private static String formatString(int number, int width) {
        return formatString(number + "", width);
    }

    /**
     * Left-justifies the text and pads it with spaces to the width. Longer text is not cut, so
     * formatString("abc", 5) gives "abc  " but a 30-character name stays 30 characters and pushes
     * later columns right.
     */
    private static String formatString(String text, int width) {
        return String.format("%1$-" + width + "s", text);
    }

    /**
     * Fetches the prioritized Android device list five times and prints each result as a table of
     * at most ten rows. The columns are priority, name, rounded display area, version and API
     * level.
     */
    public static void findTopPriotizedDevices(String endpoint, String userName, String apiKey) throws IOException, ConnectError {
        Connector con = new Connector(endpoint);
        String authToken = con.authenticateUser(userName, apiKey);
        System.out.println("pCloudy UserAPI Authenticated");

        for (int j = 1; j <= 5; j++) {
            PrioritizedMobileDevice[] topDevices = con.getPrioritizedDevices(authToken, 5, "android", true);
            System.out.println("=======================================================================\n" +
                    "S/No  Priority     Device            ScreenSize       Version  ApiLevel\n" +
                    "=======================================================================");

            // i starts at 1 so it doubles as the printed serial number; the array is read at i -
            // 1.
            for (int i = 1; i <= topDevices.length; i++) {
                MobileDevice device = topDevices[i - 1].device;
                int priority = topDevices[i - 1].priority;
                System.out.println(formatString(i + ").", 6) + "   "+ formatString(priority, 5) + "  " + formatString(device.manufacturer + " " +
                        device.display_name, 25) + "   " + formatString(Math.round(device.display_area), 10) +
                        "v" + device.getVersion() + "    " + device.getApiLevel());

                // Stops after the tenth row. Lists of ten or fewer print in full.
                if (i == 10) {
                    break;
                }
            }
        }
    }

    /**
     * Makes sure an ipa is in Cloud Drive and starts a resign. It polls progress until
     * resign_status equals exactly 100, then downloads the result and renames the resigned file.
     * The resign_token from the first call ties the progress and download calls to the same job.
     */
    public static void resignIpa(String apiEndpoint,String emailId, String authKey) throws IOException, ConnectError, InterruptedException {
        Connector con = new Connector(apiEndpoint);
        ResignFileDownloadResultDto downloadDto;
        ResignProgressStatusResultDTO progressDto;
        String authToken = con.authenticateUser(emailId,authKey);
        int status = 100;
        System.out.println("authToken: "+authToken);
        File fileToUpload = new File("/home/radmin/Downloads/HotelApp.ipa");
        PDriveFileDTO uploadedApp = con.getAvailableAppIfUploaded(authToken, fileToUpload.getName());
        if(uploadedApp == null) {
            System.out.println("Unable to find any app by name: " + fileToUpload.getName() + ". \nPress any key to re-upload");
            uploadedApp = con.uploadApp(authToken, fileToUpload,false);
            System.out.println("File uploaded again. Now it should have been 0 KB in Cloud Drive");
        }
        System.out.println("calling resing.......");
        ResignFileResultDTO resigndto = con.ResignApis().resignInitiation(authToken,uploadedApp);
        System.out.println("calling porgress...............");
        // Polls with no pause between requests. If the status never becomes exactly 100, the loop
        // does not end.
        do{
            progressDto = con.ResignApis().resignProgress(authToken,resigndto.resign_token,uploadedApp);
        }while(progressDto.resign_status != 100);
        System.out.println("progress done..........");
        downloadDto = con.ResignApis().resignFileDownload(authToken,resigndto.resign_token,uploadedApp);
        System.out.println("download done................");
        System.out.println("file name:"+uploadedApp.file);
        // Renames the file the download reports as resign_file to the name in its file field.
        con.renameFile(authToken,downloadDto.resign_file,downloadDto.file,true);
    }

    /**
     * Loops with no exit. Each pass searches the device list for manufacturer "htc" and a model
     * containing "evo", both compared in lower case. When one is found it is booked, held for ten
     * seconds and released, and the next pass starts at once. When none is found the pass waits
     * ten seconds and retries.
     */
    public static void htcEvoBookingFailedTest(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError, InterruptedException {
        Connector con = new Connector(apiEndpoint);

        // Authenticating User.
        // It will return an authToken. Use this in future calls to authenticate user.
        String authToken = con.authenticateUser(emailId, authKey);

        UserDetailResult res = con.getUserDetails(authToken);

        System.out.println(res.PlansEnabled);

        System.out.println("pCloudy UserAPI Authenticated");

        // choosing the device that matches criteria
        while(true) {
            // findFirst takes the first match in the array's order. A device with a null
            // manufacturer or model would make toLowerCase throw.
            Optional<MobileDevice> selectedDevice = Arrays.stream(con.getDevices(authToken, 5, "android", true))
                    .filter(itm -> itm.manufacturer.toLowerCase().contentEquals("htc") && itm.model.toLowerCase().contains("evo"))
                    .findFirst();

            if(!selectedDevice.isPresent()) {
                // The sleep runs before the message, so "not available" appears ten seconds after
                // the failed search.
                Thread.sleep(10000);
                System.err.println("  Device not available. Will try again after some time");
                continue;
            }

            // Booking the device in instant access
            BookingDtoResult bookedDevice = con.bookDevice(authToken, 4, selectedDevice.get());

            System.out.println("DeviceBooked...");

            Thread.sleep(10000);

            // release device
            con.releaseInstantAccessBooking(authToken, bookedDevice);

            System.out.println("Device Released");
        }
    }

    /**
     * Books an iOS device, prints its page URL, then reads commands one line at a time. Commands
     * match in any case: end releases the device and exits; home presses the Home button; source
     * does nothing; click and swipe act on the screen. Anything else is reported on stderr.
     */
    public static void testDeviceInteractionApis(String apiEndpoint, String emailId, String authKey) throws IOException, ConnectError {
        Connector con = new Connector(apiEndpoint);
        String authToken = con.authenticateUser(emailId, authKey);

        MobileDevice chosenDevice = con.chooseSingleDevice(authToken, "ios");
        BookingDtoResult bookedDevice = con.bookDevice(authToken, 10, chosenDevice);

        System.out.println(con.getDevicePageUrl(authToken, bookedDevice));
        
       // try-with-resources closes the Scanner, and with it System.in, when the loop ends or an
       // exception leaves it. If input runs out, nextLine throws and the method leaves without
       // releasing the device.
       try(Scanner scanner = new Scanner(System.in)){
            LOOP:
            while (true) {
                System.out.println( "Please enter a command:");
                String command = scanner.nextLine();
                switch(command.toLowerCase()) {
                    case "end":
                        con.releaseInstantAccessBooking(authToken, bookedDevice);
                        // The label is needed because a plain break would only leave the switch
                        // and keep the loop running.
                        break LOOP;
                    case "home":
                        con.DeviceInteraction().pressHomeButton(authToken, bookedDevice);
                        break;
                    case "source":
                        break;
                    case "click":
                        System.out.println("Enter text to Search:");
                       // Each click command fetches a fresh page source, so the matches reflect
                       // the screen as it is now.
                       List<PageSourceResponse.PageSourceResponseResult.Log.Element> matchingElements = findElements(con, authToken, bookedDevice, scanner.nextLine());
                        for(PageSourceResponse.PageSourceResponseResult.Log.Element elem: matchingElements) {
                        	System.out.println(elem.attributes.x);
                        	System.out.println(elem.attributes.y);
                        	System.out.println(elem.attributes.width);
                        	System.out.println(elem.attributes.height);
                            // Clicks the centre of every matching element, in the order
                            // findElementsByText returns them. No match means no click.
                            con.DeviceInteraction().click(authToken, bookedDevice, elem.attributes.getRect().getCenterX(), elem.attributes.getRect().getCenterY());
                        }
                        break;
                    case "swipe":
                    	 System.out.println("Enter fromX, fromY, toX, toY, and duration: ");
                    	 // Reads five numbers that may span lines, separated by whitespace. A
                    	 // non-numeric token throws InputMismatchException.
                    	 int fromX = scanner.nextInt();
                    	 int fromY= scanner.nextInt();
                    	 int toX =scanner.nextInt();
                    	 int toY= scanner.nextInt();
                    	 float duration= scanner.nextFloat();
                    	 // Consumes the rest of the number line. Without it, the next command read
                    	 // would get an empty string and report " is not supported".
                    	 scanner.nextLine();
                            con.DeviceInteraction().swipe(authToken,bookedDevice,fromX,fromY,toX,toY,duration);
                         break;
                    default:
                        System.err.println(command + " is not supported");
                }
            }
        }
    }


    /**
     * Fetches the current page source tree for the booking and searches it for the given text.
     */
    private static List<PageSourceResponse.PageSourceResponseResult.Log.Element> findElements(Connector con, String authToken , BookingDtoResult bookedDevice, String text) throws ConnectError, IOException {
    	PageSourceResponse.PageSourceResponseResult.Log.Element[] elements = con.DeviceInteraction().getPageSource(authToken, bookedDevice);
        return findElementsByText(text, elements);
    }

    /**
     * Walks the tree depth first, adding each matching element before searching its children. For
     * A labelled "Search" with child B labelled "Search bar", the text "Search" returns [A, B].
     * The match is case-sensitive and elements with a null label are skipped. An empty text
     * matches every element with a label. A null array returns an empty list, never null.
     */
    public static List<PageSourceResponse.PageSourceResponseResult.Log.Element> findElementsByText(String text, PageSourceResponse.PageSourceResponseResult.Log.Element[] elements ) {
        List<PageSourceResponse.PageSourceResponseResult.Log.Element> foundElements = new ArrayList<>();
        
        if (elements != null) {
            for(PageSourceResponse.PageSourceResponseResult.Log.Element elem: elements) {
                if(elem.attributes.label!= null  && elem.attributes.label .contains(text)) {
                    foundElements.add(elem);
                }                
                // Recursing on a leaf's null elements array hits the null branch and adds nothing,
                // so leaves need no separate check.
                foundElements.addAll(findElementsByText(text,elem.elements));
            }

            return foundElements; 
        } else {
            return foundElements;
        }
    }
}
