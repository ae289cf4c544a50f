package devicecloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Stand-in for the device cloud. The real service is a server that commands phones; this one
 * answers the client's HTTP calls under /api/ from state it keeps in memory: one account, the
 * phones of a data file, bookings, the cloud drive and a Phone stand-in per booking. It refuses
 * what the service would refuse (a wrong key, an unknown token, rid or file, a booked device).
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=devicecloud.DeviceCloudStub
 * Settings: stubs/devicecloud.properties, each overridable with -Ddevicecloud.name=value.
 */
public class DeviceCloudStub {

	/**
	 * A refused call; JSON calls answer it as result.error, downloads as HTTP 404, and one with a
	 * status as that HTTP status.
	 */
	static class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Refused(String message) {
			this(message, 0);
		}

		Refused(String message, int status) {
			super(message);
			this.status = status;
		}
	}

	/** One call: its JSON body (or multipart form fields), uploaded files and the exchange. */
	static class Call {
		JsonObject body = new JsonObject();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();
		HttpExchange exchange;

		String str(String key) throws Refused {
			JsonElement value = body.get(key);
			if (value == null || value.isJsonNull()) {
				throw new Refused("Missing parameter: " + key);
			}
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		}

		int integer(String key) throws Refused {
			return number(str(key));
		}
	}

	static int number(String text) throws Refused {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new Refused("Invalid number: " + text);
		}
	}

	interface Route {
		/** Returns the whole reply: JSON, a String sent as is, or bytes for a download. */
		Object answer(Call call) throws Exception;
	}

	static class Booking {
		int rid;
		JsonObject device;
		Phone phone;
		long expiresAt;
		boolean released;
		boolean appium;
		String cycleName;

		boolean active() {
			return !released && System.currentTimeMillis() < expiresAt;
		}
	}

	static class DriveFile {
		byte[] data;
		long uploadedAt = System.currentTimeMillis();

		DriveFile(byte[] data) {
			this.data = data;
		}
	}

	final Properties settings;
	final Gson gson = new Gson();
	final SecureRandom random = new SecureRandom();
	final Set<String> tokens = new HashSet<String>();
	final List<JsonObject> devices = new ArrayList<JsonObject>();
	final Map<Integer, Booking> bookings = new LinkedHashMap<Integer, Booking>();
	final Map<String, Map<String, DriveFile>> drive = new HashMap<String, Map<String, DriveFile>>();
	final Map<String, Route> routes = new HashMap<String, Route>();
	/** Routes whose refusals are answered as HTTP 404, as downloads are. */
	final Set<String> downloads = new HashSet<String>();
	/** Routes that read no state, answered without waiting for other calls. */
	final Set<String> unlocked = new HashSet<String>();
	int nextRid;
	int minuteBalance;
	HttpServer http;
	SshGateway ssh;

	DeviceCloudStub(Properties settings) throws IOException {
		this.settings = settings;
		this.nextRid = Integer.parseInt(setting("firstRid"));
		this.minuteBalance = Integer.parseInt(setting("minuteBalance"));
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(setting("devices")), StandardCharsets.UTF_8)) {
			for (JsonElement device : JsonParser.parseReader(in).getAsJsonArray()) {
				devices.add(device.getAsJsonObject());
			}
		}
		accountRoutes();
		deviceRoutes();
		driveRoutes();
		phoneRoutes();
		new SessionRoutes(this);
		new DriveServices(this);
	}

	String setting(String name) {
		return System.getProperty("devicecloud." + name, settings.getProperty(name));
	}

	/**
	 * Reads stubs/devicecloud.properties, lays the given settings over it and starts the server.
	 */
	public static DeviceCloudStub start(Properties overrides) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("stubs/devicecloud.properties")) {
			settings.load(in);
		}
		settings.putAll(overrides);
		DeviceCloudStub stub = new DeviceCloudStub(settings);
		stub.http = HttpServer.create(new InetSocketAddress(Integer.parseInt(stub.setting("port"))), 0);
		stub.http.createContext("/", stub::handle);
		stub.http.setExecutor(Executors.newCachedThreadPool());
		stub.http.start();
		stub.ssh = new SshGateway(stub);
		return stub;
	}

	public static void main(String[] args) throws Exception {
		DeviceCloudStub stub = start(new Properties());
		System.out.println("Device cloud stand-in: " + stub.endpoint());
		System.out.println("Account: " + stub.setting("email") + " / " + stub.setting("apiKey"));
		System.out.println("SSH port " + stub.sshPort() + "; trust it with this line in ~/.ssh/known_hosts:");
		System.out.println(stub.knownHostsLine());
	}

	public String endpoint() {
		return base() + "api/";
	}

	/** The stand-in's own address, for the URLs it hands out. */
	String base() {
		return "http://" + setting("host") + ":" + http.getAddress().getPort() + "/";
	}

	public int sshPort() {
		return ssh.port();
	}

	/** The line a client's ~/.ssh/known_hosts needs to trust the SSH server. */
	public String knownHostsLine() throws Exception {
		return ssh.knownHostsLine();
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		// Web servers read "//" as "/"; the /api/ prefix is optional.
		String name = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/(api/?)?", "");
		Route route = routes.get(name);
		Object reply;
		int status = 200;
		try {
			if (route == null) {
				throw new Refused("Unknown API: " + name);
			}
			Call call = read(exchange);
			if (unlocked.contains(name)) {
				reply = route.answer(call);
			} else {
				synchronized (this) {
					reply = route.answer(call);
				}
			}
		} catch (Refused e) {
			if (e.status > 0) {
				status = e.status;
				reply = obj("error", e.getMessage());
			} else if (downloads.contains(name) || route == null) {
				status = 404;
				reply = e.getMessage();
			} else {
				reply = error(e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] bytes = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply instanceof JsonElement
				? "application/json; charset=utf-8" : reply instanceof byte[] ? "application/octet-stream" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Call read(HttpExchange exchange) throws IOException, Refused {
		Call call = new Call();
		call.exchange = exchange;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(buffer);
		}
		byte[] body = buffer.toByteArray();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			Multipart.parse(body, contentType, call);
		} else if (body.length > 0) {
			try {
				call.body = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Refused("Malformed JSON body");
			}
		}
		return call;
	}

	static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
		}
		return o;
	}

	/** {"result": {...}} with code 200, the shape of most replies. */
	static JsonObject result(Object... keysAndValues) {
		JsonObject result = obj(keysAndValues);
		result.addProperty("code", 200);
		return obj("result", result);
	}

	static JsonObject error(String message) {
		return obj("result", obj("error", message, "code", 400));
	}

	void route(String name, Route route) {
		routes.put(name, route);
	}

	// ---- checks

	String token(Call call) throws Refused {
		String token = call.str("token");
		if (!tokens.contains(token)) {
			throw new Refused("Invalid token");
		}
		return token;
	}

	/** The booking named by the call's rid, active or ended. */
	Booking pastOrActive(Call call) throws Refused {
		token(call);
		return pastOrActive(call.integer("rid"));
	}

	Booking pastOrActive(int rid) throws Refused {
		Booking booking = bookings.get(rid);
		if (booking == null) {
			throw new Refused("Invalid rid: " + rid);
		}
		return booking;
	}

	/** The active booking named by the call's rid. */
	Booking booking(Call call) throws Refused {
		token(call);
		return active(call.integer("rid"));
	}

	Booking active(int rid) throws Refused {
		Booking booking = pastOrActive(rid);
		if (!booking.active()) {
			throw new Refused("Booking " + rid + " has ended");
		}
		return booking;
	}

	Booking activeBookingOf(int deviceId) {
		for (Booking booking : bookings.values()) {
			if (booking.active() && booking.device.get("id").getAsInt() == deviceId) {
				return booking;
			}
		}
		return null;
	}

	JsonObject device(int id) throws Refused {
		for (JsonObject device : devices) {
			if (device.get("id").getAsInt() == id) {
				return device;
			}
		}
		throw new Refused("Invalid device id: " + id);
	}

	Booking book(JsonObject device, int minutes, boolean appium) throws Refused {
		if (activeBookingOf(device.get("id").getAsInt()) != null) {
			throw new Refused("Device " + device.get("full_name").getAsString() + " is already booked");
		}
		if (minutes <= 0) {
			throw new Refused("Invalid duration: " + minutes);
		}
		Booking booking = new Booking();
		booking.rid = nextRid++;
		booking.device = device;
		booking.phone = new Phone(device);
		booking.expiresAt = System.currentTimeMillis() + minutes * 60000L;
		booking.appium = appium;
		bookings.put(booking.rid, booking);
		return booking;
	}

	String newToken() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	String pageUrl(Booking booking) {
		return base() + "device/" + booking.rid;
	}

	// ---- account

	private void accountRoutes() {
		route("access", call -> {
			String header = call.exchange.getRequestHeaders().getFirst("Authorization");
			String[] credentials = header == null || !header.startsWith("Basic ") ? new String[0]
					: new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			if (credentials.length != 2 || !credentials[0].equalsIgnoreCase(setting("email"))
					|| !credentials[1].equals(setting("apiKey"))) {
				throw new Refused("Invalid email or API key");
			}
			String token = newToken();
			tokens.add(token);
			return result("token", token);
		});
		route("exit", call -> {
			tokens.remove(token(call));
			return result("msg", "Token revoked");
		});
		route("get_user_details", call -> result("token", token(call), "Name", setting("name"), "Email", setting("email"),
				"Phone", setting("phone"), "uid", 1, "IsAdmin", 0, "Plan", setting("plan"), "MinuteBalance", minuteBalance,
				"PlansEnabled", setting("plansEnabled")));
		route("getEffectiveUserFeatureSet", call -> result("token", token(call), "effective_user_featureset",
				obj("Certifaya_Session_Count", Integer.parseInt(setting("certifayaSessionCount")))));
		route("deductCredits", call -> {
			token(call);
			int minutes = call.integer("duration");
			if (minutes < 0 || minutes > minuteBalance) {
				throw new Refused("Cannot deduct " + minutes + " minutes from a balance of " + minuteBalance);
			}
			minuteBalance -= minutes;
			return result("stat", "success", "paid_stat", 1, "power_stat", 0, "MinuteBalance", minuteBalance,
					"DeductedBalance", minutes);
		});
		route("getClouds", call -> {
			JsonArray clouds = new JsonArray();
			clouds.add(obj("country", "Local", "url", base(), "id", "1"));
			return obj("result", clouds);
		});
	}

	// ---- devices and bookings

	private void deviceRoutes() {
		route("devices", call -> devices(call, false));
		route("devices_appium", call -> devices(call, true));
		route("book_device", call -> {
			token(call);
			Booking booking = book(device(call.integer("id")), call.integer("duration"), false);
			return result("rid", booking.rid, "token", call.str("token"));
		});
		route("instant_access", call -> {
			token(call);
			Booking booking = book(device(call.integer("id")), call.integer("duration"), false);
			return result("URL", pageUrl(booking));
		});
		route("get_device_url", call -> result("URL", pageUrl(booking(call))));
		route("update_automation", call -> {
			token(call);
			for (String rid : call.str("rid").split(",")) {
				active(number(rid)).cycleName = call.str("cyclename");
			}
			return result("msg", "Live view updated");
		});
		route("release_device", call -> {
			booking(call).released = true;
			return result("msg", "Device released");
		});
	}

	/**
	 * "devices" lists the phones of a platform free right now; "devices_appium" lists them all, a
	 * phone booked for Appium still available to its booker.
	 */
	private JsonObject devices(Call call, boolean appium) throws Refused {
		token(call);
		String platform = call.str("platform");
		boolean onlyAvailable = !appium && Boolean.parseBoolean(call.str("available_now"));
		JsonArray models = new JsonArray();
		for (JsonObject device : devices) {
			if (!device.get("platform").getAsString().equalsIgnoreCase(platform)) {
				continue;
			}
			Booking booking = activeBookingOf(device.get("id").getAsInt());
			boolean bookedForAppium = booking != null && booking.appium;
			boolean available = booking == null || (appium && bookedForAppium);
			if (onlyAvailable && !available) {
				continue;
			}
			JsonObject model = device.deepCopy();
			model.addProperty("index", models.size());
			model.addProperty("available", available);
			model.addProperty("booked_appium", bookedForAppium);
			models.add(model);
		}
		return result("token", call.str("token"), "models", models);
	}

	// ---- cloud drive

	Map<String, DriveFile> folder(String dir) {
		return drive.computeIfAbsent(dir, d -> new LinkedHashMap<String, DriveFile>());
	}

	DriveFile driveFile(String dir, String name) throws Refused {
		DriveFile file = folder(dir).get(name);
		if (file == null) {
			throw new Refused("File not found: " + name);
		}
		return file;
	}

	static JsonObject fileDto(String name, DriveFile file) {
		SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy, hh:mm:ss aaa (z)", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		int dot = name.lastIndexOf('.');
		return obj("file", name, "time_UTC", format.format(new Date(file.uploadedAt)), "size_KB", (file.data.length + 1023) / 1024,
				"extension", dot < 0 ? "" : name.substring(dot));
	}

	/** A name not yet in the folder: "a.apk", then "a_1.apk", "a_2.apk"... */
	String freeName(String dir, String name) {
		int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
		String free = name;
		for (int i = 1; folder(dir).containsKey(free); i++) {
			free = name.substring(0, dot) + "_" + i + name.substring(dot);
		}
		return free;
	}

	private void driveRoutes() {
		route("upload_file", call -> {
			token(call);
			if (!call.files.containsKey("file")) {
				throw new Refused("No file uploaded");
			}
			String name = call.fileNames.get("file");
			folder("data").put(name, new DriveFile(call.files.get("file")));
			return result("file", name, "token", call.str("token"));
		});
		route("drive", call -> {
			token(call);
			String filter = call.str("filter");
			int limit = call.integer("limit");
			List<Map.Entry<String, DriveFile>> files = new ArrayList<Map.Entry<String, DriveFile>>(folder("data").entrySet());
			files.sort((a, b) -> Long.compare(b.getValue().uploadedAt, a.getValue().uploadedAt));
			JsonArray list = new JsonArray();
			for (Map.Entry<String, DriveFile> file : files) {
				if ((filter.equalsIgnoreCase("all") || file.getKey().toLowerCase().endsWith("." + filter.toLowerCase()))
						&& (limit <= 0 || list.size() < limit)) {
					list.add(fileDto(file.getKey(), file.getValue()));
				}
			}
			return result("token", call.str("token"), "files", list);
		});
		route("rename", call -> {
			token(call);
			String from = call.str("current_filename");
			DriveFile file = driveFile("data", from);
			String to = call.str("new_filename");
			if (!to.equals(from) && !Boolean.parseBoolean(call.str("replace_originalfile"))) {
				to = freeName("data", to);
			}
			folder("data").remove(from);
			folder("data").put(to, file);
			return result("filename", to);
		});
		route("download_file", call -> {
			token(call);
			return driveFile(call.str("dir"), call.str("filename")).data;
		});
		downloads.add("download_file");
		route("delete_file", call -> {
			token(call);
			driveFile(call.str("dir"), call.str("filename"));
			folder(call.str("dir")).remove(call.str("filename"));
			return result("msg", "File deleted");
		});
	}

	// ---- the phones

	private void phoneRoutes() {
		route("install_app", call -> {
			Booking booking = booking(call);
			String name = call.str("filename");
			driveFile("data", name);
			String extension = booking.phone.android ? ".apk" : ".ipa";
			if (!name.toLowerCase().endsWith(extension)) {
				throw new Refused("Only " + extension + " files install on this device");
			}
			// The package is taken from the file name: "com.ba.mobile.apk" installs com.ba.mobile.
			String base = name.substring(0, name.length() - 4);
			String packageName = base.contains(".") ? base : "com.app." + base.toLowerCase().replaceAll("[^a-z0-9]", "_");
			booking.phone.install(packageName, base);
			return result("token", call.str("token"), "msg", "success", "package", packageName);
		});
		route("applist", call -> result("applist", gson.toJsonTree(booking(call).phone.apps)));
		route("execute_adb", call -> {
			Booking booking = booking(call);
			if (!booking.phone.android) {
				throw new Refused("adb commands run on Android devices only");
			}
			return result("token", call.str("token"), "adbreply", booking.phone.adb(call.str("adbCommand")));
		});
		route("capture_device_screenshot", call -> {
			Booking booking = booking(call);
			String name = freeName("screenshot", booking.rid + "_screenshot.png");
			folder("screenshot").put(name, new DriveFile(booking.phone.screenshot(Boolean.parseBoolean(call.str("skin")))));
			return result("filename", name, "dir", "screenshot");
		});
		// The prefix is 44 characters long: Connector.getScreenDetails cuts it and the closing "}}".
		route("getscreendetails", call -> "{\"result\":{\"code\":200,\"msg\":\"success\",\"log\":"
				+ obj("elements", booking(call).phone.screen()) + "}}");
		route("sendhome", call -> result("msg", booking(call).phone.home()));
		route("sendclick", call -> result("msg", booking(call).phone.click(call.integer("xCordinate"), call.integer("yCordinate"))));
		route("sendswipe", call -> result("msg", booking(call).phone.swipe(call.integer("fromXCordinate"), call.integer("fromYCordinate"),
				call.integer("toXCordinate"), call.integer("toYCordinate"), call.str("duration"))));
		route("sendtext", call -> result("msg", booking(call).phone.type(call.str("text"))));
		route("start_performance_data", call -> {
			Booking booking = booking(call);
			booking.phone.performancePackage = call.str("pkg");
			return result("msg", "Performance data started for " + call.str("pkg"));
		});
		route("startdeviceservices", call -> {
			try {
				Phone phone = booking(call).phone;
				phone.logsStarted |= Boolean.parseBoolean(call.str("startDeviceLogs"));
				if (Boolean.parseBoolean(call.str("startPerformanceData")) && phone.performancePackage == null) {
					phone.performancePackage = "all";
				}
				return obj("statuscode", 200, "result", "Device services started");
			} catch (Refused e) {
				return obj("statuscode", 400, "result", e.getMessage());
			}
		});
		route("manual_access_files_list", call -> {
			Booking booking = pastOrActive(call);
			JsonArray files = new JsonArray();
			for (String name : manualFiles(booking).keySet()) {
				files.add(fileDto(name, new DriveFile(manualFiles(booking).get(name))));
			}
			return obj("result", obj("token", call.str("token"), "code", "200", "res", files));
		});
		route("download_manual_access_data", call -> {
			byte[] data = manualFiles(pastOrActive(call)).get(call.str("filename"));
			if (data == null) {
				throw new Refused("File not found: " + call.str("filename"));
			}
			return data;
		});
		downloads.add("download_manual_access_data");
		route("download_performance_data", call -> {
			Booking booking = pastOrActive(call);
			String type = call.str("graph_type");
			if (!type.equals("battery") && !type.equals("dumpsy")) {
				throw new Refused("Invalid graph_type: " + type);
			}
			return obj("result", obj("token", call.str("token"), "code", "200",
					"res", booking.phone.performanceData(type.equals("battery"))));
		});
	}

	/** The files a manual session leaves: its device log and performance data, once started. */
	private Map<String, byte[]> manualFiles(Booking booking) {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		if (booking.phone.logsStarted) {
			files.put("devicelogs_" + booking.rid + ".txt", booking.phone.log.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (booking.phone.performancePackage != null) {
			files.put("performance_" + booking.rid + ".txt", booking.phone.performanceData(false).getBytes(StandardCharsets.UTF_8));
		}
		return files;
	}
}
