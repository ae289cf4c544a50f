/*
 * Books, shows and releases a device, then checks that double booking and double release are
 * refused. It runs Main end to end with a typed choice of "1", and uploads, lists, renames,
 * downloads and deletes a cloud drive file. It also installs an uploaded app on a booked phone.
 * Helpers such as free, bookFree, file and printed come from StandIn.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.exception.ConnectError;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Booking, the cloud drive, installing apps; and Main's start against the stand-in.
 */
class BookingDriveAndAppsTest extends StandIn {

	BookingDriveAndAppsTest() throws Exception {
	}

	@Test
	void bookShowAndReleaseADevice() throws Exception {
		MobileDevice device = free("android");
		BookingDtoResult booking = con.bookDevice(token, 5, device);
		// The device page URL ends in /device/ followed by the booking's rid.
		assertTrue(con.getDevicePageUrl(token, booking).toString().endsWith("/device/" + booking.rid));
		con.showInLiveView(token, booking, "cycle 1");
		// A booked device is not available, so a second booking is refused.
		assertFalse(Arrays.stream(con.getDevices(token, 5, "android", true)).anyMatch(d -> d.id.equals(device.id)));
		ConnectError taken = assertThrows(ConnectError.class, () -> con.bookDevice(token, 5, device));
		assertTrue(taken.getMessage().contains("already booked"));

		con.releaseInstantAccessBooking(token, booking);
		// Releasing the same booking a second time is refused.
		assertThrows(ConnectError.class, () -> con.releaseInstantAccessBooking(token, booking));

		URL instant = con.getInstantAccessDevicePageUrl(token, 5, device.id);
		assertTrue(instant.getPath().startsWith("/device/"));
		BookingDtoResult instantBooking = new BookingDtoResult();
		// Instant access books the device itself and returns only a page URL. The rid after
		// "/device/" is parsed into a bare BookingDtoResult so that booking can be released.
		instantBooking.rid = Integer.valueOf(instant.getPath().substring("/device/".length()));
		con.releaseInstantAccessBooking(token, instantBooking);
	}

	@Test
	void mainListsBooksShowsTheScreenAndReleases() throws Throwable {
		// Main is given endpoint, email and API key, and the typed "1" picks the first device. The
		// output must show the page details JSON and the release message.
		String printed = printed("1\n", () -> Main.main(new String[] {stub.endpoint(), EMAIL, API_KEY}));
		assertTrue(printed.contains("PageDetails: {\"elements\":[{\"attributes\""), printed);
		assertTrue(printed.contains("Device Released."));
	}

	@Test
	void uploadListRenameDownloadAndDeleteDriveFiles() throws Exception {
		// The fixed seed 1 gives the same 5000 bytes on every run, which the listing reports as
		// size_KB 5.
		byte[] content = new byte[5000];
		new java.util.Random(1).nextBytes(content);
		File local = file("Drive Test (1).apk", content);
		PDriveFileDTO uploaded = con.uploadApp(token, local);
		assertEquals("Drive Test (1).apk", uploaded.file);

		// The lookup ignores case, so "drive test (1).APK" finds "Drive Test (1).apk"; a name
		// never uploaded gives null.
		PDriveFileDTO listed = con.getAvailableAppIfUploaded(token, "drive test (1).APK");
		assertEquals(5, listed.size_KB.intValue());
		assertTrue(Math.abs(listed.UploadedOn_UTC().getTime() - System.currentTimeMillis()) < 60000);
		assertNull(con.getAvailableAppIfUploaded(token, "never-uploaded.apk"));

		PDriveFileDTO renamed = con.renameFile(token, uploaded.file, "drive-renamed.apk");
		// The renamed file must download byte for byte equal to what was uploaded.
		assertArrayEquals(content, Files.readAllBytes(con.downloadFileFromCloud(token, renamed.file, "data").toPath()));
		con.deleteFileFromCloud(token, renamed.file, "data");
		assertNull(con.getAvailableAppIfUploaded(token, renamed.file));
		// A file that is not there fails both download attempts.
		assertThrows(IOException.class, () -> con.downloadFileFromCloud(token, renamed.file, "data"));
	}

	@Test
	void installLaunchAndListApps() throws Exception {
		PDriveFileDTO app = con.uploadApp(token, file("com.example.shop.apk", new byte[] {1, 2, 3}), false);
		BookingDtoResult booking = bookFree("android");
		try {
			// The packageName reported for the launched app equals the uploaded file name without
			// ".apk".
			assertEquals("com.example.shop", con.installAndLaunchApp(token, booking, app, true).packageName);
			assertTrue(con.isAppInstalled(token, booking.rid, "com.example.shop"));
			assertFalse(con.isAppInstalled(token, booking.rid, "com.example.other"));
			assertNotNull(con.getAllAppList(token, booking.rid).get("com.android.settings"));
			ConnectError missing = assertThrows(ConnectError.class,
					() -> con.installAndLaunchApp(token, booking, PDriveFileDTO.getNew("missing.apk")));
			assertTrue(missing.getMessage().contains("missing.apk"));
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
	}
}
