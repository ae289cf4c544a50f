package com.valdetro.pcloudy.rest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

/**
 * The Class WebServiceClient.
 */
public class WebServiceClient {

	/**
	 * Method to call a HttpGet Web Service.
	 *
	 * @param endpoint      URL of Service
	 * @param UserId        - User's Id
	 * @param accessToken - Access-Token of the User
	 * @return String response of Web Service
	 * @throws IOException
	 */
	public String callService(URL endpoint, String UserId, String accessToken) throws IOException {

		/*
		 * Basic authentication: "user:token" is Base64 encoded and prefixed
		 * with "Basic ".
		 */
		HttpURLConnection connection = null;
		try {
			// @formatter:off
			connection = (HttpURLConnection) endpoint.openConnection();

			String httpBasicAuthentication = "";
			String authString = UserId + ":" + accessToken;
			// getBytes() uses the platform default charset, so non-ASCII ids or tokens encode
			// differently across platforms.
			String encoded = Base64.getEncoder().encodeToString(authString.getBytes());
			httpBasicAuthentication = "Basic " + encoded;
			connection.setRequestProperty("Authorization", httpBasicAuthentication);

			// getInputStream throws IOException for 4xx and 5xx replies, so the caller never gets
			// an error body as a String.
			return read2End(connection.getInputStream());

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/*
	 * Alias.
	 */
	public String callService(URL endpoint, String jsonPayload) throws IOException {
		// This uses a 30 s read timeout. The connect timeout stays at 10 s.
		return callService(endpoint, jsonPayload, 30000);
	}

	/**
	 * Method to call a Web Service with a JSON payload.
	 *
	 * @param endpoint      URL of Service
	 * @param jsonPayload - jsonPayload object
	 * @param responseTimeOut - read timeout in milliseconds
	 * @return String - Web Service response
	 * @throws IOException - If there is an I/O type failure
	 */
	public String callService(URL endpoint, String jsonPayload, int responseTimeOut) throws IOException {

		/*
		 * connection - Http connection instance.
		 */
		HttpURLConnection connection = null;
		try {
			// @formatter:off
			connection = getHttpConnection(endpoint, jsonPayload, "application/json", responseTimeOut);
			return read2End(connection.getInputStream());

		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Downloads the file and stores it in file.
	 *
	 * @param endpoint    - URL of Service
	 * @param jsonPayload - JSON request body
	 * @param file        - Destination file
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void downloadFile(URL endpoint, String jsonPayload, File file) throws IOException, InterruptedException {

		/*
		 * connection - Http connection instance.
		 */
		int trialCount = 2; // Retries with 500 ms delay.
		// With trialCount 2 there are at most two attempts, with one 500 ms pause between them.
		// Success breaks out before the pause.
		while (trialCount > 0) {

			HttpURLConnection connection = null;
			try {
				// @formatter:off
				trialCount--;
				connection = getHttpConnection(endpoint, jsonPayload, "application/json", 12 * 1000);

				int responseCode = connection.getResponseCode();
				if (200 <= responseCode && responseCode <= 299) {
					try (InputStream in = connection.getInputStream()) {
						// REPLACE_EXISTING lets the retry overwrite whatever the first attempt
						// left in the file.
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
                    /* File was never downloaded if size is zero. */
					if (file.length() == 0) {
						// An empty 2xx body counts as a failure, so it is retried like a bad
						// status code.
						throw new IOException("Downloaded File size 0?");
					}
				} else {
					throw new IOException("Response Code improper: " + responseCode + "\n");
				}
                /* Success: Break-Out. */
				break;
			} catch (IOException e) {
				// Only IOException is retried, and the last one is rethrown before any sleep. An
				// InterruptedException from the sleep ends the loop at once.
				if (trialCount <= 0) {
					throw e;
				}
			} finally {
				if (connection != null)
					connection.disconnect();
			}
            /* sleep before retry. */
            Thread.sleep(500);
		}
	}

	private HttpURLConnection getHttpConnection(URL endpoint, String jsonPayload, String contentType, int responseTimeOut)
			throws IOException, SocketTimeoutException {

		// Calling setDoOutput(true) makes HttpURLConnection send a POST, and writing the body here
		// sends the request. Callers then only read the reply.
		HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
		connection.setRequestProperty("Content-Type", contentType);

		/*
		 * Required payload parameter.
		 */
		connection.setDoOutput(true);
		connection.setConnectTimeout(10000); /* Connect timeout is 10 seconds. */
		connection.setReadTimeout(responseTimeOut);

		byte[] outputInBytes = jsonPayload.getBytes("UTF-8");
		OutputStream os = connection.getOutputStream();
		os.write(outputInBytes);
		os.close();

		return connection;
	}

	/*
	 * Reads the whole stream as UTF-8 text.
	 */
	private String read2End(InputStream in) throws IOException {

		try (BufferedReader rd = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			) {
			/* sb - StringBuilder instance */
			StringBuilder sb = new StringBuilder();

			int cp;
			while ((cp = rd.read()) != -1) {
				// read() returns UTF-16 code units, so the char cast is lossless and surrogate
				// pairs stay in order.
				sb.append((char) cp);
			}
			return sb.toString();
		}
	}
}
