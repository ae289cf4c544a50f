package devicecloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device cloud: one phone of a booking. It is no real device; it keeps the state
 * the client's calls change (apps, files, screen, wifi, gps, network shape, the recorder and
 * playback channel, performance samples) and answers from it.
 */
class Phone {

	final JsonObject device;
	final boolean android;
	final int width;
	final int height;

	final Map<String, String> apps = new TreeMap<String, String>();
	final Set<String> dirs = new TreeSet<String>();
	final Map<String, byte[]> files = new TreeMap<String, byte[]>();
	String foreground = null;
	String typedText = "";
	boolean wifiOn = true;
	boolean gpsOn = true;
	JsonObject networkProfile = null;

	/** The channel set up by setup_channel: "Recorder", "Playback" or null. */
	String channelMode = null;
	final List<JsonObject> recordedSteps = new ArrayList<JsonObject>();
	int recordedSerial = 0;
	final List<JsonObject> playbackReplies = new ArrayList<JsonObject>();

	final long bookedAt = System.currentTimeMillis();
	int actions = 0;
	String performancePackage = null;
	boolean logsStarted = false;
	final StringBuilder log = new StringBuilder();

	Phone(JsonObject device) {
		this.device = device;
		this.android = device.get("platform").getAsString().equalsIgnoreCase("android");
		String[] resolution = device.get("resolution").getAsString().split("x");
		this.width = Integer.parseInt(resolution[0]);
		this.height = Integer.parseInt(resolution[1]);
		if (android) {
			apps.put("com.android.settings", "Settings");
			apps.put("com.android.chrome", "Chrome");
			apps.put("com.google.android.apps.maps", "Maps");
		} else {
			apps.put("com.apple.Preferences", "Settings");
			apps.put("com.apple.mobilesafari", "Safari");
		}
		for (String dir : new String[] {"/", "/sdcard", "/sdcard/Download", "/data", "/data/local", "/data/local/tmp"}) {
			dirs.add(dir);
		}
		log("booked " + device.get("full_name").getAsString());
	}

	String model() {
		return device.get("model").getAsString();
	}

	private void log(String line) {
		log.append(timestamp(System.currentTimeMillis())).append(' ').append(line).append('\n');
	}

	/**
	 * Counts a user action, logs it and, while the channel records, keeps it as a recorded step.
	 */
	private void act(String action) {
		actions++;
		log(action);
		if ("Recorder".equals(channelMode)) {
			JsonObject step = new JsonObject();
			step.addProperty("data_serial_no", ++recordedSerial);
			step.addProperty("recorder_data", action);
			recordedSteps.add(step);
		}
	}

	// ---- apps and screen

	String install(String packageName, String appName) {
		apps.put(packageName, appName);
		foreground = packageName;
		typedText = "";
		act("install and launch " + packageName);
		return packageName;
	}

	private static JsonObject element(String label, int x, int y, int w, int h) {
		JsonObject attributes = new JsonObject();
		attributes.addProperty("x", x);
		attributes.addProperty("y", y);
		attributes.addProperty("width", w);
		attributes.addProperty("height", h);
		if (label != null) {
			attributes.addProperty("label", label);
		}
		JsonObject element = new JsonObject();
		element.add("attributes", attributes);
		element.add("elements", new JsonArray());
		return element;
	}

	/**
	 * The elements on screen: the home screen's app icons, or the open app's title, text field and
	 * button, all children of one root element.
	 */
	JsonArray screen() {
		JsonObject root = element(null, 0, 0, width, height);
		JsonArray children = root.getAsJsonArray("elements");
		if (foreground == null) {
			int icon = width / 4;
			int i = 0;
			for (Map.Entry<String, String> app : apps.entrySet()) {
				children.add(element(app.getValue(), (i % 4) * icon, height / 10 + (i / 4) * icon, icon, icon));
				i++;
			}
		} else {
			children.add(element(apps.get(foreground), 0, 0, width, height / 10));
			children.add(element(typedText.isEmpty() ? "Type here" : typedText, width / 10, height / 5, width * 8 / 10, height / 10));
			children.add(element("OK", width / 3, height / 2, width / 3, height / 10));
		}
		JsonArray elements = new JsonArray();
		elements.add(root);
		return elements;
	}

	private JsonObject elementAt(int x, int y) {
		for (com.google.gson.JsonElement e : screen().get(0).getAsJsonObject().getAsJsonArray("elements")) {
			JsonObject a = e.getAsJsonObject().getAsJsonObject("attributes");
			int ex = a.get("x").getAsInt();
			int ey = a.get("y").getAsInt();
			if (x >= ex && x < ex + a.get("width").getAsInt() && y >= ey && y < ey + a.get("height").getAsInt()) {
				return a;
			}
		}
		return null;
	}

	String click(int x, int y) {
		JsonObject target = elementAt(x, y);
		act("click " + x + "," + y + (target == null ? "" : " on '" + target.get("label").getAsString() + "'"));
		return tap(target, x, y);
	}

	/** What a touch does: on the home screen, an app icon opens its app. */
	private String tap(JsonObject target, int x, int y) {
		String label = target == null ? null : target.get("label").getAsString();
		if (foreground == null && label != null) {
			for (Map.Entry<String, String> app : apps.entrySet()) {
				if (app.getValue().equals(label)) {
					foreground = app.getKey();
					typedText = "";
					return "Launched " + label;
				}
			}
		}
		return label == null ? "Clicked at " + x + "," + y : "Clicked '" + label + "'";
	}

	String swipe(int fromX, int fromY, int toX, int toY, String duration) {
		act("swipe " + fromX + "," + fromY + " to " + toX + "," + toY + " in " + duration + "s");
		return "Swiped from " + fromX + "," + fromY + " to " + toX + "," + toY;
	}

	String type(String text) {
		act("text '" + text + "'");
		return enter(text);
	}

	private String enter(String text) {
		if (foreground == null) {
			return "No text field on the home screen";
		}
		typedText += text;
		return "Text sent";
	}

	String home() {
		act("home");
		foreground = null;
		return "Home screen shown";
	}

	/**
	 * A PNG of the screen: each element as a box in a colour of its label, in a dark frame when
	 * the skin is asked for. No text is drawn, so no fonts are needed.
	 */
	byte[] screenshot(boolean skin) throws IOException {
		int frame = skin ? 40 : 0;
		BufferedImage image = new BufferedImage(width / 4 + 2 * frame, height / 4 + 2 * frame, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.WHITE);
		g.fillRect(frame, frame, width / 4, height / 4);
		for (com.google.gson.JsonElement e : screen().get(0).getAsJsonObject().getAsJsonArray("elements")) {
			JsonObject a = e.getAsJsonObject().getAsJsonObject("attributes");
			g.setColor(new Color(a.get("label").getAsString().hashCode() & 0xFFFFFF));
			g.fillRect(frame + a.get("x").getAsInt() / 4 + 2, frame + a.get("y").getAsInt() / 4 + 2,
					a.get("width").getAsInt() / 4 - 4, a.get("height").getAsInt() / 4 - 4);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// ---- files

	/** /mnt/sdcard is the same folder as /sdcard, as on the phones. */
	static String normalize(String path) {
		if (path.startsWith("/mnt/sdcard")) {
			path = path.substring("/mnt".length());
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	static String parent(String path) {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	String putFile(String dir, String name, byte[] data) {
		String path = normalize(dir) + "/" + name;
		files.put(path, data);
		act("file pushed to " + path);
		return path;
	}

	// ---- adb

	/**
	 * Runs an "adb shell ..." command line as the phone's shell would and returns its output.
	 */
	String adb(String commandLine) {
		List<String> words = split(commandLine.trim());
		// Only adb shell is understood here: any other adb command, or a shell with no command,
		// gets this usage line. Real adb also has subcommands such as install and push.
		if (words.size() < 3 || !words.get(0).equals("adb") || !words.get(1).equals("shell")) {
			return "adb: usage: adb shell <command>";
		}
		act(commandLine.trim());
		List<List<String>> pipeline = new ArrayList<List<String>>();
		pipeline.add(new ArrayList<String>());
		for (String word : words.subList(2, words.size())) {
			if (word.equals("|")) {
				pipeline.add(new ArrayList<String>());
			} else {
				pipeline.get(pipeline.size() - 1).add(word);
			}
		}
		String output = run(pipeline.get(0));
		for (List<String> filter : pipeline.subList(1, pipeline.size())) {
			// Only a pipe stage of exactly "grep <text>" is applied, as a plain substring match.
			// Grep with options, or any other piped command, is skipped and the output passes
			// through unchanged, where the Android shell would run it.
			if (filter.size() == 2 && filter.get(0).equals("grep")) {
				StringBuilder kept = new StringBuilder();
				for (String line : output.split("\n")) {
					if (line.contains(filter.get(1))) {
						kept.append(line).append('\n');
					}
				}
				output = kept.toString();
			}
		}
		return output;
	}

	/**
	 * Splits a command line into words: quotes group, a backslash takes the next character as is,
	 * a lone | is a pipe.
	 */
	static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		char quote = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length()) {
				word = word == null ? new StringBuilder() : word;
				word.append(line.charAt(++i));
			} else if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					word.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				word = word == null ? new StringBuilder() : word;
			} else if (Character.isWhitespace(c)) {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
			} else {
				word = word == null ? new StringBuilder() : word;
				word.append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}

	private static String option(List<String> args, String name) {
		int i = args.indexOf(name);
		return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : null;
	}

	private String run(List<String> cmd) {
		String name = cmd.isEmpty() ? "" : cmd.get(0);
		List<String> args = cmd.subList(Math.min(1, cmd.size()), cmd.size());
		switch (name) {
			case "ping":
				return ping(args);
			case "am":
				return am(args);
			case "appops":
				// Every appops call is ignored and prints nothing, even appops get. On Android,
				// appops get lists an app's operation modes.
				return "";
			case "settings":
				return settings(args);
			case "input":
				return input(args);
			case "getprop":
				// Only three properties exist here. getprop with an unknown name leaves the
				// replaceAll without a match and so returns all three lines, where Android's
				// getprop prints an empty line.
				String props = "[ro.product.manufacturer]: [" + device.get("manufacturer").getAsString() + "]\n"
						+ "[ro.product.model]: [" + model() + "]\n"
						+ "[ro.build.version.release]: [" + device.get("version").getAsString() + "]\n";
				return args.isEmpty() ? props : props.replaceAll("(?s).*\\[" + java.util.regex.Pattern.quote(args.get(0)) + "\\]: \\[([^\\]]*)\\].*", "$1\n");
			case "pm":
				// All arguments are ignored and every installed package is listed. On Android, pm
				// list packages with a filter lists only matching names, and other pm subcommands
				// do other work.
				StringBuilder packages = new StringBuilder();
				for (String pkg : apps.keySet()) {
					packages.append("package:").append(pkg).append('\n');
				}
				return packages.toString();
			case "ls":
				return ls(args);
			case "mkdir":
				return mkdir(args);
			case "mv":
				return mv(args);
			case "cat":
				String file = args.isEmpty() ? "" : normalize(args.get(0));
				// Only the first argument is read. Further files are not concatenated as Android's
				// cat would do.
				return files.containsKey(file) ? new String(files.get(file)) : "cat: " + args.get(0) + ": No such file or directory";
			default:
				// Commands that exist on Android but are not handled above, such as rm or ps, get
				// this not-found reply instead of running.
				return "/system/bin/sh: " + name + ": not found";
		}
	}

	private String ping(List<String> args) {
		String host = args.isEmpty() ? "" : args.get(args.size() - 1);
		int count = option(args, "-c") == null ? 4 : Integer.parseInt(option(args, "-c"));
		if (!wifiOn) {
			return "connect: Network is unreachable";
		}
		int lossPercent = networkProfile == null ? 0 : (int) Float.parseFloat(
				networkProfile.getAsJsonObject("download").get("loss").getAsString().replace("%", ""));
		int received = count - Math.round(count * lossPercent / 100f);
		// Only the statistics line is produced here. Android's ping also prints one line per reply
		// and a round-trip summary.
		return "PING " + host + " 56(84) bytes of data.\n\n--- " + host + " ping statistics ---\n" + count
				+ " packets transmitted, " + received + " received, " + (100 * (count - received) / count) + "% packet loss";
	}

	private String am(List<String> args) {
		String component = option(args, "-n");
		if (args.isEmpty() || component == null) {
			return "Error: no component given";
		}
		if (args.get(0).equals("start")) {
			String pkg = component.split("/")[0];
			if (!apps.containsKey(pkg)) {
				return "Error: Activity not started, unable to resolve Intent { cmp=" + component + " }";
			}
			foreground = pkg;
			return "Starting: Intent { cmp=" + component + " }";
		}
		String op = option(args, "op");
		if (component.endsWith("/.wifiservice")) {
			wifiOn = "0".equals(op);
		} else if (!component.endsWith("/.rockr")) {
			return "Error: Not found; no service started.";
		}
		return "Starting service: Intent { cmp=" + component + " (has extras) }";
	}

	private String settings(List<String> args) {
		if (args.size() >= 4 && args.get(0).equals("put") && args.get(2).equals("location_providers_allowed")) {
			gpsOn = args.get(3).equals("+gps");
			return "";
		}
		if (args.size() >= 3 && args.get(0).equals("get") && args.get(2).equals("location_providers_allowed")) {
			return gpsOn ? "gps\n" : "\n";
		}
		return "Invalid arguments";
	}

	private String input(List<String> args) {
		// The command itself was recorded by adb(), so these change the screen without a step of their own.
		if (args.size() >= 2 && args.get(0).equals("text")) {
			enter(args.get(1).replace("%s", " "));
		} else if (args.size() >= 3 && args.get(0).equals("tap")) {
			int x = Integer.parseInt(args.get(1));
			int y = Integer.parseInt(args.get(2));
			tap(elementAt(x, y), x, y);
		} else if (args.size() >= 2 && args.get(0).equals("keyevent") && (args.get(1).equals("3") || args.get(1).equals("KEYCODE_HOME"))) {
			foreground = null;
		} else {
			return "Error: Unknown command: " + String.join(" ", args);
		}
		return "";
	}

	private String ls(List<String> args) {
		String path = normalize(args.isEmpty() ? "/" : args.get(args.size() - 1));
		if (files.containsKey(path)) {
			return path + "\n";
		}
		if (!dirs.contains(path)) {
			return "ls: " + path + ": No such file or directory";
		}
		StringBuilder names = new StringBuilder();
		for (String entry : new TreeSet<String>(concat(dirs, files.keySet()))) {
			if (!entry.equals(path) && parent(entry).equals(path)) {
				names.append(entry.substring(entry.lastIndexOf('/') + 1)).append('\n');
			}
		}
		return names.toString();
	}

	private static List<String> concat(Set<String> a, Set<String> b) {
		List<String> all = new ArrayList<String>(a);
		all.addAll(b);
		return all;
	}

	private String mkdir(List<String> args) {
		boolean parents = args.contains("-p");
		for (String arg : args) {
			if (arg.equals("-p")) {
				continue;
			}
			String path = normalize(arg);
			if (!parents && !dirs.contains(parent(path))) {
				return "mkdir: '" + arg + "': No such file or directory";
			}
			for (String p = path; !dirs.contains(p); p = parent(p)) {
				dirs.add(p);
			}
		}
		return "";
	}

	private String mv(List<String> args) {
		if (args.size() != 2) {
			return "mv: needs a source and a destination";
		}
		String from = normalize(args.get(0));
		String to = normalize(args.get(1));
		if (!files.containsKey(from)) {
			return "mv: bad '" + args.get(0) + "': No such file or directory";
		}
		if (dirs.contains(to)) {
			to = to + "/" + from.substring(from.lastIndexOf('/') + 1);
		} else if (!dirs.contains(parent(to))) {
			return "mv: '" + args.get(1) + "': No such file or directory";
		}
		files.put(to, files.remove(from));
		return "";
	}

	// ---- performance data

	static String timestamp(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/**
	 * One sample a second since the booking, the last 60 at most. CPU rises with the actions done,
	 * and the battery drains with time, faster while an app is open.
	 */
	String performanceData(boolean battery) {
		StringBuilder data = new StringBuilder(battery ? "time device app\n" : "time user system app\n");
		long now = System.currentTimeMillis();
		long seconds = (now - bookedAt) / 1000;
		for (long s = Math.max(0, seconds - 59); s <= seconds; s++) {
			data.append(timestamp(bookedAt + s * 1000)).append(' ');
			if (battery) {
				data.append(s * 0.5f).append(' ').append(foreground == null ? 0f : s * 0.2f).append('\n');
			} else {
				int user = Math.min(90, 3 + actions * 5);
				data.append(user).append("% 2% ").append(foreground == null ? 0 : user / 2).append("%\n");
			}
		}
		return data.toString();
	}
}
