/*
 * Works on devices booked through StandIn, always releasing them in finally. It runs adb commands
 * and toggles Wi-Fi, network shaping and location, then checks the screenshot routine and an
 * Appium screenshot. It clicks, types, swipes and presses home against the page source, then
 * starts, downloads and parses performance data. Two parser checks use fixed text: timestamps must
 * be read as UTC, and frames must be grouped.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.valdetro.pcloudy.appium.PCloudyAppiumSession;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.deviceinteraction.PageSourceResponse.PageSourceResponseResult.Log.Element;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.dto.networkprofile.pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile;
import com.valdetro.pcloudy.dto.performanceGraph.BatteryVitals;
import com.valdetro.pcloudy.dto.performanceGraph.CpuDataParser;
import com.valdetro.pcloudy.dto.performanceGraph.CpuVitals;
import com.valdetro.pcloudy.dto.performanceGraph.FrameRenderParser;
import com.valdetro.pcloudy.dto.performanceGraph.FrameRenderVitals;
import com.valdetro.pcloudy.dto.performanceGraph.PerformanceVitals;
import com.valdetro.pcloudy.exception.ConnectError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * On a booked phone: adb and settings, screenshots, the screen and its elements,
 * performance data.
 */
class DeviceActionsTest extends StandIn {

	DeviceActionsTest() throws Exception {
	}

	@Test
	void adbCommandsAndDeviceSettings() throws Exception {
		BookingDtoResult booking = bookFree("android");
		try {
			// The grep runs on the device output, so only getprop lines naming the model come
			// back, first the product model.
			assertTrue(con.executeAdbCommand(token, booking, "adb shell getprop | grep model").startsWith("[ro.product.model]"));
			assertTrue(con.checkInternetConnectivity(token, booking));
			// Wi-Fi off cuts connectivity, and the overload taking the version "9.0" turns it back
			// on.
			con.switchWifiState(token, booking, false);
			assertFalse(con.checkInternetConnectivity(token, booking));
			con.switchWifiState(token, booking, "9.0", true);
			assertTrue(con.checkInternetConnectivity(token, booking));
			// Pings that all get lost mean no connectivity.
			Profile noSignal = Arrays.stream(con.NetworkSimulationApi().getNetworkProfiles(token))
					.filter(p -> p.download.loss.equals("100%")).findFirst().get();
			// A profile losing 100% of downloads makes the connectivity check fail until
			// unShapeAtcd removes the shaping.
			con.NetworkSimulationApi().setAtcdShape(token, booking, noSignal);
			assertFalse(con.checkInternetConnectivity(token, booking));
			con.NetworkSimulationApi().unShapeAtcd(token, booking);

			con.switchDeviceLocation(token, booking, false);
			// With location off, the allowed location providers setting is empty.
			assertEquals("", con.executeAdbCommand(token, booking, "adb shell settings get secure location_providers_allowed").trim());
			con.setAndroidLocation(token, booking.rid, "8.1", 12.9, 77.6);
			con.setAndroidLocation(token, booking.rid, 12.9, 77.6);
			con.resetAndroidLocation(token, booking.rid);
			// A quoted path with an escaped space reaches the device as one argument, so the error
			// names the missing directory.
			assertTrue(con.executeAdbCommand(token, booking, "adb shell ls \"/mnt/sdcard/No\\ Such\"").contains("No such file or directory"));
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
		// adb runs on Android only.
		BookingDtoResult iphone = bookFree("ios");
		try {
			assertThrows(ConnectError.class, () -> con.executeAdbCommand(token, iphone, "adb shell ls"));
		} finally {
			con.releaseInstantAccessBooking(token, iphone);
		}
	}

	@Test
	void screenshotsAreTakenDownloadedAndDeleted() throws Throwable {
		String[] printed = printed("1\n", () -> Main.captureDeviceScreenshot(stub.endpoint(), EMAIL, API_KEY))
				.split("Screenshot captured:")[1].split("\\R");
		assertNotNull(ImageIO.read(new File(printed[2])));
		// The routine removed its screenshot from the cloud drive.
		assertThrows(IOException.class, () -> con.downloadFileFromCloud(token, printed[0], "screenshot"));
		BookingDtoResult routineBooking = new BookingDtoResult();
		// The booking rid is the file name up to its first underscore, for example 123 from
		// "123_shot.png", and the test releases that booking itself.
		routineBooking.rid = Integer.valueOf(printed[0].substring(0, printed[0].indexOf('_')));
		con.releaseInstantAccessBooking(token, routineBooking);

		BookingDtoDevice booked = con.AppiumApis().bookDevicesForAppium(token, Arrays.asList(free("android")), 5, "shots")[0];
		try {
			// A screenshot taken through an Appium session must also decode as an image.
			assertNotNull(ImageIO.read(new PCloudyAppiumSession(con, token, booked).takeScreenshot()));
		} finally {
			con.AppiumApis().releaseSession(token, booked);
		}
	}

	@Test
	void theScreenFollowsClicksTextAndHome() throws Exception {
		BookingDtoResult booking = bookFree("ios");
		try {
			String pageSource = con.getScreenDetails(token, booking.rid, "client-id");
			assertTrue(JsonParser.parseString(pageSource).getAsJsonObject().has("elements"));

			DeviceInteractionAPIs screen = con.DeviceInteraction();
			Element settings = Main.findElementsByText("Settings", screen.getPageSource(token, booking)).get(0);
			// Clicking the centre of the element's rectangle launches Settings.
			assertEquals("Launched Settings", screen.click(token, booking, settings.attributes.getRect().getCenterX(),
					settings.attributes.getRect().getCenterY()));
			assertEquals("Text sent", screen.sendText(token, booking, "say \"hi\""));
			// Text with quotes must appear exactly once on the page after it is sent; pressing
			// home then leaves no element containing "say".
			List<Element> typed = Main.findElementsByText("say \"hi\"", screen.getPageSource(token, booking));
			assertEquals(1, typed.size());
			assertTrue(screen.swipe(token, booking, 1, 2, 3, 4, 0.5).startsWith("Swiped"));
			screen.pressHomeButton(token, booking);
			assertEquals(0, Main.findElementsByText("say", screen.getPageSource(token, booking)).size());
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
		// Once the booking is released, its screen details are refused.
		assertThrows(ConnectError.class, () -> con.getScreenDetails(token, booking.rid, "client-id"));
	}

	@Test
	void performanceDataIsStartedListedDownloadedAndParsed() throws Exception {
		BookingDtoResult booking = bookFree("android");
		try {
			con.startPerformanceData(token, booking.rid, "com.android.chrome");
			assertEquals("Device services started", con.enableReportData(token, booking.rid, true, true, false));
			PDriveFileDTO[] files = con.cloudDriveFileList(token, booking.rid);
			// Starting performance data and enabling report data leave two files for the booking,
			// and the one named performance_ holds the CPU data.
			assertEquals(2, files.length);
			PDriveFileDTO performance = Arrays.stream(files).filter(f -> f.file.startsWith("performance_")).findFirst().get();
			String data = new String(Files.readAllBytes(con.downloadManualPerformanceData(token, booking.rid, performance).toPath()), "UTF-8");
			List<CpuVitals> cpu = CpuDataParser.getCpuPerformanceValues(data);
			assertFalse(cpu.isEmpty());
			assertTrue(cpu.get(0).userCpuPercentage > 0);

			assertFalse(con.AppiumApis().getPerformanceData(token, booking.rid).getPerformanceValues().isEmpty());
			List<BatteryVitals> battery = con.AppiumApis().getBatteryData(token, booking.rid).getBatteryPerformanceValues();
			// The last battery entry must carry a timestamp.
			assertNotNull(battery.get(battery.size() - 1).timeStamp);
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
		// After release, report data is refused with a message containing "ended"; rid 1 was never
		// booked and is refused for performance and battery data.
		ConnectError ended = assertThrows(ConnectError.class, () -> con.enableReportData(token, booking.rid, true, true, false));
		assertTrue(ended.getMessage().contains("ended"));
		assertThrows(ConnectError.class, () -> con.AppiumApis().getPerformanceData(token, 1));
		assertThrows(ConnectError.class, () -> con.AppiumApis().getBatteryData(token, 1));
	}

	@Test
	void performanceParsersKeepUtcTimesAndStartEachFrameGroupWithItsFirstFrame() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone whose offset in 1970 differs from today's.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		// The default time zone is JVM-wide, so the finally block restores it for later tests.
		try {
			PerformanceVitals.PerformanceVitalsResult vitals = new PerformanceVitals().new PerformanceVitalsResult();
			// A header line and one sample line at 10:00 on 01-15; reading the parsed date in UTC
			// must give hour 10 whatever the default zone is.
			vitals.res = "time memory cpu\n01-15 10:00:00.0000 2048 x 12%\n";
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.setTime(vitals.getPerformanceValues().get(0).instanceDate);
			assertEquals(10, utc.get(Calendar.HOUR_OF_DAY));
		} finally {
			TimeZone.setDefault(zone);
		}

		// The frames at 10:00:00.000 and .500 form group 1; the jump to 10:00:02.000 starts group
		// 2, which that frame belongs to.
		List<FrameRenderVitals> frames = FrameRenderParser.getFrameRenderValues("time draw prepare process execute\n"
				+ "01-15 10:00:00.000 1 2 3 4\n01-15 10:00:00.500 1 2 3 4\n01-15 10:00:02.000 1 2 3 4\n01-15 10:00:02.500 1 2 3 4\n");
		assertEquals(Arrays.asList(1, 1, 2, 2), frames.stream().map(f -> f.group).collect(Collectors.toList()));
	}
}
