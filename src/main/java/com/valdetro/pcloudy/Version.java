package com.valdetro.pcloudy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dotted version such as "10.0" or "7.1.2", compared part by part as numbers. A missing part
 * counts as 0, and a "*" part (as in "6.*.*") matches any part.
 */
public class Version implements Comparable<Version> {

	private String version;

	public Version(String version) {
		this.version = version;
	}

	public boolean isEmpty() {
		return version == null || version.trim().isEmpty();
	}

	private List<String> parts() {
		if (isEmpty()) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(version.trim().split("\\.")));
	}

	@Override
	public int compareTo(Version other) {
		List<String> mine = parts();
		List<String> theirs = other.parts();
		for (int i = 0; i < Math.max(mine.size(), theirs.size()); i++) {
			String a = i < mine.size() ? mine.get(i) : "0";
			String b = i < theirs.size() ? theirs.get(i) : "0";
			if (a.equals("*") || b.equals("*")) {
				continue;
			}
			int result = comparePart(a, b);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Numbers compare by value; a part that is no number compares as text.
	 */
	private static int comparePart(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * The parts without trailing zero parts, so "8.0" and "8" are the same version.
	 */
	private List<String> significantParts() {
		List<String> parts = parts();
		while (!parts.isEmpty() && comparePart(parts.get(parts.size() - 1), "0") == 0) {
			parts.remove(parts.size() - 1);
		}
		return parts;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Version)) {
			return false;
		}
		List<String> mine = significantParts();
		List<String> theirs = ((Version) other).significantParts();
		if (mine.size() != theirs.size()) {
			return false;
		}
		for (int i = 0; i < mine.size(); i++) {
			if (comparePart(mine.get(i), theirs.get(i)) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return significantParts().size();
	}

	@Override
	public String toString() {
		return version == null ? "" : version;
	}
}
