/*
 * Streams a multipart/form-data POST over one HttpURLConnection. The constructor opens the
 * connection and its output stream; addFormField and addFilePart write parts in call order, each
 * opened by the boundary line; finish writes the closing boundary, closes the stream, reads the
 * whole reply as text and disconnects. Every use must end with finish, and nothing can be added
 * after it because the stream is then closed.
 */
package com.valdetro.pcloudy.rest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a multipart/form-data request: form fields and files are written as they are added, and
 * finish() returns the reply body.
 */
public class MultipartUtility {

	private static final String LINE_FEED = "\r\n";

	/**
	 * Each part starts with --boundary and the body ends with --boundary--, matching the
	 * Content-Type header.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final String charset;
	private final HttpURLConnection connection;
	private final OutputStream outputStream;

	public MultipartUtility(URL requestURL, String charset) throws IOException {
		this.charset = charset;
		connection = (HttpURLConnection) requestURL.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		// Chunked, so a large file is sent while it is read and the progress bar shows real progress.
		connection.setChunkedStreamingMode(64 * 1024);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Opening the output stream connects, so every request property has to be set before this
		// line.
		outputStream = connection.getOutputStream();
	}

	private void write(String text) throws IOException {
		outputStream.write(text.getBytes(charset));
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
		write("Content-Type: text/plain; charset=" + charset + LINE_FEED);
		write(LINE_FEED);
		write(value + LINE_FEED);
	}

	public void addFilePart(String fieldName, File uploadFile, Boolean showProgress) throws IOException {
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\""
				+ LINE_FEED);
		write("Content-Type: application/octet-stream" + LINE_FEED);
		write(LINE_FEED);

		// Progress is the whole percent of bytes sent: 3000 of 8000 bytes gives 37.
		long total = uploadFile.length();
		long sent = 0;
		int lastPercent = -1;
		try (InputStream inputStream = new FileInputStream(uploadFile)) {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				sent += bytesRead;
				// The zero check only guards the division; an empty file never enters the loop, so
				// no bar is drawn for it.
				int percent = total == 0 ? 100 : (int) (sent * 100 / total);
				// The bar is redrawn only when the whole percentage changes, not after every
				// 4096-byte buffer.
				if (showProgress && percent != lastPercent) {
					printProgress(percent);
					lastPercent = percent;
				}
			}
		}
		if (showProgress) {
			// Moves the console past the bar, which is drawn with carriage returns and no newline.
			System.out.println();
		}
		write(LINE_FEED);
	}

	private void printProgress(int percent) {
		StringBuilder bar = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			// Fifty cells at two percent each: 37 percent fills 18 cells.
			bar.append(i < percent / 2 ? '=' : ' ');
		}
		System.out.print("\r|" + bar + "| " + percent + "%");
	}

	/**
	 * Ends the request and returns the reply body.
	 */
	public String finish() throws IOException {
		write("--" + boundary + "--" + LINE_FEED);
		outputStream.close();
		// getInputStream waits for the reply and throws IOException on an error status; disconnect
		// still runs through finally.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
			StringBuilder response = new StringBuilder();
			for (int c; (c = reader.read()) != -1;) {
				response.append((char) c);
			}
			return response.toString();
		} finally {
			connection.disconnect();
		}
	}
}
