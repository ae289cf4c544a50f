/*
 * Exercises the account and device-listing calls of the connector con and its signed-in token,
 * both inherited from StandIn. It covers user details, the feature set, credit deduction, clouds,
 * token revocation and refused requests. It also covers version-ordered device lists and choosing
 * devices by numbers typed on System.in. Further checks cover choosing by full name, by version
 * range, the top and prioritized lists, and MobileDeviceFinder. Tests that feed System.in through
 * input() rely on restoreInput running after each test to put the original stream back.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.dto.access.UserDetailResult;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.device.PrioritizedMobileDevice;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.exception.FinderException;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Sign in, account, clouds, credits; listing and choosing devices.
 */
class AccountAndDevicesTest extends StandIn {

	/**
	 * Captured when the test instance is built, before any test replaces System.in, so
	 * restoreInput can always put back the real stream.
	 */
	private final InputStream stdin = System.in;

	AccountAndDevicesTest() throws Exception {
	}

	@AfterEach
	void restoreInput() {
		System.setIn(stdin);
	}

	@Test
	void signInReadTheAccountDeductCreditsAndRevoke() throws Exception {
		UserDetailResult user = con.getUserDetails(token);
		assertEquals(EMAIL, user.Email);
		assertEquals("Manual, Automation, Appium", user.PlansEnabled);
		assertEquals(5, con.getEffectiveUserFeatureSet(token).Certifaya_Session_Count);
		// The deduction is checked against the balance read just before: deducting 3 from a
		// balance of 100 must report 97.
		assertEquals(user.MinuteBalance - 3, con.creditDeduct(token, 3, "cloud", "sid-1", "manual").MinuteBalance);
		// The first cloud's url must equal the API endpoint with its "api/" part removed.
		assertEquals(stub.endpoint().replace("api/", ""), con.getAllClouds()[0].url);

		// After revocation the same token is refused with "Invalid token", so nothing after this
		// line in the test can use it.
		con.revokeTokenPrivileges(token);
		ConnectError revoked = assertThrows(ConnectError.class, () -> con.getUserDetails(token));
		assertEquals("Invalid token", revoked.getMessage());
	}

	@Test
	void wrongKeyNullEmailAndUnknownTokenAreRefused() {
		assertThrows(ConnectError.class, () -> con.authenticateUser(EMAIL, "wrong-key"));
		ConnectError noEmail = assertThrows(ConnectError.class, () -> con.authenticateUser(null, API_KEY));
		assertEquals("Email Id cannot be null", noEmail.getMessage());
		assertThrows(ConnectError.class, () -> con.getDevices("no-such-token", 5, "android", true));
		// A deduction of a million minutes is refused with ConnectError rather than leaving a
		// negative balance.
		assertThrows(ConnectError.class, () -> con.creditDeduct(token, 1000000, "cloud", "sid-2", "manual"));
	}

	@Test
	void devicesComeNewestFirstAndAreChosenAtThePrompt() throws Exception {
		// The platform is passed as "Android", yet every returned device must report "android", so
		// the filter here does not depend on case.
		MobileDevice[] devices = con.getDevices(token, 5, "Android", true);
		// Each adjacent pair is compared, so the versions must never rise along the list; an empty
		// or one-device list passes trivially.
		for (int i = 1; i < devices.length; i++) {
			assertTrue(devices[i - 1].getVersion().compareTo(devices[i].getVersion()) >= 0);
		}
		assertTrue(Arrays.stream(devices).allMatch(d -> d.platform.equals("android")));

		// The typed number is 1-based: "2" must pick devices[1].
		input("2\n");
		assertEquals(devices[1].id, con.chooseSingleDevice(token, "Android").id);
		// Several choices are separated by commas, may carry spaces and keep the typed order: " 3,
		// 1" yields devices[2] then devices[0].
		input(" 3, 1\n");
		List<MobileDevice> chosen = con.chooseMultipleDevices(token, "android");
		assertEquals(Arrays.asList(devices[2].id, devices[0].id), Arrays.asList(chosen.get(0).id, chosen.get(1).id));
	}

	@Test
	void thePromptReadsOneLineAndRefusesBadNumbers() throws Exception {
		// The next reader of System.in, as Tunnel's duration prompt, still gets the line after the choice.
		input("1\n15\n");
		con.chooseSingleDevice(token, "ios");
		assertEquals(15, new Scanner(System.in).nextInt());

		// 99 is past the end of the list and surfaces as ArrayIndexOutOfBoundsException; "one"
		// fails the integer parse with NumberFormatException.
		input("99\n");
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> con.chooseSingleDevice(token, "ios"));
		input("one\n");
		assertThrows(NumberFormatException.class, () -> con.chooseSingleDevice(token, "ios"));
	}

	@Test
	void preBookChoiceOffersOnlyDevicesBookedForAppium() throws Exception {
		MobileDevice device = free("ios");
		// The device is booked for Appium, and the finally block releases that session so the
		// device returns to the available list even when an assertion fails.
		BookingDtoDevice booked = con.AppiumApis().bookDevicesForAppium(token, Arrays.asList(device), 5, "prebook")[0];
		try {
			input("1\n");
			// With the extra true flag the prompt offers the Appium-booked device as choice 1,
			// while the ordinary available list no longer contains it.
			assertEquals(device.id, con.chooseSingleDevice(token, "ios", true).id);
			assertFalse(Arrays.stream(con.getDevices(token, 5, "ios", true)).anyMatch(d -> d.id.equals(device.id)));
		} finally {
			con.AppiumApis().releaseSession(token, booked);
		}
	}

	@Test
	void namesVersionRangesTopAndPrioritizedDevices() throws Exception {
		// The full name is given in lower case and still matches the GalaxyS9; the unknown name is
		// skipped instead of failing, so one device comes back.
		List<MobileDevice> named = con.chooseDevicesFromArrayOfFullNames(token, "android",
				new String[] {"samsung_galaxys9_android_9.0.0", "No_Such_Phone"});
		assertEquals(1, named.size());
		assertEquals("GalaxyS9", named.get(0).model);

		// Both version bounds are inclusive, and the last argument caps the count: 10 allows all
		// matches, while 2 returns exactly 2.
		List<MobileDevice> inRange = con.chooseDevices(token, "android", new Version("6.0"), new Version("7.1"), 10);
		assertFalse(inRange.isEmpty());
		assertTrue(inRange.stream().allMatch(d -> d.getVersion().compareTo(new Version("6.0")) >= 0
				&& d.getVersion().compareTo(new Version("7.1")) <= 0));
		assertEquals(2, con.chooseDevices(token, "android", new Version("6.0"), new Version("7.1"), 2).size());

		MobileDevice[] top = con.getTopDevices(token, 5, "android", true);
		// Xiaomi is no top manufacturer, Sony neither, and the 11" tablet has no top screen size.
		assertTrue(Arrays.stream(top).noneMatch(d -> d.manufacturer.equals("Xiaomi") || d.manufacturer.equals("Sony")
				|| d.model.equals("GalaxyTabS7")));
		assertTrue(Arrays.stream(top).anyMatch(d -> d.model.equals("Evo3D")));

		// The prioritized list must hold as many devices as the top list, start at priority 30 and
		// never rise in priority.
		PrioritizedMobileDevice[] prioritized = con.getPrioritizedDevices(token, 5, "android", true);
		assertEquals(top.length, prioritized.length);
		assertEquals(30, prioritized[0].priority);
		for (int i = 1; i < prioritized.length; i++) {
			assertTrue(prioritized[i - 1].priority >= prioritized[i].priority);
		}
	}

	@Test
	void finderPicksTheRequiredDevicesOrFails() throws Exception {
		MobileDevice[] devices = con.getDevices(token, 5, "android", true);
		// Required devices come back in the order they were added; a version no listed device has,
		// such as a GalaxyA5 on 7.0, throws FinderException.
		List<MobileDevice> found = new MobileDeviceFinder().addRequiredDevice("Samsung", "GalaxyA5", "6.0.1")
				.addRequiredDevice("Samsung", "GalaxyGrandPrime", "5.0.2").find(devices);
		assertEquals("GalaxyA5", found.get(0).model);
		assertEquals("GalaxyGrandPrime", found.get(1).model);
		assertThrows(FinderException.class,
				() -> new MobileDeviceFinder().addRequiredDevice("Samsung", "GalaxyA5", "7.0").find(devices));
	}
}
