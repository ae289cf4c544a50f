package com.valdetro.pcloudy;

import com.valdetro.pcloudy.dto.device.MobileDevice;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;

import devicecloud.DeviceCloudStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.function.Executable;

/**
 * Starts the device cloud stand-in once for all tests, on free ports, and signs in.
 */
public abstract class StandIn {

	static final String EMAIL = "tester@example.com";
	static final String API_KEY = "stand-in-api-key";
	static DeviceCloudStub stub;

	public static synchronized DeviceCloudStub stub() throws IOException {
		if (stub == null) {
			Properties settings = new Properties();
			settings.setProperty("port", "0");
			settings.setProperty("sshPort", "0");
			stub = DeviceCloudStub.start(settings);
		}
		return stub;
	}

	final Connector con;
	final String token;

	StandIn() throws Exception {
		con = new Connector(stub().endpoint());
		token = con.authenticateUser(EMAIL, API_KEY);
	}

	/** Gives the console prompts this input. */
	static void input(String text) {
		System.setIn(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Runs a console routine with this input and gives what it printed. */
	static String printed(String text, Executable routine) throws Throwable {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			input(text);
			System.setOut(new PrintStream(out, true, "UTF-8"));
			routine.execute();
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	/** The first free device of the platform, in getDevices order. */
	MobileDevice free(String platform) throws Exception {
		return con.getDevices(token, 5, platform, true)[0];
	}

	BookingDtoResult bookFree(String platform) throws Exception {
		return con.bookDevice(token, 5, free(platform));
	}

	static File file(String name, byte[] content) throws IOException {
		File dir = Files.createTempDirectory("standin").toFile();
		File file = new File(dir, name);
		Files.write(file.toPath(), content);
		return file;
	}
}
