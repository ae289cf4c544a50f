package com.valdetro.pcloudy;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdetro.pcloudy.appium.AppiumApi;
import com.valdetro.pcloudy.appium.ChooseDevice;
import com.valdetro.pcloudy.automation.AutomationApi;
import com.valdetro.pcloudy.dto.InstallAndLaunchDto;
import com.valdetro.pcloudy.dto.access.CreditDeductResponseResultDTO;
import com.valdetro.pcloudy.dto.access.CreditDuductResponseDTO;
import com.valdetro.pcloudy.dto.access.EffectiveUserFeatureSetDto;
import com.valdetro.pcloudy.dto.access.EffectiveUserFeatureSetResponse;
import com.valdetro.pcloudy.dto.access.PCloudyResponseDTO;
import com.valdetro.pcloudy.dto.access.UserDetail;
import com.valdetro.pcloudy.dto.access.UserDetailResult;
import com.valdetro.pcloudy.dto.adb.AdbCommandResponseDTO;
import com.valdetro.pcloudy.dto.adb.DeviceTunnelDTO;
import com.valdetro.pcloudy.dto.adb.ScreenDetailsResponseDTO;
import com.valdetro.pcloudy.dto.appList.GetInstalledAppDto;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.cloudURLs.getCloudNames;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.device.PrioritizedMobileDevice;
import com.valdetro.pcloudy.dto.device.devicesDTO;
import com.valdetro.pcloudy.dto.enableReportData.EnableReportDataDto;
import com.valdetro.pcloudy.dto.endpoint.InstantAccessEndpoint;
import com.valdetro.pcloudy.dto.file.GetUploadedFilesDTO;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.file.RenameFileDTO;
import com.valdetro.pcloudy.dto.file.UploadFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.dto.instrumentation.InitiateInstrumentationDto;
import com.valdetro.pcloudy.dto.instrumentation.InstrumentationProgressDto;
import com.valdetro.pcloudy.dto.instrumentation.InstrumentationProgressResultDto;
import com.valdetro.pcloudy.dto.instrumentation.InstrumentedFileDownloadDto;
import com.valdetro.pcloudy.dto.manualFilesList.ManualFilesList;
import com.valdetro.pcloudy.dto.recorder.RecorderStep;
import com.valdetro.pcloudy.dto.resign.ResignFileDownloadResultDto;
import com.valdetro.pcloudy.dto.resign.ResignFileResultDTO;
import com.valdetro.pcloudy.dto.resign.ResignProgressStatusResultDTO;
import com.valdetro.pcloudy.dto.screenshot.CaptureDeviceScreenshotDto;
import com.valdetro.pcloudy.dto.wildnet.WildnetServiceDto;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.networkprofile.NetworkSimulation;
import com.valdetro.pcloudy.pushPullFile.Swapbox;
import com.valdetro.pcloudy.recorder.RecorderPlaybackApi;
import com.valdetro.pcloudy.resign.ResignApi;
import com.valdetro.pcloudy.rest.MultipartUtility;
import com.valdetro.pcloudy.rest.WebServiceClient;
import com.valdetro.util.resources.Resources;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.keyverifier.DefaultKnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.RejectAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.ServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.json.JSONObject;

/**
 * This class contains all methods that will enable Java users to interact with
 * the pcloudy platform.
 *
 *
 */
public class Connector {

    /**
     * The default ends with "/" for the same reason setApiEndpoint enforces it: request URLs are
     * built as apiEndpoint plus a path, with no separator added.
     */
    private String apiEndpoint = "https://device.pcloudy.com/api/";

    private Gson gson = new Gson();

    /**
     * These helpers receive this while field initializers run, which happens before any
     * constructor body. At that moment apiEndpoint still holds the default, even when a custom
     * endpoint is passed to the constructor.
     */
    private DeviceInteractionAPIs _deviceInteraction = new DeviceInteractionAPIs(this);

    private RecorderPlaybackApi _recorder = new RecorderPlaybackApi(this);

    private AutomationApi calabash = new AutomationApi(this);

    private Swapbox pushFile = new Swapbox(this);

    private AppiumApi appiumApis = new AppiumApi(this);

    private NetworkSimulation networkSimulation = new NetworkSimulation(this);
    
    private ResignApi resignApis = new ResignApi(this);

    public Connector() {
        this(null);
    }

    public Connector(String apiEndpoint) {
        if (apiEndpoint != null) {
            setApiEndpoint(apiEndpoint);
        }
    }

    public void setApiEndpoint(String apiEndpoint) {
        if (apiEndpoint.endsWith(".com")) {
            apiEndpoint = apiEndpoint + "/api/";
        }
        if (apiEndpoint.endsWith(".com/")) {
            apiEndpoint = apiEndpoint + "api/";
        }
        if (apiEndpoint.endsWith(".com/api")) {
            apiEndpoint = apiEndpoint.replace(".com/api", ".com/api/");
        }
        if (apiEndpoint.endsWith("/api")) {
            apiEndpoint = apiEndpoint + "/";
        }
        if (!apiEndpoint.endsWith("/")) {
            apiEndpoint = apiEndpoint + "/api/";
        }
        this.apiEndpoint = apiEndpoint;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public RecorderPlaybackApi RecorderPlaybackAPIs() {
        return _recorder;
    }

    public DeviceInteractionAPIs DeviceInteraction() {
        return _deviceInteraction;
    }

    public AutomationApi AutomationAPIs() {
        return calabash;
    }

    public Swapbox SwapboxAPIs() {
        return pushFile;
    }

    public AppiumApi AppiumApis() {
        return appiumApis;
    }

    public NetworkSimulation NetworkSimulationApi() {
        return networkSimulation;
    }
    
    public ResignApi ResignApis() {
        return resignApis;
    }

    /**
     * Open a prompt in Console to choose a single device.
     *
     * @param authToken Authentication token for the user
     * @param platform Platform Name (i.e. android, ios) (string)
     * @return Selected Device
     * @throws ConnectError , IOException
     */
    public MobileDevice chooseSingleDevice(String authToken, String platform) throws ConnectError, IOException {
        // The single-choice path always returns a one-element list, so get(0) cannot miss; bad
        // input fails earlier with an exception.
        return chooseMultipleDevices(authToken, platform, false).get(0);
    }

    /**
     * Open a prompt in Console to choose a single device.
     *
     *
     * @param authToken Authentication token for the user
     * @param platform Platform Name (i.e. android, ios) (string)
     * @param isPreBook (boolean) if true choose prebook device otherwise not
     * @return Selected Device
     * @throws ConnectError , IOException
     */
    public MobileDevice chooseSingleDevice(String authToken, String platform, Boolean isPreBook) throws ConnectError,
            IOException {
        // Same as above: the single-choice path yields exactly one device or throws.
        return chooseMultipleDevices(authToken, platform, false, isPreBook).get(0);
    }

    /**
     * Open a prompt in Console to choose multiple devices.
     *
     * @param authToken Authentication token for the user
     * @param platform Platform Name (i.e. android, ios) (string)
     * @return Multiple devices selected by user as list.
     * @throws ConnectError , IOException
     */
    public List<MobileDevice> chooseMultipleDevices(String authToken, String platform) throws ConnectError, IOException {
        return chooseMultipleDevices(authToken, platform, true);
    }

    /**
     * Open a prompt in Console to choose multiple devices.
     *
     * @param authToken Authentication token for the user
     * @param isPreBook whether to choose prebook device
     * @param platform Platform Name (i.e. android, ios) (string)
     * @return Multiple devices selected by user as list.
     * @throws ConnectError , IOException
     */
    public List<MobileDevice> chooseMultipleDevices(String authToken, Boolean isPreBook, String platform)
            throws ConnectError, IOException {
        return chooseMultipleDevices(authToken, platform, true, isPreBook);
    }

    /**
     * Left-aligns text in a field of the given width: "1)." at width 6 becomes "1).   ". Longer
     * text is not cut.
     */
    private String formatString(String text, int width) {
        return String.format("%1$-" + width + "s", text);
    }

    private List<MobileDevice> chooseMultipleDevices(String authToken, String platform, Boolean multipleDevices)
            throws ConnectError, IOException {
        return chooseMultipleDevices(authToken, platform, multipleDevices, false);
    }

    /**
     * To choose a single/multiple devices
     *
     * @param authToken
     * @param platform
     * @param multipleDevices
     * @param isPreBook
     * @return selected devices
     * @throws ConnectError
     * @throws IOException
     */
    private List<MobileDevice> chooseMultipleDevices(String authToken, String platform, Boolean multipleDevices,
                                                     Boolean isPreBook) throws ConnectError, IOException {

        // set choose Device for prebook device
        ChooseDevice.workOnPreBookDevice = isPreBook;
        // The ChooseDevice flag set above is static, so it stays in force for every later
        // ChooseDevice use in this JVM, not just for this call.
        List<MobileDevice> selectedDevices = new ArrayList<MobileDevice>();
        MobileDevice[] devices;

        // Prebooked devices come from the devices_appium list, requested with available_now false.
        // They are then narrowed to those that are both available and booked_appium. Otherwise,
        // only the "devices" list is used. Both paths request a 5-minute duration.
        if (isPreBook) {
            devices = this.getDevices(authToken, 5, platform, false);
            devices = filterForPreBookedDivices(devices);
        } else {
            devices = this.getDevices(authToken, 5, platform, true);
        }

        // Menu numbers start at 1 and follow getDevices order. The number the user types is mapped
        // back by subtracting one.
        for (int i = 1; i <= devices.length; i++) {
            MobileDevice device = devices[i - 1];
            System.out.println(formatString(i + ").", 6)
                    + formatString(device.manufacturer + " " + device.display_name, 50) + "     v"
                    + device.getVersion());
        }
        System.out.println();
        if (multipleDevices) {
            String commaSeparatedSelectedDevices = Resources.getUtils()
                    .takeStringFromUser("Select multiple devices(comma separated) : ");
            String[] selectedDeviceIDs = commaSeparatedSelectedDevices.split(",");
            for (String deviceNumber : selectedDeviceIDs) {
                // Each comma-separated entry is trimmed and parsed. A non-number throws
                // NumberFormatException, and a number outside 1..devices.length throws
                // ArrayIndexOutOfBoundsException. A repeated number adds the same device twice. An
                // empty device list still shows the prompt, and any answer then throws.
                MobileDevice choosenDevice = devices[Integer.parseInt(deviceNumber.trim()) - 1];
                selectedDevices.add(choosenDevice);
            }
        } else {
            int select = Resources.getUtils().takeIntegerFromUser("Select a single device : ");
            // Exactly one device is added here, which is what lets chooseSingleDevice call get(0)
            // without a size check.
            selectedDevices.add(devices[select - 1]);
        }
        return selectedDevices;
    }

    private MobileDevice[] filterForPreBookedDivices(MobileDevice[] devices) {
        // Keeps only devices that are both available and booked_appium. The result may be empty.
        devices = Arrays.stream(devices).filter(device -> device.available && device.booked_appium).toArray(MobileDevice[]::new);

        return devices;
    }

    public List<MobileDevice> chooseDevicesFromArrayOfFullNames(String authToken, String platform, String[] deviceList) throws Exception {
        List<MobileDevice> selectedDevices = new ArrayList<MobileDevice>();
        MobileDevice[] devices = this.getDevices(authToken, 5, platform, true);

        System.out.println("Added devices from Arguments");

        // Names that match no device are reported on stderr and skipped, so the returned list can
        // be shorter than deviceList. A name given twice yields the same device twice.
        for (String arg : deviceList) {

            try {
                selectedDevices.add(getMobileDeviceByName(arg, devices));
                System.out.println("  Added a device from argument: " + arg);
            } catch (Exception ex) {
                System.err.println("! " + ex.getMessage());
            }

        }

        return selectedDevices;
    }

    public List<MobileDevice> chooseDevices(String authToken, String platform, Version minimumVersion, Version maximumVersion, int maxCount)
            throws ConnectError, IOException {
        List<MobileDevice> selectedDevices = new ArrayList<MobileDevice>();
        MobileDevice[] devices = this.getDevices(authToken, 5, platform, true);

        List<MobileDevice> devicesList = new ArrayList<MobileDevice>(Arrays.asList(devices));
        // Shuffling makes the chosen subset vary across runs; without it, getDevices order would
        // always put the newest versions first.
        Collections.shuffle(devicesList, new Random());

        for (MobileDevice aDevice : devicesList) {
            // Both version bounds are inclusive. The loop stops once maxCount devices have been
            // taken; if fewer match, all matches are returned.
            if (aDevice.getVersion().compareTo(minimumVersion) >= 0 && aDevice.getVersion().compareTo(maximumVersion) <= 0) {
                selectedDevices.add(aDevice);
                System.out.println("Selecting: " + aDevice.full_name);
            }

            if (selectedDevices.size() == maxCount) {
                break;
            }
        }

        return selectedDevices;

    }

    private static MobileDevice getMobileDeviceByName(String deviceName, MobileDevice[] devices) throws Exception {

        for (MobileDevice device : devices) {
            // Matching ignores case on full_name, and the first match wins.
            if (device.full_name.equalsIgnoreCase(deviceName)) {
                return device;
            }
        }

        throw new Exception("Mentioned device name was not found: '" + deviceName + "'");
    }

    /**
     * Gets the cloud names using the service
     *
     * @return Array of cloud names
     * @throws IOException
     */
    public getCloudNames.getCloudNamesResult[] getAllClouds() throws IOException {

        // execute service
        URL url = new URL(apiEndpoint + "getClouds");
        // getClouds sends an empty body and no token.
        String val = new WebServiceClient().callService(url, "");

        getCloudNames dto = gson.fromJson(val, getCloudNames.class);
        return dto.result;
    }

    /**
     * Get Token by sending Email and the Authentication Key
     *
     * @param emailID Email of user (string)
     * @param authenticationKey Authentication key of user (string)
     * @return Token
     * @throws IOException , ConnectError
     */
    public String authenticateUser(String emailID, String authenticationKey) throws IOException, ConnectError {

        // Check for null email and null authenticationkey
        if (emailID == null) {
            throw new ConnectError("Email Id cannot be null");
        }

        if (authenticationKey == null) {
            throw new ConnectError("Authentication Key cannot be null");
        }

        // execute service
        URL url = new URL(apiEndpoint + "access");
        // This overload of callService takes the email and key as separate arguments instead of a
        // JSON string.
        String val = new WebServiceClient().callService(url, emailID, authenticationKey);

        PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
        // A non-null result.error becomes ConnectError; most calls below repeat this check.
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result.token;
    }
    
    public UserDetailResult getUserDetails(String authToken) throws ConnectError, IOException {
        URL url = new URL(apiEndpoint + "get_user_details");
        String jsonData = "{\"token\": \"@token\"}";
        jsonData = jsonData.replace("@token", authToken);
        String val = new WebServiceClient().callService(url, jsonData);

        UserDetail dto = gson.fromJson(val, UserDetail.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result;
    }
    
    /**
     * Get the effective feature set of the user
     *
     * @param authToken Authentication token for the user
     * @return EffectiveUserFeatureSetDto
     * @throws IOException , ConnectError
     */
    public EffectiveUserFeatureSetDto getEffectiveUserFeatureSet(String authToken) throws IOException, ConnectError {

        // execute service
        URL url = new URL(apiEndpoint + "getEffectiveUserFeatureSet");
        String jsonData = "{\"token\": \"@token\"}";
        jsonData = jsonData.replace("@token", authToken);
        String val = new WebServiceClient().callService(url, jsonData);

        EffectiveUserFeatureSetResponse dto = gson.fromJson(val, EffectiveUserFeatureSetResponse.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result.effective_user_featureset;
    }

    public CreditDeductResponseResultDTO creditDeduct(String authToken, Integer duration, String cloud, String sessionId, String type)
            throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "deductCredits");
        String jsonData = "{\"token\": \"@token\", \"duration\": \"@duration\", \"cloud_drive\": \"@cloud\",\"sid\":\"@session_id\", \"type\":\"@type\"}";
        jsonData = jsonData.replace("@token", authToken);
        // duration must be non-null. It is sent as a quoted string, unlike in getDevices, where
        // duration is a bare number.
        jsonData = jsonData.replace("@duration", duration.toString());
        jsonData = jsonData.replace("@cloud", cloud);
        jsonData = jsonData.replace("@session_id", sessionId);
        jsonData = jsonData.replace("@type", type);
        String val = new WebServiceClient().callService(url, jsonData);

        CreditDuductResponseDTO dto = gson.fromJson(val, CreditDuductResponseDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result;
    }

    public String startWildnetService(String authToken, int rid) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "startwildnet");

        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";

        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", rid + "");

        String val = new WebServiceClient().callService(url, jsonData, 90000);

        WildnetServiceDto dto = gson.fromJson(val, WildnetServiceDto.class);
        // Wildnet replies carry a top-level statuscode string instead of result.error. Any value
        // other than "200" raises ConnectError with result as the message, and a non-numeric
        // statuscode throws NumberFormatException.
        if (Integer.parseInt(dto.statuscode) != 200) {
            throw new ConnectError(dto.result);
        }

        return dto.result;
    }

    /**
     * Returns an array of list of all available devices
     *
     * @param authToken Authentication token for the user
     * @param durationInMinutes Booking Duration (integer)
     * @param platform platform (android, ios) for devices (string)
     * @param showOnlyAvailable Boolean to get on available devices or all (boolean)
     * @return Array of MobileDevice
     * @throws IOException , ConnectError
     */
    public MobileDevice[] getDevices(String authToken, Integer durationInMinutes, String platform,
                                     Boolean showOnlyAvailable) throws ConnectError, IOException {
        URL url;
        // true uses the "devices" endpoint and false uses "devices_appium". The same flag is also
        // sent as available_now "true" or "false". Duration is inserted as a bare JSON number.
        if (showOnlyAvailable) {
            url = new URL(apiEndpoint + "devices");
        } else {
            url = new URL(apiEndpoint + "devices_appium");
        }
        String jsonData = "{\"token\": \"@token\", \"duration\": @duration, \"platform\": \"@platform\", \"available_now\" : \"@available_now\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@duration", durationInMinutes.toString());
        jsonData = jsonData.replace("@platform", platform);
        jsonData = jsonData.replace("@available_now", showOnlyAvailable.toString().toLowerCase());
        String val = new WebServiceClient().callService(url, jsonData);
        devicesDTO dto = gson.fromJson(val, devicesDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        // Sorted newest version first, because the comparator's arguments are reversed.
        // chooseMultipleDevices numbers its menu in this order, and getTopDevices inherits it.
        List<MobileDevice> sortedMobileDevices = Arrays.asList(dto.result.models).stream()
                .sorted((MobileDevice itm1, MobileDevice itm2) -> itm2.getVersion().compareTo(itm1.getVersion()))
                .collect(Collectors.toList());

        return sortedMobileDevices.toArray(new MobileDevice[sortedMobileDevices.size()]);
    }

    /**
     * Upload an application to pcloudy.
     *
     * @param authToken Authentication token for the user
     * @param file Application or file to be uploaded.
     * @return Uploaded file
     * @throws IOException , ConnectError
     */
    public PDriveFileDTO uploadApp(String authToken, File file, Boolean printUploadProgress) throws IOException,
            ConnectError {
        return uploadApp(authToken, file, printUploadProgress, "all");
    }

    public PDriveFileDTO uploadApp(String authToken, File file) throws IOException, ConnectError {
        // Upload progress is shown by default, and the file type filter is "all".
        return uploadApp(authToken, file, true);
    }

    public PDriveFileDTO uploadApp(String authToken, File file, Boolean showProgressBar, String fileTypeFilter)
            throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "upload_file");

        MultipartUtility mu = new MultipartUtility(url, "UTF-8");
        mu.addFormField("source_type", "raw");
        mu.addFormField("token", authToken);
        mu.addFormField("filter", fileTypeFilter);
        mu.addFilePart("file", file, showProgressBar);
        String val = mu.finish();

        UploadFileDTO dto = gson.fromJson(val, UploadFileDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        // Only file is copied from the upload reply; every other field of the returned DTO keeps
        // its default.
        PDriveFileDTO mockDto = new PDriveFileDTO();
        mockDto.file = dto.result.file;

        return mockDto;
    }

    /**
     * Get pDrive File if has been uploaded
     *
     * @param authToken Authentication token for the user
     * @param fileName if file is present it will return a PDriveFileDTO object otherwise it will
     * return null
     * @return PDriveFileDTO or null
     * @throws ConnectError ,IOException
     */
    public PDriveFileDTO getAvailableAppIfUploaded(String authToken, String fileName) throws ConnectError, IOException {
        PDriveFileDTO[] availableApps = this.getAvailableApps(authToken);

        for (PDriveFileDTO availableApp : availableApps) {
            // The stored name is compared ignoring case. When nothing matches, null is returned
            // rather than an exception thrown.
            if (availableApp.file.equalsIgnoreCase(fileName)) {
                return availableApp;
            }
        }

        return null;
    }

    /**
     * Get List of Available Apps
     *
     * @param authToken Authentication token for the user
     * @return Array of PDriveFileDTO
     * @throws ConnectError , IOException
     */
    public PDriveFileDTO[] getAvailableApps(String authToken) throws ConnectError, IOException {
        return this.getAvailableApps(authToken, 0, "all");
    }

    /**
     * Get List of Available Apps
     *
     * @param authToken Authentication token for the user
     * @param fileLimit file limit
     * @return Array of PDriveFileDTO
     * @throws ConnectError , IOException
     */
    public PDriveFileDTO[] getAvailableApps(String authToken, int fileLimit, String fileFilter) throws ConnectError,
            IOException {
        URL url = new URL(apiEndpoint + "drive");

        String jsonData = "{\"token\": \"@token\", \"limit\": @limit, \"filter\": \"@filter\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@limit", "" + fileLimit);
        jsonData = jsonData.replace("@filter", fileFilter);

        String val = new WebServiceClient().callService(url, jsonData);

        GetUploadedFilesDTO dto = gson.fromJson(val, GetUploadedFilesDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result.files;
    }

    /**
     * Revokes access to end the session.
     *
     * @param authToken Authentication token for the user
     * @throws ConnectError , IOException
     */
    public void revokeTokenPrivileges(String authToken) throws ConnectError, IOException {
        URL url = new URL(apiEndpoint + "exit");
        String jsonData = "{\"token\": \"@token\"}";
        jsonData = jsonData.replace("@token", authToken);
        String val = new WebServiceClient().callService(url, jsonData);

        PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }
    }

    /**
     * Installs and Launches the app for given PDriveFileDTO on given device
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @param file PDriveFileDTO file to be installed
     * @return InstallAndLaunchDto
     * @throws IOException , ConnectError
     */
    public InstallAndLaunchDto.InstallAndLaunchResultDto installAndLaunchApp(String authToken,
                                                                             BookingDtoResult deviceBookingDto, PDriveFileDTO file) throws IOException, ConnectError {
        return installAndLaunchApp(authToken, deviceBookingDto, file, false);
    }

    /**
     * Installs and Launches the app for given PDriveFileDTO on given device
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @param file PDriveFileDTO file to be installed
     * @return InstallAndLaunchDto
     * @throws IOException , ConnectError
     */
    public InstallAndLaunchDto.InstallAndLaunchResultDto installAndLaunchApp(String authToken,
                                                                             BookingDtoResult deviceBookingDto, PDriveFileDTO file, Boolean grantAllPermissions)
            throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "install_app");

        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"filename\": \"@filename\", \"grant_all_permissions\": \"@grant_all_permissions\" }";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + deviceBookingDto.rid);
        jsonData = jsonData.replace("@filename", file.file);
        jsonData = jsonData.replaceAll("@grant_all_permissions", Boolean.toString(grantAllPermissions));
        String val = new WebServiceClient().callService(url, jsonData, 300000);

        // "package" is a Java keyword, so the DTO field is named packageName
        val = val.replace("\"package\":", "\"packageName\":");

        System.out.println("INSTALL APP result Json: " + val);

        InstallAndLaunchDto dto = gson.fromJson(val, InstallAndLaunchDto.class);
        if (dto.result.error != null) {
            // The server's error and msg are joined into one message.
            throw new ConnectError(dto.result.error + " " + dto.result.msg);
        }

        return dto.result;
    }

    /**
     * Executes the adb on given command for given device
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @param adbCommand Adb Command
     * @return adb result
     * @throws IOException , ConnectError
     */
    public String executeAdbCommand(String authToken, BookingDtoResult deviceBookingDto, String adbCommand)
            throws IOException, ConnectError {
        return executeAdbCommand(authToken, deviceBookingDto.rid.intValue(), adbCommand);
    }

    /**
     * Executes the adb on given command for given device
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoDevice
     * @param adbCommand Adb Command
     * @return adb result
     * @throws IOException , ConnectError
     */
    public String executeAdbCommand(String authToken, BookingDtoDevice deviceBookingDto, String adbCommand)
            throws IOException, ConnectError {
        return executeAdbCommand(authToken, deviceBookingDto.rid.intValue(), adbCommand);
    }

    /**
     * Executes the adb on given command for given device
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @param adbCommand Adb Command
     * @return adb result
     * @throws IOException , ConnectError
     */
    public String executeAdbCommand(String authToken, Integer rid, String adbCommand) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "execute_adb");
        // The body is built with Gson's JsonObject, so quotes and backslashes inside adbCommand
        // are escaped. rid goes out as a JSON number, while most other calls here quote it.
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("token", authToken);
        requestJson.addProperty("rid", rid);
        requestJson.addProperty("adbCommand", adbCommand);
        String jsonData = requestJson.toString();
        System.out.println("executeAdbCommand Call Json: " + requestJson.toString());
        String val = new WebServiceClient().callService(url, jsonData, 240000);
        System.out.println("executeAdbCommand result Json: " + val);
        AdbCommandResponseDTO dto = gson.fromJson(val, AdbCommandResponseDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        // Handling result same as adb reply for deprecationg badly naming error.
        if (dto.result.result != null) {
            System.err.println("adb result is deprecated. Plz update it to adbreply");
            return dto.result.result;
        }
        return dto.result.adbreply;
    }

    /**
     * Takes Screenshot for given device.
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @param embedInSkin Boolean whether device skin is required or not in screenshot
     * @return CaptureDeviceScreenshotResultDto
     * @throws IOException , ConnectError
     */
    public CaptureDeviceScreenshotDto.CaptureDeviceScreenshotResultDto takeDeviceScreenshot(String authToken, Integer rid, Boolean embedInSkin)
            throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "capture_device_screenshot");

        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"skin\":\"@skin\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + rid);
        jsonData = jsonData.replace("@skin", embedInSkin.toString().toLowerCase());
        String val = new WebServiceClient().callService(url, jsonData);

        CaptureDeviceScreenshotDto dto = gson.fromJson(val, CaptureDeviceScreenshotDto.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result;
    }

    /**
     * Downloads a file for given filename and directory from cloud
     *
     * @param authToken Authentication token for the user
     * @param fileName Filename
     * @param dir Directory (i.e. data, screenshot)
     * @return File - tmp file which is downloaded
     * @throws IOException, ConnectError, InterruptedException
     */
    public File downloadFileFromCloud(String authToken, String fileName, String dir) throws IOException, ConnectError,
            InterruptedException {
        URL url = new URL(apiEndpoint + "download_file");
        String jsonData = "{\"token\": \"@token\", \"filename\": \"@filename\", \"dir\": \"@dir\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@filename", fileName);
        jsonData = jsonData.replace("@dir", dir);

        String name = "tmp";
        String ext = "tmp";

        if (fileName.contains(".")) {
            // Splits at the last dot only: "report.final.log" gives "report.final" and "log". A
            // name without a dot keeps prefix "tmp" and suffix "tmp", with no dot.
            String[] tokens = fileName.split("\\.(?=[^\\.]+$)");
            // temp file prefixes need at least three characters
            if (tokens[0].length() < 3) {
                // Example: "a.png" gives prefix "a@@@" and suffix ".png". ".env" gives an empty
                // first token, so the prefix is "@@@" and the suffix ".env".
                name = tokens[0] + "@@@";
            } else {
                name = tokens[0];
            }
            ext = "." + tokens[1];
        }

        // The temp file is created in the default temp directory and is not deleted here; the
        // caller owns it.
        File tmpFile = File.createTempFile(name, ext);
        new WebServiceClient().downloadFile(url, jsonData, tmpFile);

        return tmpFile;
    }

    /**
     * Deletes a file for given filename and directory from cloud
     *
     * @param authToken Authentication token for the user
     * @param fileName Filename
     * @param dir Directory (i.e. data, screenshot)
     * @throws IOException
     */
    public void deleteFileFromCloud(String authToken, String fileName, String dir) throws IOException {
        URL url = new URL(apiEndpoint + "delete_file");
        String jsonData = "{\"token\": \"@token\", \"filename\": \"@filename\", \"dir\": \"@dir\",\"filter\": \"@filter\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@filename", fileName);
        jsonData = jsonData.replace("@dir", dir);
        jsonData = jsonData.replace("@filter", "ALL");

        new WebServiceClient().callService(url, jsonData);

    }

    /**
     * Renames a file on cloud
     *
     * @param authToken Authentication token for the user
     * @param currentFileName Existing file name
     * @param newFileName New name of the filename
     * @return New name of the filename
     * @throws IOException, ConnectError
     */
    public PDriveFileDTO renameFile(String authToken, String currentFileName, String newFileName) throws IOException,
            ConnectError {
        return renameFile(authToken, currentFileName, newFileName, false);
    }

    /**
     * Renames a file on cloud
     *
     * @param authToken Authentication token for the user
     * @param currentFileName Existing file name
     * @param newFileName New name of the filename
     * @param replaceOriginalFile boolean (True or False)
     * @return New name of the filename
     * @throws IOException, ConnectError
     */
    public PDriveFileDTO renameFile(String authToken, String currentFileName, String newFileName,
                                    boolean replaceOriginalFile) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "rename");

        String jsonData = "{\"token\": \"@token\",  \"current_filename\": \"@oldfilename\", \"new_filename\": \"@newfilename\", \"replace_originalfile\":\"@replaceoriginalfile\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@oldfilename", currentFileName);
        jsonData = jsonData.replace("@replaceoriginalfile", String.valueOf(replaceOriginalFile));
        jsonData = jsonData.replace("@newfilename", newFileName);
        String val = new WebServiceClient().callService(url, jsonData, 120000);

        RenameFileDTO dto = gson.fromJson(val, RenameFileDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        // Only the new filename is filled in; the other fields keep their defaults.
        PDriveFileDTO mockFileDto = new PDriveFileDTO();
        mockFileDto.file = dto.result.filename;

        return mockFileDto;
    }

    /**
     * Sets the location of given device to given co-ordinates
     * (starts and sets service of LocationProvider)
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @param lattitude lattitude co-ordinate for location
     * @param longitude longitude co-ordinate for location
     * @throws IOException , ConnectError
     */

    public void setAndroidLocation(String authToken, Integer rid, double lattitude, double longitude)
            throws IOException, ConnectError {
        // op 0 with lat and lon sets the location; resetAndroidLocation sends op 1 to the same
        // service.
        executeAdbCommand(authToken, rid,
                "adb shell am startservice --user 0 -n com.pcloudy.services/.rockr --ei 'op' 0 --es 'lat' " + lattitude
                        + " --es 'lon' " + longitude);
    }

    public void setAndroidLocation(String authToken, Integer rid, String version, double lattitude, double longitude)
            throws IOException, ConnectError {

        // Granted first so the service is allowed to act as a mock location provider.
        String mockADB = "adb shell appops set com.pcloudy.services android:mock_location allow";

        // allowing mock location to access on device
        executeAdbCommand(authToken, rid, mockADB);

        String setLocationCommand = "";

        // Android 8.0 restricts starting background services, so from major version 8 the
        // foreground-service start is used. A null version or one without a dot falls back to
        // startservice.
        if (checkPlatformVersion(version)) {
            System.out.println("Setting Location for Version >=8");
            setLocationCommand = "adb shell am start-foreground-service --user 0 -n com.pcloudy.services/.rockr --ei \"op\" 0 --es \"lat\" "
                    + lattitude + " --es \"lon\" " + longitude;
        } else {
            System.out.println("Setting Location For Version <=8");
            setLocationCommand = " adb shell am startservice --user 0 -n com.pcloudy.services/.rockr --ei \"op\" 0 --es \"lat\" "
                    + lattitude + " --es \"lon\" " + longitude;
        }

        executeAdbCommand(authToken, rid, setLocationCommand);

    }

    /**
     * Stop and Reset the location service on given deviceId
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @throws IOException , ConnectError
     */

    public void resetAndroidLocation(String authToken, Integer rid) throws IOException, ConnectError {
        // op 1 resets the location; zeros are passed for lat and lon.
        executeAdbCommand(authToken, rid,
                "adb shell am startservice --user 0 -n com.pcloudy.services/.rockr --ei 'op' 1 --es 'lat' "
                        + "0 --es 'lon' 0");
    }

    /**
     * Start performance data for given deviceId and pkg
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @param pkg Name of package as **com.apple.app**
     * @throws IOException , ConnectError
     */

    public void startPerformanceData(String authToken, Integer rid, String pkg) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "start_performance_data");
        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"pkg\": \"@pkg\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + rid);
        jsonData = jsonData.replace("@pkg", "" + pkg);
        new WebServiceClient().callService(url, jsonData);

    }

    /**
     * Lists the manual access data files for given device.
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @return PDriveFileDTO[] contains all the files list
     * @throws IOException , ConnectError
     */
    public PDriveFileDTO[] cloudDriveFileList(String authToken, Integer rid) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "manual_access_files_list");

        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + rid);
        String val = new WebServiceClient().callService(url, jsonData, 60000);
        ManualFilesList dto = gson.fromJson(val, ManualFilesList.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result.res;
    }

    /**
     * Check whether given app package is installed on booked device or not
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @param appPackage Package to check
     * @return boolean (True or False)
     * @throws IOException , ConnectError
     */
    public boolean isAppInstalled(String authToken, Integer rid, String appPackage) throws IOException, ConnectError {
        // True only when appPackage is exactly a top-level key of the applist object; JsonObject
        // keys are case-sensitive.
        JsonObject jo = this.getAllAppList(authToken, rid);
        System.out.println("APP_PACKAGE " + appPackage);
        System.out.println(jo.has(appPackage));
        return jo.has(appPackage);
    }

    /**
     * Give List of Installed List
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @return JsonObject containing app name and package
     * @throws IOException , ConnectError
     */
    public JsonObject getAllAppList(String authToken, Integer rid) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "applist");
        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";

        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + rid);

        String val = new WebServiceClient().callService(url, jsonData, 60000);
        System.out.println(val);
        GetInstalledAppDto dto = gson.fromJson(val, GetInstalledAppDto.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }
        System.out.println(dto.result.applist);
        return dto.result.applist;
    }

    /**
     * Downloads manual and performance data of specified device.
     *
     * @param authToken Authentication token for the user
     * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
     * @param aPdriveFile File to download
     * @return File - tmp file which is downloaded
     * @throws IOException , InterruptedException
     */
    public File downloadManualPerformanceData(String authToken, Integer rid, PDriveFileDTO aPdriveFile)
            throws IOException, InterruptedException {
        URL url = new URL(apiEndpoint + "download_manual_access_data");

        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"filename\": \"@filename\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + rid);
        jsonData = jsonData.replace("@filename", aPdriveFile.file);

        String name = "tmp";
        String ext = aPdriveFile.extension;
        // Without a dot in the name, the suffix comes from the DTO's extension field. With a dot,
        // the part after the last dot is used instead.
        if (aPdriveFile.file.contains(".")) {
            String[] tokens = aPdriveFile.file.split("\\.(?=[^\\.]+$)");
            // temp file prefixes need at least three characters
            name = tokens[0].length() < 3 ? tokens[0] + "@@@" : tokens[0];
            ext = "." + tokens[1];
        }
        File tmpFile = File.createTempFile(name, ext);
        new WebServiceClient().downloadFile(url, jsonData, tmpFile);
        return tmpFile;
    }

    /**
     * Get instant Access Url.
     *
     * @param authToken Authentication token for the user
     * @param durationInMinutes Booking Duration (integer)
     * @param deviceId Device ID of the device (integer)
     * @return Instant Access URL (uri)
     * @throws IOException , ConnectError
     */
    @Deprecated
    public URL getInstantAccessDevicePageUrl(String authToken, int durationInMinutes, int deviceId) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "instant_access");
        String jsonData = "{\"token\": \"@token\", \"duration\": @duration, \"id\": @id  }";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@duration", "" + durationInMinutes);
        jsonData = jsonData.replace("@id", "" + deviceId);
        String val = new WebServiceClient().callService(url, jsonData);

        InstantAccessEndpoint dto = gson.fromJson(val, InstantAccessEndpoint.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return new URL(dto.result.URL);
    }

    /**
     * Book a device for given device
     *
     * @param authToken Authentication token for the user
     * @param durationInMinutes Booking Duration (integer)
     * @param device Device (MobileDevice)
     * @return BookingDtoResult using the dto
     * @throws IOException , ConnectError
     */

    public BookingDtoResult bookDevice(String authToken, int durationInMinutes, MobileDevice device) throws IOException,
            ConnectError {
        return bookDevice(authToken, durationInMinutes, device.id.intValue());
    }

    /**
     * Book a device for given device
     *
     * @param authToken Authentication token for the user
     * @param durationInMinutes Booking Duration (integer)
     * @param deviceId Device ID of the device (integer)
     * @return BookingDtoResult using the dto
     * @throws IOException , ConnectError
     */
    public BookingDtoResult bookDevice(String authToken, int durationInMinutes, int deviceId) throws IOException,
            ConnectError {
        URL url = new URL(apiEndpoint + "book_device");
        String jsonData = "{\"token\": \"@token\", \"duration\": @duration, \"id\": @id  }";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@duration", "" + durationInMinutes);
        jsonData = jsonData.replace("@id", "" + deviceId);
        String val = new WebServiceClient().callService(url, jsonData);

        BookingDTO dto = gson.fromJson(val, BookingDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return dto.result;
    }

    /**
     * Get the url for device for BookingDtoResult of given device.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @return URL for device page
     * @throws IOException , ConnectError
     */
    public URL getDevicePageUrl(String authToken, BookingDtoResult deviceBookingDto) throws ConnectError, IOException {
        URL url = new URL(apiEndpoint + "get_device_url");
        String jsonData = "{\"token\": \"@token\", \"rid\": @rid}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + deviceBookingDto.rid);
        String val = new WebServiceClient().callService(url, jsonData);

        InstantAccessEndpoint dto = gson.fromJson(val, InstantAccessEndpoint.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        return new URL(dto.result.URL);
    }

    /**
     * Releases device of given BookingDtoResult.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @throws ConnectError , IOException
     */
    public void releaseInstantAccessBooking(String authToken, BookingDtoResult deviceBookingDto) throws ConnectError,
            IOException {
        URL url = new URL(apiEndpoint + "release_device");
        String jsonData = "{\"token\": \"@token\", \"rid\": @rid}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + deviceBookingDto.rid);
        String val = new WebServiceClient().callService(url, jsonData, 120000);

        PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }
    }

    /**
     * Show the booked device of given BookingDtoResult and cyclename in live view.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @throws IOException , ConnectError
     */
    public void showInLiveView(String authToken, BookingDtoResult deviceBookingDto, String cyclename)
            throws IOException, ConnectError {
        ArrayList<BookingDtoResult> list = new ArrayList<BookingDtoResult>();
        list.add(deviceBookingDto);
        this.showInLiveView(authToken, list, cyclename);
    }

    /**
     * Show the booked devices of given BookingDtoResults and cyclename in live view.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDtos BookingDtoResults
     * @throws IOException , ConnectError
     */
    public void showInLiveView(String authToken, List<BookingDtoResult> deviceBookingDtos, String cyclename)
            throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "update_automation");
        String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"cyclename\": \"@cyclename\"}";

        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@cyclename", cyclename);

        String csvDeviceIds = "";
        for (BookingDtoResult device : deviceBookingDtos) {
            csvDeviceIds += device.rid + ",";
        }

        // Drops the trailing comma: rids 12 and 34 give "12,34". An empty list leaves an empty
        // string, and substring(0, -1) then throws StringIndexOutOfBoundsException, so at least
        // one booking is required.
        csvDeviceIds = csvDeviceIds.substring(0, csvDeviceIds.length() - 1);

        jsonData = jsonData.replace("@rid", csvDeviceIds);

        String val = new WebServiceClient().callService(url, jsonData);

        PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }
    }

    /**
     * Starts Android Recorder interface for given device.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @param app_package App Package (i.e. com.apple.app or com.pcloudy.app)
     * @param app_mainActivity App Main Activity to record (i.e. com.apple.app.MainActivity)
     * @param app_isHybrid Boolean (whether the app to record is Hybrid or native)
     * @return Recorder process data in string
     * @throws IOException , ConnectError
     */
    @Deprecated
    public String startAndroidRecorderProcess(String authToken, BookingDtoResult deviceBookingDto,
                                              String app_package, String app_mainActivity, Boolean app_isHybrid) throws IOException, ConnectError {
        URL url = new URL(apiEndpoint + "start_android_recorder_process");

        String jsonData = "{\"token\": \"@token\", \"rid\": @rid, \"package\": \"@package\", \"mainActivity\": \"@mainActivity\", \"isHybrid\": \"@isHybrid\"}";
        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + deviceBookingDto.rid);
        jsonData = jsonData.replace("@package", app_package);
        jsonData = jsonData.replace("@mainActivity", app_mainActivity);
        jsonData = jsonData.replace("@isHybrid", Boolean.toString(app_isHybrid));

        String val = new WebServiceClient().callService(url, jsonData);

        InstantAccessEndpoint dto = gson.fromJson(val, InstantAccessEndpoint.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        // Returns the raw JSON reply; it is parsed only to check for an error.
        return val;
    }

    /**
     * Fetches recorded steps for given device
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @return Array of recorded steps (RecorderStep)
     * @throws ConnectError , IOException
     */
    @Deprecated
    public RecorderStep[] fetchRecordedSteps(String authToken, BookingDtoResult deviceBookingDto) throws ConnectError,
            IOException {
        return RecorderPlaybackAPIs().fetchRecordedSteps(authToken, deviceBookingDto);
    }

    /**
     * Start the adb bridge for given device and username on default port(2222)
     *
     * @param username Username
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @return Adb command for further use
     * @throws ConnectError , IOException
     */
    public String startAdbBridge(String username, String authToken, BookingDtoResult deviceBookingDto)
            throws IOException, ConnectError, URISyntaxException {
        return startAdbBridge(username, authToken, deviceBookingDto, 2222);
    }

    /**
     * Start the adb bridge for given device and username on given port
     *
     * @param username Username
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @param restrictedSshPort ssh port (integer)
     * @return Adb command for further use
     * @throws ConnectError , IOException
     */
    public String startAdbBridge(String username, String authToken, BookingDtoResult deviceBookingDto,
                                 int restrictedSshPort) throws IOException, ConnectError, URISyntaxException {
        URL url = new URL(apiEndpoint + "startDeviceTunneling");
        String jsonData = "{\"token\": \"@token\", \"rid\": @rid}";

        jsonData = jsonData.replace("@token", authToken);
        jsonData = jsonData.replace("@rid", "" + deviceBookingDto.rid);
        String val = new WebServiceClient().callService(url, jsonData);
        DeviceTunnelDTO dto = gson.fromJson(val, DeviceTunnelDTO.class);
        if (dto.result.error != null) {
            throw new ConnectError(dto.result.error);
        }

        int pBoxAdbListenerPort = dto.result.pPort;
        int randomLocalPort = getFreePort();

        SshClient client = SshClient.setUpDefaultClient();
        // Host keys are checked against known_hosts, and RejectAll is the fallback for any host
        // not listed there. The endpoint's host must therefore already be present in known_hosts,
        // or the connection is refused.
        client.setServerKeyVerifier(new DefaultKnownHostsServerKeyVerifier(RejectAllServerKeyVerifier.INSTANCE));
        client.start();

        // The SSH host is the host part of apiEndpoint. The port is restrictedSshPort (2222 in the
        // shorter overload), and the user is username.
        String host = new URI(getApiEndpoint()).getHost();
        ConnectFuture connectFuture = client.connect(username, host, restrictedSshPort);
        // await() has no timeout, so it blocks until the connect attempt finishes either way.
        connectFuture.await();
        ClientSession sshSession = connectFuture.getSession();

        if (!connectFuture.isConnected()) {
            throw new ConnectError("Ssh Connection not available yet");
        }

        // The auth token doubles as the SSH password.
        sshSession.addPasswordIdentity(authToken);

        sshSession.auth().verify().await();

        if (!sshSession.isAuthenticated()) {
            throw new ConnectError("SSH Client not Authenticated yet.");
        }

        SshdSocketAddress local = new SshdSocketAddress("", randomLocalPort);
        SshdSocketAddress remote = new SshdSocketAddress("127.0.0.1", pBoxAdbListenerPort);

        sshSession.startLocalPortForwarding(local, remote);
        return "adb connect localhost:" + randomLocalPort;
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns that
     * number. It returns -1 when binding fails.
     */
    public static int getFreePort() {
        ServerSocket server = null;
        try {
            server = new ServerSocket(0); // port 0 is automatically chosen
            return server.getLocalPort();
        } catch (IOException e) {
        } finally {
            try {
                if (server != null) {
                    server.close();
                }
            } catch (IOException e) {
            }
        }
        return -1;
    }

    /**
     * Switches the WIFI state on given device.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoResult
     * @param turnWifiOn Turn wifi state on or off (boolean) (i.e. true, false)
     * @return String
     * @throws IOException , ConnectError
     */
    public String switchWifiState(String authToken, BookingDtoResult deviceBookingDto, Boolean turnWifiOn)
            throws IOException, ConnectError {
        return _switchWifiState(authToken, deviceBookingDto.rid.intValue(), turnWifiOn);
    }

    /**
     * Switches the WIFI state on given device for appium.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoDevice
     * @param turnWifiOn Turn wifi state on or off (boolean) (i.e. true, false)
     * @return String
     * @throws IOException , ConnectError
     */
    public String switchWifiState(String authToken, BookingDtoDevice deviceBookingDto, Boolean turnWifiOn)
            throws IOException, ConnectError {
        return _switchWifiState(authToken, deviceBookingDto.rid.intValue(), turnWifiOn);
    }

    /**
     * Switches the WIFI state on given device for appium.
     *
     * @param authToken Authentication token for the user
     * @param deviceBookingDto BookingDtoDevice
     * @param platformVersion Platform version of the device (i.e. 8.0) (string)
     * @param turnWifiOn Turn wifi state on or off (boolean) (i.e. true, false)
     * @return String
     * @throws IOException , ConnectError
     */
    public String switchWifiState(String authToken, BookingDtoDevice deviceBookingDto, String platformVersion,
                                  Boolean turnWifiOn) throws IOException, ConnectError {
        return _switchWifiState(authToken, deviceBookingDto.rid.intValue(),platformVersion,turnWifiOn);
    }

    /**
	 * Switches the WIFI state on given device.
	 *
	 * @param authToken Authentication token for the user
	 * @param deviceBookingDto BookingDtoResult
	 * @param platformVersion Platform version of the device (i.e. 8.0) (string)
     * @param turnWifiOn Turn wifi state on or off (boolean) (i.e. true, false)
	 * @return String
	 * @throws IOException , ConnectError
	 */
	public String switchWifiState(String authToken, BookingDtoResult deviceBookingDto, String platformVersion,
			Boolean turnWifiOn) throws IOException, ConnectError {
		return _switchWifiState(authToken, deviceBookingDto.rid.intValue(), platformVersion, turnWifiOn);
	}

	private String _switchWifiState(String authToken, int rid, Boolean turnWifiOn) throws IOException, ConnectError {

		String state = "1";
		System.out.println("Turn Wifi On ========== "+turnWifiOn);
		// The mapping is inverted: turnWifiOn true sends op 0, and false sends op 1.
		if (turnWifiOn) {
			state = "0";
		}

		String adbCommand = "adb shell am startservice --user 0 -n com.pcloudy.services/.wifiservice --ei 'op' "
				+ state;
		return executeAdbCommand(authToken, rid, adbCommand);
	}

	private String _switchWifiState(String authToken, int rid, String platformVersion, Boolean turnWifiOn)
			throws IOException, ConnectError {

		String state = "1";
		String adbCommand;
		
		if (turnWifiOn) {
			state = "0";
		}

		// Uses the same major-version-8 switch as setAndroidLocation.
		if (checkPlatformVersion(platformVersion)) {
			adbCommand = "adb shell am start-foreground-service --user 0 -n com.pcloudy.services/.wifiservice --ei 'op' "
					+ state;
		} else {
			adbCommand = "adb shell am startservice --user 0 -n com.pcloudy.services/.wifiservice --ei 'op' " + state;
		}
		
		return executeAdbCommand(authToken, rid, adbCommand);
	}

	public void switchDeviceLocation(String authToken, BookingDtoDevice appiumDeviceBookingDto,
			Boolean turnLocationOn) throws IOException, ConnectError {
		switchDeviceLocation(authToken, appiumDeviceBookingDto.rid.intValue(), turnLocationOn);
	}

	/**
	 * Switches the location status on given device.
	 * 
	 * @param authToken Authentication token for the user
	 * @param deviceBookingDto BookingDtoResult
	 * @param turnLocationOn Turn location on or off (boolean) (i.e. true, false)
	 * @throws IOException , ConnectError
	 */

	public void switchDeviceLocation(String authToken, BookingDtoResult deviceBookingDto, Boolean turnLocationOn)
			throws IOException, ConnectError {
		switchDeviceLocation(authToken, deviceBookingDto.rid.intValue(), turnLocationOn);
	}

	private void switchDeviceLocation(String authToken, Integer rid, Boolean turnLocationOn)
			throws IOException, ConnectError {

		// +gps adds GPS to the allowed providers setting and -gps removes it, rather than
		// overwriting the whole value.
		String adbCommandEnable = "adb shell settings put secure location_providers_allowed +gps";
		String adbCommandDisable = "adb shell settings put secure location_providers_allowed -gps";

		if (turnLocationOn) {
			executeAdbCommand(authToken, rid, adbCommandEnable);
		} else {
			executeAdbCommand(authToken, rid, adbCommandDisable);
		}
	}
	/**
     * Returns an array of list of top devices for appium
     *
     * @param authToken Authentication token for the user
     * @param durationInMinutes Booking Duration (integer)
     * @param platform platform (android, ios) for devices (string)
     * @param showOnlyAvailable Boolean to get on available devices or all (boolean)
     * @return Array of MobileDevice
     * @throws IOException , ConnectError
     */
    public MobileDevice[] getTopDevices(String authToken, Integer durationInMinutes, String platform,
                                        Boolean showOnlyAvailable) throws ConnectError, IOException {

        List<String> topManufacturers = Arrays.asList("Samsung", "LG", "Motorolla", "OnePlus", "Google", "HTC", "Lenovo", "Nokia");
        List<Version> topVersions = Arrays.asList(new Version("4.4.*"), new Version("5.0.*"), new Version("5.1.*"),
                new Version("6.*.*"), new Version("7.0.*"), new Version("7.1.*"), new Version("8.*.*"), new Version("8.1.*"),
                new Version("9.*.*"), new Version("10.*.*"), new Version("11.*.*"), new Version("12.*.*"), new Version("13.*.*"));
        List<Integer> topScreenSizes = Arrays.asList(4, 5, 6, 7, 8, 9, 10);

        MobileDevice[] allDevices = getDevices(authToken, durationInMinutes, platform, showOnlyAvailable);

        List<MobileDevice> topDevices = new ArrayList<MobileDevice>();
        for (MobileDevice aDevice : allDevices) {
            // All three tests must pass. The manufacturer comparison ignores case. The version
            // must compare equal to one of the listed Version patterns. Screen size is
            // display_area rounded to the nearest integer, so values from 3.5 up to just under
            // 10.5 qualify: 5.5 rounds to 6, and 10.5 rounds to 11.
            if (topManufacturers.stream().anyMatch(itm -> itm.equalsIgnoreCase(aDevice.manufacturer))
                    && topVersions.stream().anyMatch(itm -> itm.compareTo(aDevice.getVersion()) == 0)
                    && topScreenSizes.stream().anyMatch(itm -> Math.round(aDevice.display_area.floatValue()) == itm)) {
                topDevices.add(aDevice);
            }
        }
        return topDevices.toArray(new MobileDevice[topDevices.size()]);
    }

    /**
     * Returns an array of list of prioritized devices for appium
     *
     * @param authToken Authentication token for the user
     * @param durationInMinutes Booking Duration (integer)
     * @param platform platform (android, ios) for devices (string)
     * @param showOnlyAvailable Boolean to get on available devices or all (boolean)
     * @return Array of PrioritizedMobileDevice
     * @throws IOException , ConnectError
     */
    public PrioritizedMobileDevice[] getPrioritizedDevices(String authToken, Integer durationInMinutes, String platform,
                                                           Boolean showOnlyAvailable) throws ConnectError, IOException {

        List<MobileDevice> topDevicesPool = new ArrayList<MobileDevice>(
                Arrays.asList(getTopDevices(authToken, durationInMinutes, platform, showOnlyAvailable)));

        // Shuffled so that the first picks, which get the highest scores, vary between runs.
        Collections.shuffle(topDevicesPool);
        ArrayList<PrioritizedMobileDevice> scatteredDevices = new ArrayList<PrioritizedMobileDevice>();
        ArrayList<MobileDevice> apiScoreBucket = new ArrayList<MobileDevice>();
        ArrayList<MobileDevice> screenScoreBucket = new ArrayList<MobileDevice>();
        ArrayList<MobileDevice> manufacturerScoreBucket = new ArrayList<MobileDevice>();
        while (!topDevicesPool.isEmpty()) {

            // An element is taken from the already shuffled pool and removed, so the loop ends
            // once every top device has been scored exactly once.
            MobileDevice aRandomDevice = topDevicesPool.stream().findAny().get();
            topDevicesPool.remove(aRandomDevice);

            // Each of three traits starts at 10 and loses 1 for every device picked earlier that
            // shares it: the same API level, the same rounded display_area, or the same
            // manufacturer ignoring case. The first pick always scores 30. Example: a device that
            // shares its API level with one earlier pick and its manufacturer with two scores 9 +
            // 10 + 8 = 27. No trait has a floor, so a trait goes below zero after ten matches.
            int apiLevelmatches = (int) apiScoreBucket.stream()
                    .filter(itm -> itm.getApiLevel() == aRandomDevice.getApiLevel()).count();
            int apiPriorityScore = 10 - (apiLevelmatches * 1);
            apiScoreBucket.add(aRandomDevice);

            int screensizeMatches = (int) screenScoreBucket.stream()
                    .filter(itm -> Math.round(itm.display_area.floatValue()) == Math.round(aRandomDevice.display_area.floatValue())).count();
            int screenPriorityScore = 10 - (screensizeMatches * 1);
            screenScoreBucket.add(aRandomDevice);

            int manufacturerMatches = (int) manufacturerScoreBucket.stream()
                    .filter(itm -> itm.manufacturer.equalsIgnoreCase(aRandomDevice.manufacturer)).count();
            int manufacturerPriorityScore = 10 - (manufacturerMatches * 1);
            manufacturerScoreBucket.add(aRandomDevice);

            scatteredDevices.add(new PrioritizedMobileDevice(
                    apiPriorityScore + screenPriorityScore + manufacturerPriorityScore, aRandomDevice));

        }

        // Highest priority comes first. Stream sorting is stable for this ordered list, so equal
        // scores keep their pick order. The result always has as many entries as getTopDevices
        // returned.
        return scatteredDevices.stream().sorted((p, q) -> Integer.compare(q.priority, p.priority)).collect(Collectors.toList())
                .toArray(new PrioritizedMobileDevice[scatteredDevices.size()]);
    }
    
    /**
     * Checks the Connectivity on mobile device
     * 
     * @param authToken Authentication token for the user
     * @param bookedDevice BookingDtoResult
     * @return Boolean (True or False)
     * @throws ConnectError ,IOException
     */

    public Boolean checkInternetConnectivity(String authToken, BookingDtoResult bookedDevice) throws IOException, ConnectError {

        return checkInternetConnectivity(authToken, bookedDevice.rid.intValue());
    }
    
    /**
     * Checks the Connectivity on mobile device
     * 
     * @param authToken Authentication token for the user
     * @param bookedDevice BookingDtoDevice
     * @return Boolean (True or False)
     * @throws ConnectError , IOException
     */
    public Boolean checkInternetConnectivity(String authToken,
                                             BookingDtoDevice bookedDevice) throws IOException, ConnectError {

        return checkInternetConnectivity(authToken, bookedDevice.rid.intValue());
    }

    private Boolean checkInternetConnectivity(String authToken, int rid) throws IOException, ConnectError {

        String data = executeAdbCommand(authToken, rid, "adb shell ping -c 6 www.google.com");
        // Pings six times. The result is true when the output contains "0% packet loss" or "6
        // packets transmitted", checked as substrings, unless all packets were lost.
        if ((data.contains("0% packet loss") || data.contains("6 packets transmitted")) && !data.contains("100% packet loss")) {
            return true;
        } else {
            return false;
        }

    }

    public PDriveFileDTO uploadAndResignIpaFile(String authToken, String filePathName) throws IOException, ConnectError {
    	return uploadAndResignIpaFile(authToken, filePathName, false);
    }
	
    public PDriveFileDTO uploadAndResignIpaFile(String authToken, String filePathName, boolean replaceOriginalFile) throws IOException, ConnectError {
		return uploadAndResignIpaFile(authToken, new File(filePathName), replaceOriginalFile);
	}
	
	public PDriveFileDTO uploadAndResignIpaFile(String authToken, File file) throws IOException, ConnectError {
		return uploadAndResignIpaFile(authToken, file, false);
	}
	
	public PDriveFileDTO uploadAndResignIpaFile(String authToken, File file, boolean replaceOriginalFile) throws IOException, ConnectError {
		PDriveFileDTO uploadedApp = null;

		// With replaceOriginalFile, an existing file with the same name (compared ignoring case)
		// is deleted from the "data" directory, and the file is uploaded again with progress
		// shown. Without it, a name clash raises ConnectError before any upload, and the upload
		// runs without progress output.
		if (replaceOriginalFile == true) {
			PDriveFileDTO alreadyUploadedApp = this.getAvailableAppIfUploaded(authToken, file.getName());
			if (alreadyUploadedApp == null) {
				uploadedApp = uploadApp(authToken, file);
			} else {
				deleteFileFromCloud(authToken, alreadyUploadedApp.file, "data");
				uploadedApp = uploadApp(authToken, file);
			}
		} else {
			PDriveFileDTO alreadyUploadedApp = this.getAvailableAppIfUploaded(authToken, file.getName());
			if (alreadyUploadedApp != null) {
				throw new ConnectError("File already exist with same name.");
			}
			uploadedApp = uploadApp(authToken, file, false);
		}

		ResignFileResultDTO resigndto = ResignApis().resignInitiation(authToken,uploadedApp);
		ResignProgressStatusResultDTO progressDto;
		int lastStatus = -1, unchangedPolls = 0;
		// poll once a second until resigning is complete; a minute without progress ends it
		do {
			LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));
			progressDto = ResignApis().resignProgress(authToken, resigndto.resign_token, uploadedApp);
			unchangedPolls = progressDto.resign_status == lastStatus ? unchangedPolls + 1 : 0;
			lastStatus = progressDto.resign_status;
			if (unchangedPolls == 60) {
				throw new ConnectError("Resigning stopped at " + lastStatus + "%");
			}
		} while (progressDto.resign_status != 100);

		ResignFileDownloadResultDto downloadDto = ResignApis().resignFileDownload(authToken, resigndto.resign_token,
				uploadedApp);
		// The resigned file is renamed to the name in downloadDto.file, and replaceOriginalFile is
		// passed through as replace_originalfile.
		return renameFile(authToken, downloadDto.resign_file, downloadDto.file, replaceOriginalFile);
	}
	
	
	/* ### Instrumentation Code Start ### */
	
	private String instrumentationInitiation(String appName, String authToken) throws IOException, ConnectError {
		URL url = new URL(apiEndpoint + "app_instrumentation/initiate");
		System.out.println("URL " + url);
		String jsonData = "{\"token\": \"@token\", \"fileName\": \"@fileName\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@fileName", appName);
		System.out.println("JSON Data " + jsonData);
		String val = new WebServiceClient().callService(url, jsonData);
		System.out.println("Initiate " + val);
		InitiateInstrumentationDto dto = gson.fromJson(val, InitiateInstrumentationDto.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result.instrumentation_token;
	}

	private InstrumentationProgressResultDto instrumentationProgress(String instrumentationToken, String authToken)
			throws IOException, ConnectError {
		URL url = new URL(apiEndpoint + "app_instrumentation/progress");
		String jsonData = "{\"token\": \"@token\", \"instrumentation-token\": \"@instrumentation-token\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@instrumentation-token", instrumentationToken);
		String val = new WebServiceClient().callService(url, jsonData);
		InstrumentationProgressDto dto = gson.fromJson(val, InstrumentationProgressDto.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result;
	}

	private String instrumentationFileDownloadToMyappDta(String instrumentationToken, String authToken)
			throws IOException, ConnectError {
		URL url = new URL(apiEndpoint + "app_instrumentation/download-to-cloud-drive");
		String jsonData = "{\"token\": \"@token\", \"instrumentation-token\": \"@instrumentation-token\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@instrumentation-token", instrumentationToken);
		String val = new WebServiceClient().callService(url, jsonData);
		InstrumentedFileDownloadDto dto = gson.fromJson(val, InstrumentedFileDownloadDto.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result.instrumented_file_name;
	}

	public String instrumentApplication(String appName, String authToken,Integer timeinterval, Integer retryCount) throws IOException, ConnectError, InterruptedException {
		// The steps run in order: initiate to get an instrumentation token, poll progress, then
		// copy the finished file to the cloud drive. If polling stops short of 100 percent,
		// ConnectError is raised.
		String instrumentationToken = instrumentationInitiation(appName, authToken);
		InstrumentationProgressResultDto progress = instrumentationProgressCheck(instrumentationToken, authToken,timeinterval, retryCount);
		int percentage_complete = Integer.parseInt(progress.percentage_complete);
		if (percentage_complete == 100) {
			System.out.println("Progress Complete");
			String instrumentedAppName = instrumentationFileDownloadToMyappDta(instrumentationToken, authToken);
			return instrumentedAppName;
		} else {
			System.out.println("progress stuck");
			throw new ConnectError("Something wrong in instrumentation progress");
		}
	}
	
	/**
	 * Reads progress once and returns at once if it is already 100. Otherwise it sleeps
	 * timeinterval seconds before each further read. It returns when progress reaches 100, or when
	 * a reading equals the previous one and counter is already above retryCount. counter grows on
	 * every pass, not only on unchanged readings. With retryCount 2 and timeinterval 5, the
	 * earliest return for unchanged progress is the fourth read in the loop, about 20 seconds in.
	 * After that, any single unchanged reading ends the wait. Progress that keeps changing but
	 * never reaches 100 keeps the loop running. percentage_complete must be an integer string;
	 * "55.5" throws NumberFormatException.
	 */
	private InstrumentationProgressResultDto instrumentationProgressCheck(String instrumentationToken, String authToken, Integer timeinterval, Integer retryCount)
			throws IOException, ConnectError, InterruptedException {
		InstrumentationProgressResultDto instrumentationProgress = instrumentationProgress(instrumentationToken,
				authToken);
		int currentPercentage = Integer.parseInt(instrumentationProgress.percentage_complete);
		System.out.println("currentPercentage: " + currentPercentage);
		boolean isInstrumentationDone = currentPercentage == 100;
		System.out.println("Is InstrumentationDone: " + isInstrumentationDone);
		if (isInstrumentationDone) {
			return instrumentationProgress;
		}
		int counter = 0;
		while (true) {
			// timeinterval is in seconds.
			Thread.sleep(timeinterval*1000);
			instrumentationProgress = instrumentationProgress(instrumentationToken, authToken);
			System.out.println("percentage complete: " + instrumentationProgress.percentage_complete);
			int newPercentage = Integer.parseInt(instrumentationProgress.percentage_complete);
			System.out.println("Instrumentation Progress Percentage: " + newPercentage);
			isInstrumentationDone = newPercentage == 100;
			System.out.println("Is Instrumentation Done: " + isInstrumentationDone);
			boolean isInstrumentationStuck = currentPercentage == newPercentage;
			System.out.println("Is Instrumentation Stuck: " + isInstrumentationStuck);
			if (isInstrumentationDone || (isInstrumentationStuck && counter > retryCount)) {
				return instrumentationProgress;
			}
			currentPercentage = newPercentage;
			counter++;
		}
	}
	
	/* ### Instrumentation Code End ### */
	
	/*### start enabling report data(log and sesionrecording)*/
	
	public String enableReportData(String authToken, Integer rid, Boolean startDeviceLogs, Boolean startPerfomanceData,
			Boolean startSessionRecording) throws IOException, ConnectError {
		URL url = new URL(apiEndpoint + "startdeviceservices");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", "
					+ "\"startDeviceLogs\": \"@startDeviceLogs\", "
					+ "\"startPerformanceData\": \"@startPerformanceData\", "
					+ "\"startSessionRecording\": \"@startSessionRecording\"}";
		
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", "" + rid);
		jsonData = jsonData.replace("@startDeviceLogs", startDeviceLogs.toString().toLowerCase());
		jsonData = jsonData.replace("@startPerformanceData", startPerfomanceData.toString().toLowerCase());
		jsonData = jsonData.replace("@startSessionRecording", startSessionRecording.toString().toLowerCase());
		
		String val = new WebServiceClient().callService(url, jsonData);
		EnableReportDataDto dto = gson.fromJson(val, EnableReportDataDto.class);
		if (!dto.statuscode.equals(200)) {
			throw new ConnectError(dto.result);
		}
		return dto.result;
		
	}
	
	/*### end enabling report data(log and sesionrecording)*/
	
	// true when the major version is 8 or above
	private boolean checkPlatformVersion(String deviceVersion) {
		// Only the part before the first dot counts: "8.1" gives true and "7.1.2" gives false. A
		// version with no dot, such as "10", or a null version throws inside and is reported as
		// false.
		try {
			int indexOfDot=deviceVersion.indexOf('.');
			String majorPart=deviceVersion.substring(0,indexOfDot);
			int version = Integer.parseInt(majorPart);
			if(version < 8)
				return false;
			return true;		
		}catch(Exception e) {
			System.out.println("version not given");
			return false;
		}
	}
/**
 * get screen details of given device
 * @param authToken Authentication token for the user
 * @param rid Device Id rid of Device from BookingDtoDevice or BookingDtoResult
 * @param clientId Device client Id
 * @return String
 * @throws IOException , ConnectError
 */
public String getScreenDetails(String authToken, int rid , String clientId) throws IOException, ConnectError {
		URL url = new URL(apiEndpoint + "getscreendetails");

		String jsonData ="{\"token\": \"@token\", \"rid\": \"@rid\", \"clientId\": \"@clientId\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", ""+rid);
		jsonData = jsonData.replace("@clientId", clientId);
		
		String val = new WebServiceClient().callService(url, jsonData);

		System.out.println(val);

		ScreenDetailsResponseDTO dto = gson.fromJson(val, ScreenDetailsResponseDTO.class);

		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}

		// cut the fixed-length prefix and the two closing characters off the raw response
		return val.substring(44, val.length()-2);
	}

public String getImageId(String authToken,File file) throws ClientProtocolException, IOException, ConnectError {
	
	    // This upload uses Apache HttpClient directly and sends the token as a request header
	    // rather than as a form field.
	    CloseableHttpClient httpclient = HttpClients.createDefault();
	    MultipartEntityBuilder entitybuilder= MultipartEntityBuilder.create();
	    entitybuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	    entitybuilder.addBinaryBody("file", file);

	    HttpEntity mutiPartHttpEntity = entitybuilder.build();
	    RequestBuilder reqbuilder = RequestBuilder.post(apiEndpoint+ "v2/visual/upload-image");
	    reqbuilder.setEntity(mutiPartHttpEntity);
	    reqbuilder.addHeader("token", authToken);
	    
	    HttpUriRequest multipartRequest = reqbuilder.build();

	    HttpResponse httpresponse= httpclient.execute(multipartRequest);
	    // The body is read before the status check. A non-200 reply raises ConnectError without
	    // including the body.
	    String body= EntityUtils.toString(httpresponse.getEntity());  
	    httpclient.close();
	    
	    if(httpresponse.getStatusLine().getStatusCode() != 200){
	    		throw new ConnectError("upload unsuccessful");
	    }
	    
        JSONObject json=new JSONObject(body);

	    // A successful reply must carry a "data" object with a "fileId" entry; otherwise
	    // JSONObject throws.
	    JSONObject data = (JSONObject) json.get("data");
	    
	    String fileId= data.get("fileId").toString();
	    
	    return fileId;
}	
}
