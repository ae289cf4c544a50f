/*
 * Runs an interactive session that picks and books a remote device, makes sure matching iOS debug
 * symbols exist in the user's Xcode DeviceSupport folder, and then links the device to this
 * machine. deviceTunnel drives the flow: executeiOSBuild checks the folder and calls downloadFile,
 * which fetches a zip, extracts it with unzip and extractFile, deletes it and changes ownership of
 * the extracted folder. For iOS, the local usbmuxd socket is moved aside and socat serves that
 * path, forwarding to the bridge port that Connector returns; typing EXIT moves the original
 * socket back. Every step shares the normalized apiEndpoint.
 */
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tunnel {
	/**
	 * Used as-is when the constructor gets null; any non-null endpoint goes through setApiEndpoint
	 * instead.
	 */
	private String apiEndpoint = "https://dev-main.tunnel.example";
	private static String OS = null;

	public Tunnel() {
		this(null);
	}

	/**
	 * Null returns early and keeps the default, because setApiEndpoint calls endsWith and would
	 * throw on null.
	 */
	public Tunnel(String apiEndpoint) {
		if (apiEndpoint == null) {
			return;
		}
		setApiEndpoint(apiEndpoint);

	}

	public void setApiEndpoint(String apiEndpoint) {
		if (apiEndpoint.endsWith(".com"))
			apiEndpoint += "/api/";
		if (apiEndpoint.endsWith(".com/"))
			apiEndpoint += "api/";
		if (apiEndpoint.endsWith(".com/api"))
			apiEndpoint = apiEndpoint.replace(".com/api", ".com/api/");
		if (!apiEndpoint.endsWith("/"))
			apiEndpoint += "/api/";
		this.apiEndpoint = apiEndpoint;
	}

	public String getApiEndpoint() {
		return apiEndpoint;
	}

	/**
	 * The order of steps matters: the device is chosen and its symbols are checked before booking,
	 * and the usbmuxd socket is moved aside before socat listens on its path.
	 */
	public void deviceTunnel(String userName, String authToken, String deviceOs, String userDirName) throws Exception {
		Connector con = new Connector(apiEndpoint);

		String response = null;
		String version = null;
		String exitCommand = "mv /var/run/usbmuxd.pcloudy /var/run/usbmuxd";

		System.out.println("\nList of Available Devices:");

		MobileDevice selectedDevice = con.chooseSingleDevice(authToken, deviceOs);

		System.out.println();

		System.out.println("Enter intended duration of use.(in minutes)");
		Scanner sc=new Scanner(System.in);
		// nextInt throws InputMismatchException on non-numeric input, before anything is booked.
		int deviceBookingMins=sc.nextInt();

		System.out.println("selected  " + (selectedDevice.full_name).replaceAll("_", " "));

		
		version = selectedDevice.getVersion().toString();
		
	

		// A version like "16.0" is trimmed to "16" for the symbol lookup, and "15.4" passes
		// through unchanged; both branches check symbols before booking.
		if (version.endsWith(".0")) {
			version = version.endsWith(".0") ? version.substring(0, version.length() - 2) : version;
						executeiOSBuild(apiEndpoint, userDirName, version);
		} else {
						executeiOSBuild(apiEndpoint, userDirName, version);

		}

		
		BookingDtoResult bookedDevice=con.bookDevice(authToken, deviceBookingMins, selectedDevice);

		if (deviceOs.equals("IOS")) {

			try {

				// On non-Mac systems this throws a plain Exception, which the IOException catch
				// below does not take, so it reaches the caller.
				executeIOSDeviceTunnelCommand();

				// The bridge is requested on 2222, and the local port is the text after the last
				// colon, e.g. "host:40001" gives "40001"; a reply without a colon is used whole.
				String iosConnect = con.startAdbBridge(userName, authToken, bookedDevice,2222);
				String[] parts = iosConnect.split(":");
				String port = parts[parts.length - 1];

				// socat recreates /var/run/usbmuxd as a listening socket with mode 777 and forks a
				// TCP connection to the bridge port for each client, so local tools reach the
				// remote device through the usual socket path.
				response = "socat -t100 UNIX-LISTEN:/var/run/usbmuxd,mode=777,reuseaddr,fork TCP-CONNECT:127.0.0.1:" + port;

				Process socat = null;
				try {
					System.out.println("Connecting to device...");

					// A failure to start is only printed and leaves socat null, which the destroy
					// calls below check for.
					socat = Runtime.getRuntime().exec(response);

				} catch (Exception ex) {
					ex.printStackTrace();

				}
				System.out.println(".........iOS Device is now connected to your machine............");
				System.out.println();
				System.out.println("Please type 'EXIT' to exit.");

				Scanner s = new Scanner(System.in);
				String exitText = s.next();
				// Any other first token keeps the session open until one more byte is read, then
				// stops socat without this method moving the socket back.
				if ("exit".equalsIgnoreCase(exitText)) {
					// socat stops listening on the socket before the system's socket is put back
					if (socat != null) socat.destroy();
					Runtime.getRuntime().exec(exitCommand);


				} else {
					System.in.read();
					if (socat != null) socat.destroy();
				}

			} catch (IOException ex) {
				
				ex.printStackTrace();
				System.out.println("error reading the text");
			}
		} else {

			// For other OS values, the reply to a bridge request on 1234 is itself run as a
			// command line.
			response = con.startAdbBridge(userName, authToken, bookedDevice, 1234);

			Runtime.getRuntime().exec(response);

			System.out.println("..............iOS device is connected to your local system...........");
			System.out.println();

			System.out.println("Please press Enter if you want to exit.");
			System.in.read();

		}

	}

	/**
	 * Renames the system usbmuxd socket so that socat can take its path; the restore commands move
	 * it back. It throws on non-Mac systems before touching anything, and a failing exec is only
	 * printed.
	 */
	public static void executeIOSDeviceTunnelCommand() throws Exception {
		if (isMac()) {

			try {
				Runtime.getRuntime().exec("mv /var/run/usbmuxd /var/run/usbmuxd.pcloudy");

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			throw new Exception("iOS device tunnel not support on this operating system. Please use Mac.");
		}

	}

	public void executeiOSBuild(String apiEndpoint, String userDirName, String deviceVersion) throws Exception {
		String path = "/Users/" + userDirName + "/Library/Developer/Xcode/iOS DeviceSupport";
		String fileDestination = "/Users/" + userDirName + "/Library/Developer/Xcode/iOS DeviceSupport";

		File f = new File(fileDestination);
		if (!f.exists()) {
			// mkdir creates only the last level, so the Xcode folder above it must already exist;
			// the sudo chown starts without being waited for.
			f.mkdir();
			
			String chmod[] = { "sudo", "/usr/sbin/chown", "-R", userDirName + ":", fileDestination };
			System.out.println("chmod in progress...");
			Runtime.getRuntime().exec(chmod);
		}

		// grep treats the version as a regular expression matched anywhere in a name, and only the
		// first output line is examined. For version "15" and an entry "15.2 x", the first token
		// "15.2" differs from "15" and triggers a download; no output at all also leads to a
		// download.
		String[] cmd = { "/bin/sh", "-c", "/bin/ls \"" + path + "\" | grep  " + deviceVersion };

		Process proc = Runtime.getRuntime().exec(cmd);

		String s = null;
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		String line = stdInput.readLine();

		if (line != null) {
			String[] tokens = line.split(" ");
			String firstToken = tokens[0];

			if (!firstToken.equalsIgnoreCase(deviceVersion)) {
				System.out.println("File Downloading Please Wait!!!!!");

				downloadFile(fileDestination, deviceVersion, userDirName);

			} else {
				System.out.println("Symbols available. No need to download.");
			}

		} else {

			downloadFile(fileDestination, deviceVersion, userDirName);
		}

		stdInput.close();

	}

	public static String getOsName() {
		if (OS == null) {
			OS = System.getProperty("os.name");
		}
		return OS;
	}

	public static boolean isMac() {

		return getOsName().startsWith("Mac");
	}

	/**
	 * Fetches the symbols zip from apiEndpoint + "iosSymbolic?version=", unzips it into
	 * fileDestination, removes the zip, finds the extracted folder by listing, and hands its
	 * ownership to userDirName through sudo chown. A non-200 reply only prints the code.
	 */
	public void downloadFile(String fileDestination, String version, String userDirName)
			throws IOException, InterruptedException {

		System.out.println("api end point: " + apiEndpoint);

		URL url = new URL(apiEndpoint + "iosSymbolic?version=" + version);
		System.out.println("url is : " + url);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		int responseCode = httpConn.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_OK) {
			String fileName = "";
			String disposition = httpConn.getHeaderField("Content-Disposition");
			String contentType = httpConn.getContentType();
			long contentLength = httpConn.getContentLengthLong();

			System.out.println("sdkfjlsdjflsd: " + disposition);

			if (disposition != null) {
				System.out.println("sdkfjlsdjflsd: " + disposition);

				int index = disposition.indexOf("filename=");
				if (index > 0) {
					// Skips the nine characters of "filename=" plus an opening quote and drops the
					// last character, so attachment; filename="s.zip" gives s.zip. Without the
					// header, or with "filename=" at index 0, fileName stays empty.
					fileName = disposition.substring(index + 10, disposition.length() - 1);
				}
			}

			// opens input stream from the HTTP connection
			InputStream inputStream = httpConn.getInputStream();

			String saveFilePath = fileDestination + File.separator + fileName;
			// Rejects a server-supplied name that resolves outside fileDestination, e.g.
			// "../x.zip", before anything is written.
			checkInsideDirectory(new File(fileDestination), saveFilePath);

			System.out.println("------ symbolic file path ------- " + fileDestination);
			System.out.println("------ symbolic file path ------- " + fileName);
			System.out.println("------ symbolic file path ------- " + saveFilePath);

			// opens an output stream to save into file
			FileOutputStream outputStream = new FileOutputStream(saveFilePath);

			int bytesRead = -1;
			byte[] buffer = new byte[2048];
			long totalBytesRead = 0;

			// The progress bar is drawn only when a length was sent, since getContentLengthLong
			// returns -1 otherwise.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
				if (contentLength > 0) showProgressBar(totalBytesRead, contentLength);

			}

			outputStream.close();
			inputStream.close();

			System.out.println("File downloaded");
			System.out.println("File unzip in progress.....");
			System.out.println("saveFilePath: " + saveFilePath);

			String chmod = "chown -R " + "\"" + saveFilePath + "\" -d" + " \"" + fileDestination + "\"";
			unzip(saveFilePath, fileDestination);

			String[] remove_zip = { "/bin/sh", "-c", "/bin/rm " + "\"" + saveFilePath + "\"" };
			try {
				System.out.println("chmod in progress...");
				Process proc_rm = Runtime.getRuntime().exec(remove_zip);

				BufferedReader stdError = new BufferedReader(new InputStreamReader(proc_rm.getErrorStream()));
				String s1 = null;

				while ((s1 = stdError.readLine()) != null) {
					System.out.println("err " + s1);
				}
				System.out.println("chmod done......");

			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}

			Runtime.getRuntime().exec(remove_zip);

			String[] cmd2 = { "/bin/sh", "-c", "/bin/ls \"" + fileDestination + "\" | grep  " + version };
			Process proc = Runtime.getRuntime().exec(cmd2);

			String s = null;
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			System.out.println("standard outpi]ut");
			
			// The first line of the listing is taken as the extracted folder's name; if nothing
			// matches it is null, and the path ends in "null".
			String symbolsFolderName = stdInput.readLine();
			
			System.out.println(symbolsFolderName);
			String temp_data = "/Users/" + userDirName + "/Library/Developer/Xcode/iOS DeviceSupport/" + symbolsFolderName;
			System.out.println("string hello " +temp_data);
			
			
			// Waits five seconds before chown; waitFor then blocks until chown exits, and its
			// stderr lines are echoed.
			Thread.sleep(5000);
			String[] perm = { "sudo", "/usr/sbin/chown", "-R", userDirName + ":", temp_data };
			System.out.println(new File(perm[1]).exists());
			System.out.println(new File(temp_data).exists());
			System.out.println("perm 4: " + Arrays.toString(perm));
			try {
				System.out.println("chmod in progress...");
				Process pr = Runtime.getRuntime().exec(perm);
				
				pr.waitFor();
				
				BufferedReader stdError = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
				String s1 = null;

				while ((s1 = stdError.readLine()) != null) {
					System.out.println("err " + s1);
				}
				System.out.println("chmod done......");
				
				
				
			} catch (InterruptedException e) {
				
				e.getMessage();
				e.printStackTrace();
				
				
			}
			
		} else {
			System.out.println("No file to download. Server replied HTTP code: " + responseCode);
		}
		httpConn.disconnect();
	}
	
	private static int lastPercent = 0;
	/**
	 * Draws a 65-character bar: for current 50 and total 200, 50*65/200 gives 16 '=' and 49
	 * spaces, at 25%. A line prints only when the percentage differs from the static lastPercent,
	 * which all instances share and which carries over between downloads.
	 */
	public void showProgressBar(long current, long total) {

		long progressOutOf65 = current * 65 / total;
		String bar = "";
		for (int i = 0; i < progressOutOf65; i++) {
			bar += "=";
		}
		for (long i = progressOutOf65; i < 65; i++) {
			bar += " ";
		}

		int percent = (int) ((current * 100) / total);
		if (lastPercent != percent)
			System.out.println("|" + bar + "| (" + percent + "%) " + "\r");

		if (percent < 0) {
			System.err.println(current + " " + total);
		}
		lastPercent = percent;
	}

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Extracts a zip file specified by the zipFilePath to a directory specified by
	 * destinationPath (will be created if does not exists)
	 * 
	 * @param zipFilePath
	 * @param destinationPath
	 * @throws IOException
	 */
	public static void unzip(String zipFilePath, String destinationPath) throws IOException {

		System.out.println("file unzip in Process Please Wait....");
		File destDir = new File(destinationPath);
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		// Each entry is checked against destDir before anything is created for it; an entry like
		// "../x" throws and leaves earlier entries already extracted.
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		ZipEntry entry = zipIn.getNextEntry();
		// iterates over entries in the zip file
		while (entry != null) {
			String filePath = destinationPath + File.separator + entry.getName();
			checkInsideDirectory(destDir, filePath);
			if (!entry.isDirectory()) {
				// if the entry is a file, extracts it, making its folders first
				new File(filePath).getParentFile().mkdirs();
				extractFile(zipIn, filePath);
			} else {
				// if the entry is a directory, make the directory
				File dir = new File(filePath);
				dir.mkdirs();
			}
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
		System.out.println("file unzip success..");
	}

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links. The target must equal
	 * the base or start with the base plus a separator; the separator keeps "/a/bc" from passing
	 * for base "/a/b".
	 */
	private static void checkInsideDirectory(File baseDir, String filePath) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = new File(filePath).getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Path is outside of the target directory: " + filePath);
		}
	}

	/**
	 * Extracts a zip entry (file entry)
	 * 
	 * @param zipIn
	 * @param filePath
	 * @throws IOException
	 */
	private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
		// zipIn.read returns -1 at the end of the current entry, not of the archive, so only that
		// entry's bytes are written.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] bytesIn = new byte[2048];
		int read = 0;
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}

}
