/*
 * Checks, without any server, how Version orders, equals and matches star patterns, how
 * MobileDevice maps an Android version to an API level, and how MobileDeviceFinder picks devices.
 * All devices are built in memory through the device helper.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.exception.FinderException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionRulesTest {

	/**
	 * The full name joins the parts with underscores, for example "Samsung_GalaxyA5_6.0.1". The
	 * model fills both name fields.
	 */
	private static MobileDevice device(int id, String manufacturer, String model, String version) {
		return MobileDevice.getNew(manufacturer + "_" + model + "_" + version, id, model, model, "android", version, manufacturer);
	}

	@Test
	void versionsCompareNumericallyPartByPart() {
		// Parts compare as numbers: 10 > 9. A plain string comparison would put "10.0" before
		// "9.1".
		assertTrue(new Version("10.0").compareTo(new Version("9.1")) > 0);
		// In the third part, 2 < 10, so 7.1.2 comes before 7.1.10.
		assertTrue(new Version("7.1.2").compareTo(new Version("7.1.10")) < 0);
		// A missing part counts as 0.
		assertEquals(0, new Version("8").compareTo(new Version("8.0.0")));
		// equals agrees with compareTo, so "8" and "8.0" are equal.
		assertEquals(new Version("8"), new Version("8.0"));
		// toString gives back the text as written, not a normalized form.
		assertEquals("7.0", new Version("7.0").toString());
	}

	@Test
	void starPatternsMatchAnyPartAsGetTopDevicesUsesThem() {
		assertEquals(0, new Version("6.*.*").compareTo(new Version("6.0.1")));
		assertEquals(0, new Version("4.4.*").compareTo(new Version("4.4.4")));
		// A star only matches its own position: in "8.1.*" against "8.0", the second parts 1 and 0
		// still differ.
		assertTrue(new Version("8.1.*").compareTo(new Version("8.0")) != 0);
		assertTrue(new Version("10.*.*").compareTo(new Version("9.0")) != 0);
	}

	@Test
	void apiLevelFollowsTheThresholds() {
		assertEquals(25, device(1, "Google", "Pixel", "7.1.2").getApiLevel());
		// Version 10 is expected to give 26, the same as the highest level this test reaches.
		assertEquals(26, device(1, "Google", "Pixel", "10").getApiLevel());
		assertEquals(19, device(1, "Google", "Pixel", "4.4.4").getApiLevel());
		assertEquals(19, device(1, "Google", "Pixel", "4.4").getApiLevel());
		// A device without a version is below every threshold.
		assertTrue(new Version(null).isEmpty());
		assertEquals(-1, device(1, "Google", "Pixel", null).getApiLevel());
	}

	@Test
	void finderTakesOneDistinctDevicePerRequirementAndSkipsExcludedOnes() throws Exception {
		List<MobileDevice> all = Arrays.asList(
				device(1, "Samsung", "GalaxyA5", "6.0.1"),
				device(2, "Samsung", "GalaxyA5", "6.0.1"),
				device(3, "Nokia", "Nokia6", "8.0"),
				device(4, "Samsung", "GalaxyS5", "5.0"));

		// The second requirement matches manufacturer and model ignoring case, and a null version
		// accepts any version. The third leaves out the manufacturer and asks for "5.0.0", which
		// matches "5.0" because a missing part counts as 0.
		List<MobileDevice> found = new MobileDeviceFinder()
				.addRequiredDevice("Samsung", "GalaxyA5", "6.0.1")
				.addRequiredDevice("samsung", "galaxya5", null)
				.addRequiredDevice(null, "GalaxyS5", "5.0.0")
				.find(all);
		assertEquals(3, found.size());
		// Devices 1 and 2 both meet the first two requirements, and each requirement is expected
		// to take a different one.
		assertTrue(found.get(0).id != found.get(1).id);
		// Results follow requirement order, so the GalaxyS5 requirement gives the third device, id
		// 4.
		assertEquals(4, found.get(2).id.intValue());

		// Every Nokia is excluded, so a Nokia requirement cannot be met.
		FinderException error = assertThrows(FinderException.class,
				() -> new MobileDeviceFinder().addRequiredDevice("Nokia", null, null).find(all));
		// The failure message is expected to name the requirement that could not be met.
		assertTrue(error.getMessage().contains("Nokia"));
	}
}
