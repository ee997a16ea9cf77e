package fi.valnotia.utils.format;

import fi.valnotia.utils.NullSafetyUtils;

import java.util.Arrays;

public class FormatUtils {
	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	private FormatUtils() {}
	
	/**
	 * Truncation is done by cutting off the superfluous characters from the full text.
	 */
	public static String truncate(String value, int maxLength) {
		if (value == null) {
			return null;
		}
		
		return value.length() <= maxLength ? value : value.substring(0, Math.max(maxLength, 0));
	}
	
	public static String truncatePretty(String value, int maxLength) {
		return truncatePretty(value, maxLength, "...", "?");
	}
	
	public static String truncatePretty(String value, int maxLength, String suffix, String defaultValue) {
		String result = NullSafetyUtils.denull(value, defaultValue);
		if (result == null) {
			return null;
		}
		
		if (result.length() > maxLength) {
			String ending = NullSafetyUtils.denull(suffix, "...");
			result = truncate(truncate(result, maxLength - ending.length()) + ending, maxLength);
		}
		
		return result;
	}
	
	public static String format(String message, Object... args) {
		if (message == null) {
			return null;
		}
		
		if (args == null || args.length == 0) {
			return message;
		} else {
			try {
				return String.format(message, args);
			} catch (RuntimeException e) {
				return message + ": " + Arrays.toString(args);
			}
		}
	}
	
	/**
	 * Format byte array as hex string.
	 */
	public static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	/**
	 * Left pad String with given character so that the final length is `length`.
	 * If the provided `word` has at least `length` characters then it will be left intact.
	 */
	public static String padLeft(String word, int length, char c) {
		if (word == null) return null;
		StringBuilder builder = new StringBuilder();
		for (int i = (length - word.length()); i > 0; i--) {
			builder.append(c);
		}
		builder.append(word);
		return builder.toString();
	}
}
