package com.dordenix.arc.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public final class StringHelper {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

	/**
	 * Null, "" and text of only whitespace all count as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A name, an "@", a domain with at least one dot and a top-level part of two or more letters,
	 * e.g. "player@example.com".
	 */
	public static boolean isValidEmail(String email) {
		return !isEmpty(email) && EMAIL_PATTERN.matcher(email.trim()).matches();
	}
}
