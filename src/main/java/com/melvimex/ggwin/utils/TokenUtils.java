package com.melvimex.ggwin.utils;

public abstract class TokenUtils {
	/** A file-name token of lowercase letters and digits, as the tmp-file cleanup expects. */
	public static String randomToken(int len) {
		// Thirty-six characters, so len 8 gives 36^8 possible tokens.
		return StringUtils.randomString(len, "abcdefghijklmnopqrstuvwxyz0123456789");
	}
}
