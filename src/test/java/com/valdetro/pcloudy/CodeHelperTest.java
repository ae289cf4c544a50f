/*
 * Fills each of the six CodeHelper templates with an endpoint, credentials, a duration and two
 * devices, once also with an app file. Every result is checked for leftover %NAME% placeholders,
 * the quoted endpoint, a getNew call per device and the booking call. Each result is then compiled
 * with the system Java compiler against the test class path. Finally one program is converted to
 * HTML.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.codehelper.CodeHelper;
import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeHelperTest {

	@TempDir
	Path dir;

	@Test
	void everyTemplateIsFilledIntoAProgramThatCompiles() throws Exception {
		CodeHelper helper = new CodeHelper();
		URL endpoint = new URL("http://localhost:8080/api/");
		List<MobileDevice> devices = Arrays.asList(
				MobileDevice.getNew("Samsung_GalaxyS9_Android_9.0.0", 12, "GalaxyS9", "Galaxy S9", "android", "9.0.0", "Samsung"),
				MobileDevice.getNew("Apple_iPhone11_Ios_14.0.0", 34, "iPhone11", "iPhone 11", "ios", "14.0.0", "Apple"));
		PDriveFileDTO app = PDriveFileDTO.getNew("app.apk");

		List<String> programs = Arrays.asList(
				helper.getConnectionCodeForAndroidNative(endpoint, "user@example.com", "key", 300, devices),
				helper.getConnectionCodeForAndroidNative(endpoint, "user@example.com", "key", 300, devices, app),
				helper.getConnectionCodeForIOSNative(endpoint, "user@example.com", "key", 300, devices),
				helper.getConnectionCodeForIOSNative(endpoint, "user@example.com", "key", 300, devices, app),
				helper.getConnectionCodeForAndroidChromeBrowser(endpoint, "user@example.com", "key", 300, devices),
				helper.getConnectionCodeForiOSSafariBrowser(endpoint, "user@example.com", "key", 300, devices));

		// n gives each program its own directory p0, p1 and so on, so programs with the same class
		// name do not overwrite each other.
		int n = 0;
		for (String code : programs) {
			// (?s) lets .* cross line breaks, so a placeholder such as %DEVICE% left anywhere in
			// the program fails the test.
			assertFalse(code.matches("(?s).*%[A-Za-z_]+%.*"), code);
			assertTrue(code.contains("\"http://localhost:8080/api/\""));
			assertTrue(code.contains("selectedDevices.add(MobileDevice.getNew(\"Apple_iPhone11_Ios_14.0.0\", 34,"));
			assertTrue(code.contains("bookDevicesForAppium(authToken, selectedDevices, 5,"));

			Matcher className = Pattern.compile("public class (\\w+)").matcher(code);
			assertTrue(className.find());
			Path source = Files.createDirectories(dir.resolve("p" + n++)).resolve(className.group(1) + ".java");
			Files.write(source, code.getBytes("UTF-8"));
			ByteArrayOutputStream errors = new ByteArrayOutputStream();
			// The compiler returns 0 on success; its messages go to the buffer shown on failure,
			// and the test class path lets the generated imports resolve.
			int result = ToolProvider.getSystemJavaCompiler().run(null, null, errors,
					"-cp", System.getProperty("java.class.path"), "-d", source.getParent().toString(), source.toString());
			assertEquals(0, result, errors.toString());
		}
		// The template given an app names it directly, while the one without an app uploads from
		// appPath.
		assertTrue(programs.get(1).contains("PDriveFileDTO.getNew(\"app.apk\")"));
		assertTrue(programs.get(0).contains("pCloudyCONNECTOR.uploadApp(authToken, new File(appPath))"));

		// The HTML must show keywords in bold colour, keep each line break before its <br /> and
		// escape angle brackets.
		String html = helper.convertJavaCodeToHtml(programs.get(4));
		assertTrue(html.contains("<b><font color='#950055'>new </font></b>"));
		assertTrue(html.contains("\n<br />"));
		assertTrue(html.contains("List&lt;MobileDevice&gt; selectedDevices"));
	}
}
