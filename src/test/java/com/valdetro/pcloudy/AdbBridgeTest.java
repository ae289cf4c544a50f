/*
 * Books a free Android phone, opens the adb bridge over SSH to StandIn's SSH port, then talks
 * directly to the local port the bridge forwards. A login under another email must be refused.
 * Each test releases its booking in finally so the phone is free for the next test.
 */
package com.valdetro.pcloudy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetro.pcloudy.dto.generic.BookingDtoResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.SshException;
import org.junit.jupiter.api.Test;

/**
 * The adb bridge over SSH to the stand-in's listener for the booked phone.
 */
class AdbBridgeTest extends StandIn {

	/**
	 * Runs for every test instance and overwrites known_hosts with the single host line from stub,
	 * so the SSH connection finds its host key.
	 */
	AdbBridgeTest() throws Exception {
		// Connector trusts only hosts in known_hosts; the tests' home is target/test-home.
		Path knownHosts = Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts");
		Files.createDirectories(knownHosts.getParent());
		Files.write(knownHosts, Collections.singletonList(stub.knownHostsLine()));
	}

	@Test
	void bridgeForwardsALocalPortToThePhone() throws Exception {
		BookingDtoResult booking = bookFree("android");
		try {
			String adbConnect = con.startAdbBridge(EMAIL, token, booking, stub.sshPort());
			assertTrue(adbConnect.matches("adb connect localhost:\\d+"), adbConnect);
			// The port is the number after the last colon of "adb connect localhost:<port>".
			int port = Integer.parseInt(adbConnect.substring(adbConnect.lastIndexOf(':') + 1));
			try (Socket socket = new Socket("localhost", port);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
				// The listener first sends a line ending in " device". A shell command sent next
				// must answer exactly what executeAdbCommand returns for the same command,
				// trimmed.
				assertTrue(in.readLine().endsWith(" device"));
				out.println("getprop ro.product.model");
				assertEquals(con.executeAdbCommand(token, booking, "adb shell getprop ro.product.model").trim(), in.readLine());
			}
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
	}

	@Test
	void aRefusedLoginEndsInSshException() throws Exception {
		BookingDtoResult booking = bookFree("android");
		try {
			SshException refused = assertThrows(SshException.class,
					() -> con.startAdbBridge("someone.else@example.com", token, booking, stub.sshPort()));
			// The refused login ends the SSH authentication with this message rather than a
			// ConnectError.
			assertEquals("No more authentication methods available", refused.getMessage());
		} finally {
			con.releaseInstantAccessBooking(token, booking);
		}
	}
}
