package devicecloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import devicecloud.DeviceCloudStub.Call;
import devicecloud.DeviceCloudStub.DriveFile;
import devicecloud.DeviceCloudStub.Refused;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static devicecloud.DeviceCloudStub.obj;
import static devicecloud.DeviceCloudStub.result;

/**
 * Stand-in for the device cloud: services on cloud drive files. Re-signing and instrumentation
 * tasks, the wildnet service, the visual test image store and the App Center account of a data
 * file, whose builds are fetched into the drive.
 */
class DriveServices {

	/** A re-sign or instrumentation task: its file and how far it got. */
	static class FileTask {
		String file;
		int percent;
		/** The most the task can reach; an app it cannot work on stops short of 100. */
		int limit = 100;
	}

	final DeviceCloudStub stub;
	final Map<String, FileTask> resignTasks = new HashMap<String, FileTask>();
	final Map<String, FileTask> instrumentationTasks = new HashMap<String, FileTask>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final JsonArray appCenterApps;

	DriveServices(DeviceCloudStub stub) throws IOException {
		this.stub = stub;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(stub.setting("appCenterApps")), StandardCharsets.UTF_8)) {
			appCenterApps = JsonParser.parseReader(in).getAsJsonArray();
		}
		taskRoutes();
		wildnetAndImageRoutes();
		appCenterRoutes();
	}

	private FileTask fileTask(Map<String, FileTask> tasks, String token) throws Refused {
		FileTask task = tasks.get(token);
		if (task == null) {
			throw new Refused("Invalid task token: " + token);
		}
		return task;
	}

	private static boolean isZip(byte[] data) {
		return data.length > 1 && data[0] == 'P' && data[1] == 'K';
	}

	private void taskRoutes() {
		stub.route("resign/initiate", call -> {
			stub.token(call);
			String name = call.str("filename");
			stub.driveFile("data", name);
			if (!name.toLowerCase().endsWith(".ipa")) {
				throw new Refused("Only .ipa files can be re-signed");
			}
			FileTask task = new FileTask();
			task.file = name;
			String token = stub.newToken();
			resignTasks.put(token, task);
			return result("resign_token", token);
		});
		stub.route("resign/progress", call -> {
			stub.token(call);
			FileTask task = fileTask(resignTasks, call.str("resign_token"));
			task.percent = Math.min(task.limit, task.percent + 25);
			return result("resign_status", task.percent);
		});
		stub.route("resign/download", call -> {
			stub.token(call);
			FileTask task = fileTask(resignTasks, call.str("resign_token"));
			if (task.percent < 100) {
				throw new Refused("Re-signing is not finished");
			}
			String resigned = stub.freeName("data", "resigned_" + task.file);
			stub.folder("data").put(resigned, new DriveFile(stub.driveFile("data", task.file).data.clone()));
			return result("resign_file", resigned, "file", task.file);
		});
		stub.route("app_instrumentation/initiate", call -> {
			stub.token(call);
			String name = call.str("fileName");
			byte[] data = stub.driveFile("data", name).data;
			if (!name.toLowerCase().endsWith(".apk")) {
				throw new Refused("Only .apk files can be instrumented");
			}
			FileTask task = new FileTask();
			task.file = name;
			// An app that is no zip archive cannot be instrumented: its progress stops at 40.
			task.limit = isZip(data) ? 100 : 40;
			String token = stub.newToken();
			instrumentationTasks.put(token, task);
			return result("instrumentation_token", token);
		});
		stub.route("app_instrumentation/progress", call -> {
			stub.token(call);
			FileTask task = fileTask(instrumentationTasks, call.str("instrumentation-token"));
			task.percent = Math.min(task.limit, task.percent + 20);
			return result("percentage_complete", String.valueOf(task.percent));
		});
		stub.route("app_instrumentation/download-to-cloud-drive", call -> {
			stub.token(call);
			FileTask task = fileTask(instrumentationTasks, call.str("instrumentation-token"));
			if (task.percent < 100) {
				throw new Refused("Instrumentation is not finished");
			}
			String instrumented = stub.freeName("data", "instrumented_" + task.file);
			stub.folder("data").put(instrumented, new DriveFile(stub.driveFile("data", task.file).data.clone()));
			return result("instrumented_file_name", instrumented);
		});
	}

	private void wildnetAndImageRoutes() {
		stub.route("startwildnet", call -> {
			try {
				DeviceCloudStub.Booking booking = stub.booking(call);
				return obj("statuscode", "200", "result", "Wildnet started on " + booking.device.get("full_name").getAsString());
			} catch (Refused e) {
				return obj("statuscode", "400", "result", e.getMessage());
			}
		});
		stub.route("v2/visual/upload-image", call -> {
			String token = call.exchange.getRequestHeaders().getFirst("token");
			if (token == null || !stub.tokens.contains(token)) {
				throw new Refused("Invalid token", 401);
			}
			byte[] image = call.files.get("file");
			if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
				throw new Refused("The file is no image", 400);
			}
			String fileId = stub.newToken().substring(0, 12);
			images.put(fileId, image);
			return obj("data", obj("fileId", fileId));
		});
	}

	// ---- App Center

	private JsonObject app(Call call) throws Refused {
		stub.token(call);
		if (!call.str("appcenter_token").equals(stub.setting("appCenterToken"))) {
			throw new Refused("Invalid App Center token");
		}
		for (JsonElement app : appCenterApps) {
			JsonObject a = app.getAsJsonObject();
			if (a.get("display_name").getAsString().equals(call.str("app_name"))
					&& a.getAsJsonObject("owner").get("name").getAsString().equals(call.str("app_username"))) {
				return a;
			}
		}
		throw new Refused("Unknown app: " + call.str("app_username") + "/" + call.str("app_name"));
	}

	private JsonObject release(JsonObject app, String id) throws Refused {
		for (JsonElement release : app.getAsJsonArray("releases")) {
			if (release.getAsJsonObject().get("id").getAsString().equals(id)) {
				return release.getAsJsonObject();
			}
		}
		throw new Refused("Unknown release: " + id);
	}

	/** The statuscode replies of App Center: a refusal is a code other than 200. */
	private interface AppCenterRoute {
		JsonObject answer(Call call) throws Exception;
	}

	private void appCenterRoute(String name, AppCenterRoute route) {
		stub.route(name, call -> {
			try {
				JsonObject reply = route.answer(call);
				reply.addProperty("statuscode", 200);
				return reply;
			} catch (Refused e) {
				String message = e.getMessage();
				return obj("statuscode", message.startsWith("Invalid") ? 401 : message.startsWith("Unknown") ? 404 : 400);
			}
		});
	}

	private void appCenterRoutes() {
		appCenterRoute("get_appcenter_apps", call -> {
			stub.token(call);
			JsonArray apps = new JsonArray();
			for (JsonElement app : appCenterApps) {
				JsonObject a = app.getAsJsonObject().deepCopy();
				a.remove("releases");
				apps.add(a);
			}
			return obj("result", apps);
		});
		appCenterRoute("get_appcenter_app_releases", call -> {
			JsonArray releases = app(call).getAsJsonArray("releases");
			JsonArray list = new JsonArray();
			if (Boolean.parseBoolean(call.str("latest_release"))) {
				list.add(releases.get(releases.size() - 1));
			} else {
				list = releases;
			}
			return obj("result", list);
		});
		appCenterRoute("get_appcenter_app_release_details", call -> {
			JsonObject app = app(call);
			JsonObject details = release(app, call.str("app_releaseid")).deepCopy();
			details.addProperty("download_url", stub.base() + "appcenter_download?app=" + app.get("id").getAsString() + "&release=" + details.get("id").getAsString());
			return obj("result", details);
		});
		// The build behind a download URL: a small zip, as an .apk is.
		stub.route("appcenter_download", call -> {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : String.valueOf(call.exchange.getRequestURI().getQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			for (JsonElement app : appCenterApps) {
				JsonObject a = app.getAsJsonObject();
				if (a.get("id").getAsString().equals(query.get("app"))) {
					String version = release(a, query.get("release")).get("version").getAsString();
					call.exchange.getResponseHeaders().set("Content-Disposition",
							"attachment; filename=\"" + a.get("display_name").getAsString() + "-" + version + ".apk\"");
					ByteArrayOutputStream zip = new ByteArrayOutputStream();
					try (ZipOutputStream out = new ZipOutputStream(zip)) {
						out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
						out.write(("<manifest versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
					}
					return zip.toByteArray();
				}
			}
			throw new Refused("Unknown app: " + query.get("app"));
		});
		stub.downloads.add("appcenter_download");
		stub.unlocked.add("appcenter_download");
		appCenterRoute("upload_external_build", call -> {
			stub.token(call);
			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) new URL(call.str("download_url")).openConnection();
				if (connection.getResponseCode() != 200) {
					throw new Refused("Download failed: HTTP " + connection.getResponseCode());
				}
			} catch (IOException | ClassCastException e) {
				throw new Refused("Download failed: " + e.getMessage());
			}
			String disposition = connection.getHeaderField("Content-Disposition");
			String path = connection.getURL().getPath();
			String name = disposition != null && disposition.contains("filename=\"")
					? disposition.replaceAll(".*filename=\"([^\"]+)\".*", "$1") : path.substring(path.lastIndexOf('/') + 1);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(data);
			}
			name = stub.freeName("data", name);
			stub.folder("data").put(name, new DriveFile(data.toByteArray()));
			return obj("drive_filename", name);
		});
		appCenterRoute("delete_external_file", call -> {
			stub.token(call);
			stub.driveFile("data", call.str("file_name"));
			stub.folder("data").remove(call.str("file_name"));
			return obj("result", "File deleted");
		});
	}
}
