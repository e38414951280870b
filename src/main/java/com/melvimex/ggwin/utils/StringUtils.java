/*
 * Static helpers for joining items with a separator, generating random strings and UUIDs, and
 * comparing dotted version strings.
 */
package com.melvimex.ggwin.utils;

import java.util.Collection;
import java.util.UUID;

public abstract class StringUtils {
	public static String join(Collection collection, String separator) {
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		for (Object o : collection) {
			if (i > 0) buffer.append(separator);
			buffer.append(o.toString());
			++i;
		}
		return buffer.toString();
	}

	public static String randomAlphanumeric(int len) {
		return randomString(len,
				"abcdefghijklmnopqrstuvwxyz" +
						"0123456789" +
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	public static String randomString(int len, String pool) {
		if (len <= 0) return "";
		int ol = pool.length();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < len; ++i)
			out.append(pool.charAt((int) Math.floor(Math.random() * ol)));
		return out.toString();
	}

	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns v2 minus v1 at the first differing part, so a positive result means v2 is higher.
	 * Missing, empty or non-numeric parts count as 0: "1.2" vs "1.10" gives 8, and "1.0" vs "1"
	 * gives 0.
	 */
	public static int compareVersions(String v1, String v2) {
		String[] sep1 = v1.split("\\.");
		String[] sep2 = v2.split("\\.");
		for (int i = 0; i < sep1.length || i < sep2.length; ++i) {
			int n1 = 0, n2 = 0;
			if (i < sep1.length) {
				try {
					if (!sep1[i].isEmpty()) n1 = Integer.parseInt(sep1[i], 10);
				} catch (NumberFormatException ex) {
				}
			}
			if (i < sep2.length) {
				try {
					if (!sep2[i].isEmpty()) n2 = Integer.parseInt(sep2[i], 10);
				} catch (NumberFormatException ex) {
				}
			}
			int gap = n2 - n1;
			if (gap != 0)
				return gap;
		}
		return 0;
	}
}
