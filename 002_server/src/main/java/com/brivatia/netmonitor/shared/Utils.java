package com.brivatia.netmonitor.shared;

/**
 * Booleans as the database stores them: -1 (or 1) is true, 0 is false.
 */
public class Utils {

	public static boolean strToBool(String value) {
		return value != null && !value.trim().isEmpty() && !value.trim().equals("0");
	}

	public static int boolToInt(boolean value) {
		return value ? -1 : 0;
	}

	public static int boolToPosInt(boolean value) {
		return value ? 1 : 0;
	}

	public static String boolToStr(boolean value) {
		return String.valueOf(boolToInt(value));
	}
}
