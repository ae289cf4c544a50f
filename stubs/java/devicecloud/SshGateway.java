package devicecloud;

import devicecloud.DeviceCloudStub.Booking;
import devicecloud.DeviceCloudStub.Refused;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.RejectAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import static devicecloud.DeviceCloudStub.result;

/**
 * Stand-in for the device cloud: the adb bridge and the iOS symbols. startDeviceTunneling opens a
 * listener standing in for the booked phone's adb port: it greets with the phone's name and runs
 * each line it is sent as an "adb shell" command on the phone stand-in. An SSH server (sshd-core's
 * own) lets the account in with a valid token as password and allows local port forwarding to
 * those listeners. iosSymbolic answers a small zip of symbols for a version the iOS phones run.
 */
class SshGateway {

	final DeviceCloudStub stub;
	final SshServer server;
	final Map<Integer, ServerSocket> adbListeners = new HashMap<Integer, ServerSocket>();

	SshGateway(DeviceCloudStub stub) throws IOException {
		this.stub = stub;
		server = SshServer.setUpDefaultServer();
		server.setPort(Integer.parseInt(stub.setting("sshPort")));
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get(stub.setting("hostKey"))));
		server.setPasswordAuthenticator((user, password, session) -> {
			synchronized (stub) {
				return user.equalsIgnoreCase(stub.setting("email")) && stub.tokens.contains(password);
			}
		});
		server.setForwardingFilter(new RejectAllForwardingFilter() {
			@Override
			public boolean canConnect(Type type, SshdSocketAddress address, Session session) {
				return type == Type.Direct;
			}
		});
		server.start();
		routes();
	}

	int port() {
		return server.getPort();
	}

	String knownHostsLine() throws Exception {
		String key = PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
		String host = stub.setting("host");
		return (port() == 22 ? host : "[" + host + "]:" + port()) + " " + key;
	}

	private void routes() {
		stub.route("startDeviceTunneling", call -> {
			Booking booking = stub.booking(call);
			if (!adbListeners.containsKey(booking.rid)) {
				adbListeners.put(booking.rid, listen(booking));
			}
			return result("pPort", adbListeners.get(booking.rid).getLocalPort());
		});
		stub.route("iosSymbolic", call -> {
			String version = call.exchange.getRequestURI().getQuery().replaceFirst("^version=", "");
			boolean known = false;
			for (com.google.gson.JsonObject device : stub.devices) {
				String v = device.get("version").getAsString();
				known |= device.get("platform").getAsString().equals("ios") && (v.equals(version) || v.equals(version + ".0"));
			}
			if (!known) {
				throw new Refused("No symbols for iOS " + version);
			}
			call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + version + ".zip\"");
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry(version + "/"));
				out.putNextEntry(new ZipEntry(version + "/Symbols/"));
				out.putNextEntry(new ZipEntry(version + "/Symbols/README.txt"));
				out.write(("Device support symbols for iOS " + version + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return zip.toByteArray();
		});
		stub.downloads.add("iosSymbolic");
	}

	/** The phone's adb port stand-in, on this machine only, while the booking lasts. */
	private ServerSocket listen(Booking booking) throws IOException {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					if (!booking.active()) {
						socket.close();
						server.close();
						return;
					}
					Thread session = new Thread(() -> serve(booking, socket));
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	private void serve(Booking booking, Socket socket) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			out.println(booking.device.get("full_name").getAsString() + " device");
			for (String line; (line = in.readLine()) != null && booking.active();) {
				synchronized (stub) {
					out.print(booking.phone.adb("adb shell " + line));
				}
				out.println();
			}
		} catch (IOException e) {
			// the client went away
		}
	}
}
