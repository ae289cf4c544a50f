/*
 * Checks the device tunnel program in two ways. A call with too few arguments must print the usage
 * help and throw. The iOS symbols archive that Tunnel's API endpoint serves for a known version
 * must download and unzip into a DeviceSupport folder. An unknown version must answer 404.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DeviceTunnel program's arguments and the iOS symbols it unzips.
 */
class DeviceTunnelTest {

	@TempDir
	Path dir;

	@Test
	void wrongArgumentCountPrintsTheHelpAndThrows() throws Exception {
		// System.out is swapped for a buffer so the help text can be read, and the finally block
		// puts it back even when assertThrows fails, so later tests print normally.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			assertThrows(Exception.class, () -> DeviceTunnel.main(new String[] {"http://localhost:1", "user"}));
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString("UTF-8").contains("arg[3]= please provide your machine user name."));
	}

	@Test
	void theStandInsSymbolsZipIsUnzipped() throws Exception {
		Tunnel tunnel = new Tunnel(StandIn.stub().endpoint());
		HttpURLConnection symbols = (HttpURLConnection) new URL(tunnel.getApiEndpoint() + "iosSymbolic?version=14.4").openConnection();
		assertEquals("attachment; filename=\"14.4.zip\"", symbols.getHeaderField("Content-Disposition"));
		Path zip = dir.resolve("14.4.zip");
		try (InputStream in = symbols.getInputStream()) {
			Files.copy(in, zip, StandardCopyOption.REPLACE_EXISTING);
		}
		// The archive unpacks under its version folder, so 14.4.zip must yield
		// DeviceSupport/14.4/Symbols/README.txt.
		Tunnel.unzip(zip.toString(), dir.resolve("DeviceSupport").toString());
		assertTrue(Files.exists(dir.resolve("DeviceSupport/14.4/Symbols/README.txt")));

		HttpURLConnection unknown = (HttpURLConnection) new URL(tunnel.getApiEndpoint() + "iosSymbolic?version=99.1").openConnection();
		assertEquals(404, unknown.getResponseCode());
	}
}
