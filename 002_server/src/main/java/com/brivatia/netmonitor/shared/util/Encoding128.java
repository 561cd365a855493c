package com.brivatia.netmonitor.shared.util;

/**
 * Text kept in the database in a reversible form: every character is moved up by 128 (modulo
 * 0x10000) and written as four hex digits, so the stored value is plain ASCII in any charset.
 */
public class Encoding128 {
	private static final int SHIFT = 128;

	public static String Encode128(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder encoded = new StringBuilder(text.length() * 4);
		for (int i = 0; i < text.length(); i++) {
			String hex = Integer.toHexString((text.charAt(i) + SHIFT) & 0xFFFF);
			for (int pad = hex.length(); pad < 4; pad++) {
				encoded.append('0');
			}
			encoded.append(hex);
		}
		return encoded.toString();
	}

	public static String Decode128(String encoded) {
		if (encoded == null) {
			return null;
		}
		StringBuilder text = new StringBuilder(encoded.length() / 4);
		for (int i = 0; i + 4 <= encoded.length(); i += 4) {
			text.append((char) ((Integer.parseInt(encoded.substring(i, i + 4), 16) - SHIFT) & 0xFFFF));
		}
		return text.toString();
	}
}
