/*
 * Runs services on cloud drive files: re-signing an IPA beside the original and instrumenting an
 * APK. It starts wildnet on a booked device and stores visual test images. It fetches an App
 * Center build into the drive and deletes it. Each service is also shown to refuse wrong input: a
 * wrong file type, an ended booking, a non-image or an unknown token.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.appcenter.AppCenterApi;
import com.valdetro.pcloudy.dto.appcenter.AppCenterAppReleaseDataDto;
import com.valdetro.pcloudy.dto.appcenter.AppCenterAppsDataDto;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.exception.ConnectError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * On cloud drive files: re-signing, instrumentation, wildnet, visual test images,
 * App Center builds.
 */
class DriveServicesTest extends StandIn {

	DriveServicesTest() throws Exception {
	}

	/**
	 * Builds an in-memory archive with one empty AndroidManifest.xml entry, enough to count as a
	 * zip archive for instrumentation.
	 */
	private static byte[] zip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		}
		return bytes.toByteArray();
	}

	@Test
	void anIpaIsReSignedBesideTheOriginal() throws Exception {
		File ipa = file("Hotel.ipa", new byte[] {9, 8, 7});
		PDriveFileDTO resigned = con.uploadAndResignIpaFile(token, ipa);
		// The re-signed copy is stored as Hotel_1.ipa next to Hotel.ipa and keeps the uploaded
		// bytes.
		assertEquals("Hotel_1.ipa", resigned.file);
		assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(con.downloadFileFromCloud(token, resigned.file, "data").toPath()));
		// The name is taken now, so a second upload without replacing is refused before it starts.
		assertThrows(ConnectError.class, () -> con.uploadAndResignIpaFile(token, ipa));
		// With the replace flag the upload goes through and keeps the original name.
		assertEquals("Hotel.ipa", con.uploadAndResignIpaFile(token, ipa, true).file);

		PDriveFileDTO apk = con.uploadApp(token, file("NotAnIpa.apk", new byte[] {1}), false);
		// Re-signing is refused for a file that is not an IPA.
		assertThrows(ConnectError.class, () -> con.ResignApis().resignInitiation(token, apk));
	}

	@Test
	void anApkIsInstrumentedUnlessItsProgressStopsShort() throws Exception {
		con.uploadApp(token, file("instrument-me.apk", zip()), false);
		String instrumented = con.instrumentApplication("instrument-me.apk", token, 0, 2);
		// The instrumented copy gets the prefix "instrumented_" and is listed on the drive.
		assertEquals("instrumented_instrument-me.apk", instrumented);
		assertNotNull(con.getAvailableAppIfUploaded(token, instrumented));

		// An app that is no zip archive stops at 40 percent.
		con.uploadApp(token, file("broken.apk", new byte[] {1, 2}), false);
		ConnectError stuck = assertThrows(ConnectError.class, () -> con.instrumentApplication("broken.apk", token, 0, 1));
		assertEquals("Something wrong in instrumentation progress", stuck.getMessage());
		// A failed instrumentation leaves no instrumented file behind.
		assertNull(con.getAvailableAppIfUploaded(token, "instrumented_broken.apk"));
	}

	@Test
	void wildnetStartsOnABookedDeviceOnly() throws Exception {
		BookingDtoResult booking = bookFree("android");
		try {
			assertTrue(con.startWildnetService(token, booking.rid).startsWith("Wildnet started on "));
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
		// Once the booking is released, wildnet is refused for its rid.
		assertThrows(ConnectError.class, () -> con.startWildnetService(token, booking.rid));
	}

	@Test
	void visualTestImagesAreStoredUnlessTheyAreNoImage() throws Exception {
		BookingDtoResult booking = bookFree("android");
		File shot;
		try {
			// The screenshot is taken and downloaded while the booking is held, and finally
			// releases the booking even if that fails.
			shot = con.downloadFileFromCloud(token, con.takeDeviceScreenshot(token, booking.rid, true).filename, "screenshot");
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
		String first = con.getImageId(token, shot);
		assertNotNull(first);
		// Each upload gets a new image id, so the same file twice gives two different ids.
		assertTrue(!first.equals(con.getImageId(token, shot)));
		// A text file is refused as no image, and an unknown token is refused.
		assertThrows(ConnectError.class, () -> con.getImageId(token, file("notes.txt", "no image".getBytes("UTF-8"))));
		assertThrows(ConnectError.class, () -> con.getImageId("no-such-token", shot));
	}

	@Test
	void appCenterBuildsAreFetchedIntoTheDriveAndDeleted() throws Exception {
		AppCenterApi appCenter = new AppCenterApi(con);
		AppCenterAppsDataDto app = appCenter.getAppCenterApps(token).result[0];
		String appCenterToken = "stand-in-appcenter-token";
		// With true only the latest release comes back, and with false all 3 releases.
		AppCenterAppReleaseDataDto[] latest = appCenter.getAppCenterAppRelease(token, appCenterToken, app.owner.name, app.display_name, true).result;
		assertEquals(1, latest.length);
		assertEquals(3, appCenter.getAppCenterAppRelease(token, appCenterToken, app.owner.name, app.display_name, false).result.length);
		String url = appCenter.getAppCenterReleaseDetails(token, appCenterToken, app.owner.name, app.display_name, latest[0].id).result.download_url;

		String driveName = appCenter.uploadExternalBuild(token, url);
		// The build is stored under display name, a hyphen, the release version and ".apk".
		assertEquals(app.display_name + "-" + latest[0].version + ".apk", driveName);
		assertNotNull(con.getAvailableAppIfUploaded(token, driveName));
		assertEquals("File deleted", appCenter.deleteExternalFile(token, driveName));
		assertNull(con.getAvailableAppIfUploaded(token, driveName));

		// Any statuscode but 200 is refused.
		assertThrows(ConnectError.class, () -> appCenter.deleteExternalFile(token, driveName));
		assertThrows(ConnectError.class, () -> appCenter.getAppCenterAppRelease(token, "wrong", app.owner.name, app.display_name, true));
		// A release number altered in the download URL is refused.
		assertThrows(ConnectError.class, () -> appCenter.uploadExternalBuild(token, url.replace("release=", "release=9")));
		assertThrows(ConnectError.class, () -> appCenter.getAppCenterApps("no-such-token"));
	}
}
