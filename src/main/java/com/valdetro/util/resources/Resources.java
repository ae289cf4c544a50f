package com.valdetro.util.resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shared helpers for console programs.
 */
public class Resources {

	private static final Utils utils = new Utils();

	public static Utils getUtils() {
		return utils;
	}

	public static class Utils {

		/**
		 * Prints the prompt and reads one line from System.in. Bytes are read one at a time, so
		 * nothing past that line is consumed and later readers of System.in still get it.
		 */
		public String takeStringFromUser(String prompt) throws IOException {
			System.out.print(prompt);
			InputStream in = System.in;
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n') {
				if (b != '\r') {
					line.write(b);
				}
			}
			return new String(line.toByteArray(), StandardCharsets.UTF_8);
		}

		/**
		 * Reads a line as takeStringFromUser does; a line that is no number throws
		 * NumberFormatException.
		 */
		public int takeIntegerFromUser(String prompt) throws IOException {
			return Integer.parseInt(takeStringFromUser(prompt).trim());
		}
	}
}
