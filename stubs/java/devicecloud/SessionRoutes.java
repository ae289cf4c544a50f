package devicecloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import devicecloud.DeviceCloudStub.Booking;
import devicecloud.DeviceCloudStub.Call;
import devicecloud.DeviceCloudStub.Refused;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static devicecloud.DeviceCloudStub.obj;
import static devicecloud.DeviceCloudStub.result;

/**
 * Stand-in for the device cloud: the calls that work on booked phones over a session. The
 * recorder and playback channel, automation runs, Appium sessions, network shaping and the
 * swapbox, all answered from the phones' state.
 */
class SessionRoutes {

	/** An automation run: one booking per device, advancing one step each time it is polled. */
	static class Task {
		int tid;
		String type;
		List<Booking> bookings = new ArrayList<Booking>();
		JsonObject request;
		int polls;
		boolean interrupted;

		String status() {
			if (interrupted) {
				return "Interrupted";
			}
			return polls <= 1 ? "Scheduled" : polls < 4 ? "Running" : "Completed";
		}
	}

	private static final String[][] NETWORK_PROFILES = {
			// name, upload speed, delay, loss, download speed, delay, loss
			{"2G", "50kbit", "400ms", "2%", "100kbit", "400ms", "2%"},
			{"3G", "768kbit", "150ms", "1%", "2mbit", "150ms", "1%"},
			{"4G", "10mbit", "50ms", "0%", "30mbit", "50ms", "0%"},
			{"Lossy Wifi", "5mbit", "20ms", "20%", "10mbit", "20ms", "20%"},
			{"No Signal", "0kbit", "0ms", "100%", "0kbit", "0ms", "100%"},
	};

	final DeviceCloudStub stub;
	final Map<Integer, Task> tasks = new HashMap<Integer, Task>();
	int nextTid;
	/** The Appium session of each token: its bookings and, once started, its hub. */
	final Map<String, List<Booking>> appiumBookings = new HashMap<String, List<Booking>>();
	final Map<String, String> appiumHubs = new HashMap<String, String>();

	SessionRoutes(DeviceCloudStub stub) {
		this.stub = stub;
		this.nextTid = Integer.parseInt(stub.setting("firstTid"));
		recorderRoutes();
		automationRoutes();
		appiumRoutes();
		networkAndSwapboxRoutes();
	}

	// ---- recorder and playback

	private Booking channel(Call call, String mode) throws Refused {
		Booking booking = stub.booking(call);
		if (!mode.equals(booking.phone.channelMode)) {
			throw new Refused("No " + mode + " channel on booking " + booking.rid);
		}
		return booking;
	}

	private void recorderRoutes() {
		stub.route("setup_channel", call -> {
			Booking booking = stub.booking(call);
			String mode = call.str("mode");
			if (!mode.equals("Recorder") && !mode.equals("Playback")) {
				throw new Refused("Invalid mode: " + mode);
			}
			if (!call.str("platform").equalsIgnoreCase(booking.device.get("platform").getAsString())) {
				throw new Refused("Booking " + booking.rid + " is no " + call.str("platform") + " device");
			}
			booking.phone.channelMode = mode;
			booking.phone.recordedSteps.clear();
			booking.phone.playbackReplies.clear();
			return result("msg", mode + " channel ready");
		});
		stub.route("start_android_recorder_process", call -> {
			Booking booking = stub.booking(call);
			if (!booking.phone.apps.containsKey(call.str("package"))) {
				throw new Refused("App not installed: " + call.str("package"));
			}
			booking.phone.adb("adb shell am start -n " + call.str("package") + "/" + call.str("mainActivity"));
			booking.phone.channelMode = "Recorder";
			return result("URL", stub.pageUrl(booking));
		});
		stub.route("fetch_recorded_steps", call -> {
			Phone phone = channel(call, "Recorder").phone;
			JsonArray steps = new JsonArray();
			phone.recordedSteps.forEach(steps::add);
			phone.recordedSteps.clear();
			return result("steps", steps);
		});
		stub.route("send_playback_command", call -> {
			Phone phone = channel(call, "Playback").phone;
			JsonObject message = call.body.getAsJsonObject("message");
			int serial = message.get("serial_number").getAsInt();
			phone.playbackReplies.add(obj("serial_number", serial, "message", play(phone, message.get("message").getAsString())));
			return result("msg", "Command " + serial + " sent");
		});
		stub.route("get_playback_response", call -> {
			Phone phone = channel(call, "Playback").phone;
			JsonArray messages = new JsonArray();
			phone.playbackReplies.forEach(messages::add);
			phone.playbackReplies.clear();
			return result("messages", messages);
		});
	}

	/**
	 * The phone's answer to a playback command: a findElements command counts the elements on
	 * screen whose label contains the accessor value; any other message is acknowledged.
	 */
	private static String play(Phone phone, String message) {
		JsonObject command = null;
		try {
			command = JsonParser.parseString(message).getAsJsonObject();
		} catch (RuntimeException e) {
			// plain text
		}
		if (command == null || !command.has("functionname")) {
			return "ACK " + message;
		}
		String function = command.get("functionname").getAsString();
		if (!function.equals("findElements")) {
			return obj("functionname", function, "status", "FAIL", "result", "Unsupported function").toString();
		}
		String wanted = command.has("accessorvalue") ? command.get("accessorvalue").getAsString() : "";
		int found = 0;
		for (JsonElement e : phone.screen().get(0).getAsJsonObject().getAsJsonArray("elements")) {
			if (e.getAsJsonObject().getAsJsonObject("attributes").get("label").getAsString().contains(wanted)) {
				found++;
			}
		}
		return obj("functionname", function, "status", "PASS", "result", String.valueOf(found)).toString();
	}

	// ---- automation

	/** The device ids of a call, given as "12, 34" or as [12, 34]. */
	private static List<Integer> ids(Call call) throws Refused {
		JsonElement devices = call.body.get("devices");
		List<Integer> ids = new ArrayList<Integer>();
		if (devices != null && devices.isJsonArray()) {
			for (JsonElement id : devices.getAsJsonArray()) {
				ids.add(id.getAsInt());
			}
		} else {
			for (String id : call.str("devices").split(",")) {
				ids.add(DeviceCloudStub.number(id));
			}
		}
		return ids;
	}

	/** Books the devices and the files for a run; every file must be in the cloud drive. */
	private JsonObject schedule(Call call, String type, String durationKey, String... fileKeys) throws Refused {
		stub.token(call);
		for (String key : fileKeys) {
			stub.driveFile("data", call.str(key));
		}
		List<Integer> ids = ids(call);
		for (int id : ids) {
			stub.device(id);
			if (stub.activeBookingOf(id) != null) {
				throw new Refused("Device " + id + " is already booked");
			}
		}
		Task task = new Task();
		task.tid = nextTid++;
		task.type = type;
		task.request = call.body;
		JsonArray taskList = new JsonArray();
		for (int id : ids) {
			Booking booking = stub.book(stub.device(id), call.integer(durationKey), false);
			booking.cycleName = call.body.has("cyclename") ? call.str("cyclename") : call.str("session");
			task.bookings.add(booking);
			taskList.add(obj("did", id, "rid", booking.rid, "status", "Scheduled"));
		}
		tasks.put(task.tid, task);
		return result("tid", task.tid, "stat", "success", "msg", type + " run scheduled on " + ids.size() + " device(s)", "tasks", taskList);
	}

	private Task task(Call call) throws Refused {
		stub.token(call);
		Task task = tasks.get(call.integer("tid"));
		if (task == null) {
			throw new Refused("Invalid tid: " + call.str("tid"));
		}
		return task;
	}

	private Booking taskBooking(Task task, int deviceId) throws Refused {
		for (Booking booking : task.bookings) {
			if (booking.device.get("id").getAsInt() == deviceId) {
				return booking;
			}
		}
		throw new Refused("Device " + deviceId + " is not in task " + task.tid);
	}

	private void automationRoutes() {
		stub.route("calabash_execution", call -> schedule(call, "Calabash", "duration", "app", "zip"));
		stub.route("monkey_execution", call -> schedule(call, "Monkey", "duration", "app"));
		stub.route("espresso_execution", call -> schedule(call, "Espresso", "duration", "app", "test"));
		stub.route("drive_espresso_orchestrator", call -> schedule(call, "Espresso", "duration", "Application",
				"Test-Application", "Service-Application", "Orchestrator-Application"));
		stub.route("firebaseAutomation_execution", call -> schedule(call, "Firebase", "duration", "Application", "Test-Application"));
		stub.route("get_automation_status", call -> {
			Task task = task(call);
			for (String did : call.str("did").split(",")) {
				taskBooking(task, DeviceCloudStub.number(did));
			}
			task.polls++;
			if (task.status().equals("Completed")) {
				for (Booking booking : task.bookings) {
					booking.released = true;
				}
			}
			return result("msg", task.status());
		});
		for (String type : new String[] {"Calabash", "Monkey", "Espresso"}) {
			String name = "download_" + type.toLowerCase() + "_result_file";
			stub.route(name, call -> {
				Task task = task(call);
				Booking booking = taskBooking(task, call.integer("did"));
				if (!task.type.equals(type) || !task.status().equals("Completed")) {
					throw new Refused("No " + type + " result for task " + task.tid + " yet");
				}
				return (type + " run " + task.tid + " (" + booking.cycleName + ") on " + booking.device.get("full_name").getAsString()
						+ "\nfile: " + call.str("filename") + "\nstatus: " + task.status() + "\nrequest: " + task.request
						+ "\ndevice log:\n" + booking.phone.log).getBytes(StandardCharsets.UTF_8);
			});
			stub.downloads.add(name);
		}
		stub.route("espresso_report", call -> {
			Task task = task(call);
			if (!task.type.equals("Espresso")) {
				throw new Refused("Task " + task.tid + " is no Espresso run");
			}
			return result("url", stub.base() + "reports/espresso/" + task.tid);
		});
		stub.route("automationInterrupt", call -> {
			stub.token(call);
			int stopped = 0;
			for (int id : ids(call)) {
				for (Task task : tasks.values()) {
					for (Booking booking : task.bookings) {
						if (booking.active() && booking.device.get("id").getAsInt() == id) {
							task.interrupted = true;
							booking.released = true;
							stopped++;
						}
					}
				}
			}
			if (stopped == 0) {
				throw new Refused("No running task on the given devices");
			}
			return result("msg", stopped + " task(s) interrupted");
		});
		stub.route("get_remaining_duration", call -> result("remaining_duration_in_sec",
				Math.max(0, (stub.booking(call).expiresAt - System.currentTimeMillis()) / 1000)));
	}

	// ---- Appium

	private void appiumRoutes() {
		stub.route("appium/init", call -> {
			String token = stub.token(call);
			List<Booking> session = appiumBookings.computeIfAbsent(token, t -> new ArrayList<Booking>());
			List<JsonObject> wanted = new ArrayList<JsonObject>();
			for (int id : ids(call)) {
				JsonObject device = stub.device(id);
				Booking booked = stub.activeBookingOf(id);
				if (booked != null && !session.contains(booked)) {
					throw new Refused("Device " + device.get("full_name").getAsString() + " is already booked");
				}
				wanted.add(device);
			}
			JsonArray bookedDevices = new JsonArray();
			for (JsonObject device : wanted) {
				Booking booking = stub.activeBookingOf(device.get("id").getAsInt());
				if (booking == null) {
					booking = stub.book(device, call.integer("duration"), true);
					booking.cycleName = call.str("session");
					session.add(booking);
				}
				boolean android = booking.phone.android;
				bookedDevices.add(obj("capabilities", obj("platformName", android ? "Android" : "iOS",
						"browserName", android ? "Chrome" : "Safari", "deviceName", device.get("id").getAsString()),
						"manufacturer", device.get("manufacturer"), "model", device.get("model"), "os", device.get("platform"),
						"version", device.get("version"), "rid", booking.rid, "phoneNumber", "", "operatorName", "", "networkType", "WIFI"));
			}
			return result("device_ids", bookedDevices);
		});
		stub.route("appium/execute", call -> {
			String token = stub.token(call);
			List<Booking> session = activeAppiumBookings(token);
			if (call.body.has("app")) {
				String app = call.str("app");
				stub.driveFile("data", app);
				for (Booking booking : session) {
					booking.phone.install(app.replaceAll("\\.(apk|ipa)$", ""), app);
				}
			} else {
				for (Booking booking : session) {
					booking.phone.foreground = booking.phone.android ? "com.android.chrome" : "com.apple.mobilesafari";
				}
			}
			String hub = stub.base() + "appium/hub/" + session.get(0).rid;
			appiumHubs.put(token, hub);
			return result("endpoint", hub);
		});
		stub.route("appium/endpoint", call -> {
			String token = stub.token(call);
			activeAppiumBookings(token);
			if (!appiumHubs.containsKey(token)) {
				throw new Refused("No Appium hub started");
			}
			return result("endpoint", appiumHubs.get(token));
		});
		stub.route("appium/folder", call -> result("folder", stub.base() + "appium/reports/" + activeAppiumBookings(stub.token(call)).get(0).rid));
		stub.route("appium/update_session", call -> {
			Booking booking = stub.booking(call);
			if (!booking.appium) {
				throw new Refused("Booking " + booking.rid + " is no Appium session");
			}
			int minutes = call.integer("release_after");
			if (minutes <= 0) {
				booking.released = true;
				return result("msg", "Device released");
			}
			booking.expiresAt = System.currentTimeMillis() + minutes * 60000L;
			return result("msg", "Session ends in " + minutes + " minutes");
		});
	}

	private List<Booking> activeAppiumBookings(String token) throws Refused {
		List<Booking> active = new ArrayList<Booking>();
		for (Booking booking : appiumBookings.getOrDefault(token, new ArrayList<Booking>())) {
			if (booking.active()) {
				active.add(booking);
			}
		}
		if (active.isEmpty()) {
			throw new Refused("No devices booked for Appium");
		}
		return active;
	}

	// ---- network and swapbox

	private static JsonObject profile(String[] p) {
		return obj("name", p[0], "upload", obj("speed", p[1], "delay", p[2], "loss", p[3]),
				"download", obj("speed", p[4], "delay", p[5], "loss", p[6]));
	}

	private void networkAndSwapboxRoutes() {
		stub.route("get_network_profiles", call -> {
			JsonArray profiles = new JsonArray();
			for (String[] p : NETWORK_PROFILES) {
				profiles.add(profile(p));
			}
			return result("token", stub.token(call), "profiles", profiles);
		});
		stub.route("atcd_shape", call -> {
			Booking booking = stub.booking(call);
			for (String[] p : NETWORK_PROFILES) {
				if (p[0].equals(call.str("profile"))) {
					booking.phone.networkProfile = profile(p);
					return result("msg", "Network shaped to " + p[0]);
				}
			}
			throw new Refused("Unknown network profile: " + call.str("profile"));
		});
		stub.route("atcd_unshape", call -> {
			stub.booking(call).phone.networkProfile = null;
			return result("msg", "Network unshaped");
		});
		stub.route("push_file", call -> {
			Booking booking = stub.booking(call);
			String name = call.str("filename");
			booking.phone.dirs.add("/sdcard/Swapbox");
			return result("file", booking.phone.putFile("/sdcard/Swapbox", name, stub.driveFile("data", name).data));
		});
		stub.route("pull_file", call -> {
			Booking booking = stub.booking(call);
			String path = Phone.normalize(call.str("path"));
			byte[] data = booking.phone.files.get(path);
			if (data == null) {
				throw new Refused("No such file on the device: " + call.str("path"));
			}
			String name = stub.freeName("data", path.substring(path.lastIndexOf('/') + 1));
			stub.folder("data").put(name, new DeviceCloudStub.DriveFile(data));
			return result("file", name);
		});
	}
}
