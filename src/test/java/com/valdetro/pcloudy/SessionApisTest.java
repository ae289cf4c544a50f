/*
 * Runs the session features of the client end to end against the DeviceCloudStub server that
 * StandIn starts once for all tests. Each test signs in through the inherited Connector and token,
 * takes the first free device of a platform, drives one feature, and asserts on what comes back.
 * Tests that hold an instant-access booking release it in a finally block. Otherwise the device
 * would stay booked, and later tests would find it unavailable, because free() always picks the
 * first free device in getDevices order.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.appium.PCloudyAppiumSession;
import com.valdetro.pcloudy.automation.AutomationApi;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.automation.ScheduleAutomationResponse.ScheduleAutomationResult;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.dto.networkprofile.pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile;
import com.valdetro.pcloudy.dto.recorder.RecorderStep;
import com.valdetro.pcloudy.dto.recorder.execute.DbMessage;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.recorder.RecorderPlaybackApi;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Over a session: recorder and playback, automation runs, Appium, network shaping,
 * the swapbox.
 */
class SessionApisTest extends StandIn {

	/**
	 * Java gives an implicit default constructor no throws clause, so this explicit one is needed
	 * to pass on the checked exception from StandIn, which connects and signs in. JUnit builds a
	 * new instance for each test method, so each test gets its own token.
	 */
	SessionApisTest() throws Exception {
	}

	@Test
	void recorderReturnsNewActionsAndPlaybackAnswersEachCommand() throws Exception {
		BookingDtoResult booking = bookFree("android");
		RecorderPlaybackApi channel = con.RecorderPlaybackAPIs();
		try {
			// No channel has been set up for this booking yet, so fetching recorded steps is
			// expected to be refused.
			assertThrows(ConnectError.class, () -> channel.fetchRecordedSteps(token, booking));
			// In Recorder mode, the home press and the adb command that follow are expected to
			// come back as steps in the order they were made, numbered from 1.
			channel.setupChannel(token, booking, RecorderPlaybackApi.Mode.Recorder, Platform.android);
			con.DeviceInteraction().pressHomeButton(token, booking);
			con.executeAdbCommand(token, booking, "adb shell input text hello");
			// Steps are fetched here through the Connector and later through the channel; both are
			// expected to read the same recording.
			RecorderStep[] steps = con.fetchRecordedSteps(token, booking);
			assertEquals(2, steps.length);
			assertEquals("home", steps[0].recorder_data);
			assertEquals("adb shell input text hello", steps[1].recorder_data);
			assertEquals(2, steps[1].data_serial_no);
			// A fetch is expected to drain the recording, so an immediate second fetch returns 0
			// steps. Only actions since the last fetch are returned.
			assertEquals(0, channel.fetchRecordedSteps(token, booking).length);

			// The same booking and channel are switched to Playback mode.
			channel.setupChannel(token, booking, RecorderPlaybackApi.Mode.Playback, Platform.android);
			// Each reply is expected to carry the serial number of the command it answers. A
			// findElements command returns a JSON result, while plain text comes back as "ACK "
			// followed by the text.
			channel.sendCommandToOpKeyMobilityPlugin(token, booking, new DbMessage(7, "{\"functionname\":\"findElements\",\"accessorvalue\":\"Chrome\"}"));
			channel.sendCommandToOpKeyMobilityPlugin(token, booking, new DbMessage(8, "Hello"));
			DbMessage[] replies = channel.getResponseFromOpKeyMobilityPlugin(token, booking);
			assertEquals(7, replies[0].serial_number);
			assertTrue(replies[0].message.contains("\"result\":\"1\""));
			assertEquals("ACK Hello", replies[1].message);
			// Replies drain in the same way as recorded steps.
			assertEquals(0, channel.getResponseFromOpKeyMobilityPlugin(token, booking).length);
			// Asking for an ios playback channel on an Android booking is expected to be refused.
			assertThrows(ConnectError.class, () -> channel.setupChannel(token, booking, RecorderPlaybackApi.Mode.Playback, Platform.ios));

			// The returned string is expected to contain the device page path "/device/<rid>".
			// Starting the recorder adds no step by itself, as the next check shows.
			assertTrue(con.startAndroidRecorderProcess(token, booking, "com.android.settings", ".Settings", false).contains("/device/" + booking.rid));
			assertEquals(0, channel.fetchRecordedSteps(token, booking).length);
			// A package that is not installed on the device is expected to be refused.
			assertThrows(ConnectError.class, () -> con.startAndroidRecorderProcess(token, booking, "com.not.installed", ".Main", false));
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
	}

	@Test
	void automationRunsAdvanceToCompletedAndGiveTheirResults() throws Exception {
		PDriveFileDTO app = con.uploadApp(token, file("automation.apk", new byte[] {1}), false);
		PDriveFileDTO zip = con.uploadApp(token, file("features.zip", new byte[] {2}), false);
		List<MobileDevice> devices = Collections.singletonList(free("android"));
		AutomationApi automation = con.AutomationAPIs();

		// Scheduling the Calabash run is expected to book the device, which is why the following
		// monkey run on the same device list is refused.
		ScheduleAutomationResult run = automation.scheduleCalabashExecution(token, devices, 5, app, zip, "html", "smoke run", "@tag");
		// The device is now booked, so a second run on it is refused.
		assertThrows(ConnectError.class, () -> automation.scheduleMonkeyExecution(token, devices, 5, app, 10, 100, "monkey"));
		// Before the run completes, its report is not there yet, and the download is expected to
		// fail with an IOException rather than a ConnectError.
		assertThrows(java.io.IOException.class,
				() -> automation.getAutomationResultFile(AutomationApi.AutomationType.Calabash, token, run, devices.get(0), "report.html"));
		// The status starts empty so the loop runs at least once. It polls at most 6 times with no
		// wait between polls, so the run must reach "Completed" within 6 status calls, not after
		// some elapsed time.
		String status = "";
		for (int poll = 0; poll < 6 && !status.equals("Completed"); poll++) {
			status = automation.getAutomationStatus(token, run.tid, devices);
		}
		assertEquals("Completed", status);
		String report = new String(Files.readAllBytes(automation.getAutomationResultFile(AutomationApi.AutomationType.Calabash,
				token, run, devices.get(0), "report.html").toPath()), "UTF-8");
		// The run name "smoke run" is expected to appear as "smoke_run", with the space replaced.
		assertTrue(report.startsWith("Calabash run " + run.tid + " (smoke_run)"));

		PDriveFileDTO test = con.uploadApp(token, file("automation-test.apk", new byte[] {3}), false);
		ScheduleAutomationResult espresso = automation.scheduleEspressoExecution(token, devices, 5, app, test, "runner", "espresso");
		// The Espresso report URL is expected to end with the run's tid.
		assertTrue(automation.getEspressoReportURL(token, espresso.tid).url.endsWith("/" + espresso.tid));
		// Device ids are passed here as a bracketed list string, "[id]". The status call below
		// takes them as "id, " instead.
		automation.intrruptAutomation(token, "[" + devices.get(0).id + "]");
		assertEquals("Interrupted", automation.getAutomationStatus(token, espresso.tid, devices.get(0).id + ", "));
		// The Calabash run has no Espresso report, so asking for one is expected to be refused.
		assertThrows(ConnectError.class, () -> automation.getEspressoReportURL(token, run.tid));

		ScheduleAutomationResult firebase = automation.executeFirebaseAutomation(token, 5, "" + devices.get(0).id, app, test, "fb", 60);
		// Run ids are expected to grow with each scheduled run.
		assertTrue(firebase.tid > espresso.tid);
		automation.intrruptAutomation(token, "[" + devices.get(0).id + "]");
		ScheduleAutomationResult orchestrated = automation.executeEspressoByOrch(token, 5, "" + devices.get(0).id, app, test, app, test,
				"suite", "orch", "runner", "true", "true");
		automation.intrruptAutomation(token, "[" + devices.get(0).id + "]");
		// Once nothing runs on the device, a further interrupt is expected to be refused.
		assertThrows(ConnectError.class, () -> automation.intrruptAutomation(token, "[" + devices.get(0).id + "]"));
		assertTrue(orchestrated.tid > firebase.tid);
	}

	@Test
	void monkeyRoutineWaitsForItsRunAndFetchesTheChosenDevicesResult() throws Throwable {
		con.uploadApp(token, file("Fashalot_Rewards_Deals_v2.24_apkpure.com.apk", new byte[] {1}), false);
		// printed() feeds "1\n" to the routine's console input and captures what it writes to
		// standard output. System.in and System.out are restored even if the routine throws.
		String printed = printed("1\n", () -> Main.monkeyExecutionTest(stub.endpoint(), EMAIL, API_KEY));
		// The message prints the whole output on failure, to show where the expected lines went
		// missing.
		assertTrue(printed.contains("Completed\nFile to be downloaded..."), printed);
		assertTrue(printed.contains("\nfile: dumpsy.txt\nstatus: Completed\n"), printed);
	}

	@Test
	void appiumSessionBooksStartsExtendsAndReleases() throws Exception {
		MobileDevice device = free("android");
		int deviceId = device.id;
		// Only the first booked entry is used; its capabilities are expected to carry the device
		// id as deviceName.
		BookingDtoDevice booked = con.AppiumApis().bookDevicesForAppium(token, Arrays.asList(device), 5, "appium")[0];
		assertEquals(deviceId, Integer.parseInt(booked.capabilities.deviceName));
		PDriveFileDTO app = con.uploadApp(token, file("appium.apk", new byte[] {4}), false);

		String hub = con.AppiumApis().initAppiumHubForApp(token, app).toString();
		// The hub URL must end in /wd/hub without a doubled slash before wd, which checks how the
		// base address and path are joined.
		assertTrue(hub.endsWith("/wd/hub") && !hub.contains("//wd"));
		assertEquals(hub, con.AppiumApis().getAppiumEndpoint(token).toString());
		assertTrue(con.AppiumApis().getAppiumReportFolder(token).toString().contains("/appium/reports/"));
		PCloudyAppiumSession session = new PCloudyAppiumSession(con, token, booked);
		// 15 * 60 = 900 seconds. The test expects the 20-minute extension to leave well over 15
		// minutes on a booking made with a duration of 5.
		session.extendSession(20);
		assertTrue(con.AppiumApis().getRemainingDurationInSeconds(token, booked) > 15 * 60);
		session.releaseSessionNow();
		// After release, the device must show up again in the list of devices free now.
		assertTrue(Arrays.stream(con.getDevices(token, 5, "android", true)).anyMatch(d -> d.id == deviceId));
		// With the session released, no Appium endpoint is expected for the token.
		assertThrows(ConnectError.class, () -> con.AppiumApis().getAppiumEndpoint(token));
	}

	@Test
	void networkIsShapedAndUnshaped() throws Exception {
		BookingDtoResult booking = bookFree("android");
		try {
			Profile[] profiles = con.NetworkSimulationApi().getNetworkProfiles(token);
			// Picks the first profile whose download loss is "20%". get() throws
			// NoSuchElementException if no profile has that loss.
			Profile lossy = Arrays.stream(profiles).filter(p -> p.download.loss.equals("20%")).findFirst().get();
			con.NetworkSimulationApi().setAtcdShape(token, booking, lossy);
			assertTrue(con.executeAdbCommand(token, booking, "adb shell ping -c 10 example.com").contains("20% packet loss"));
			con.NetworkSimulationApi().unShapeAtcd(token, booking);
			// The leading space matters: "20% packet loss" also contains "0% packet loss" but not
			// " 0% packet loss".
			assertTrue(con.executeAdbCommand(token, booking, "adb shell ping -c 10 example.com").contains(" 0% packet loss"));
			// Only the name changes, while the loss settings stay the same. The refusal expected
			// below shows the profile is matched by its name.
			lossy.name = "5G";
			assertThrows(ConnectError.class, () -> con.NetworkSimulationApi().setAtcdShape(token, booking, lossy));
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
	}

	@Test
	void swapboxPushesAndPullsFiles() throws Exception {
		byte[] content = "BEGIN:VCARD".getBytes("UTF-8");
		PDriveFileDTO contacts = con.uploadApp(token, file("contacts.vcf", content), false);
		BookingDtoResult booking = bookFree("android");
		try {
			String path = con.SwapboxAPIs().pushFile(token, booking, contacts);
			// ls is expected to echo the pushed path followed by a newline, which shows the file
			// exists on the device.
			assertEquals(path + "\n", con.executeAdbCommand(token, booking, "adb shell ls \"" + path + "\""));
			con.executeAdbCommand(token, booking, "adb shell mkdir -p /mnt/sdcard/My\\ Files");
			// A successful mv prints nothing, so an empty reply is expected. The escaped space
			// keeps "My Files" as one directory name.
			assertEquals("", con.executeAdbCommand(token, booking, "adb shell mv \"" + path + "\" \"/mnt/sdcard/My\\ Files/c.vcf\""));

			// The file was moved under /mnt/sdcard but is pulled as /sdcard; the test expects both
			// paths to reach the same file. The drive copy is expected to be named after the base
			// name, c.vcf.
			PDriveFileDTO pulled = con.SwapboxAPIs().pullFile(token, booking, "/sdcard/My Files/c.vcf");
			assertEquals("c.vcf", pulled.file);
			assertArrayEquals(content, Files.readAllBytes(con.SwapboxAPIs().pullFileFromDevice(token, booking.rid, "/sdcard/My Files/c.vcf").toPath()));
			// After the move, nothing is left at the pushed path, so pulling it is expected to be
			// refused.
			assertThrows(ConnectError.class, () -> con.SwapboxAPIs().pullFile(token, booking, path));
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
	}
}
