package com.syrotro.gcloud.msdk.popup.utils;

public class XmlUtils {

	/**
	 * Parses an int written in decimal, octal (leading 0) or hexadecimal
	 * (leading 0x, 0X or #) form, returning defaultValue for null.
	 */
	final public static int convertValueToInt(CharSequence charSeq,
			int defaultValue) {
		if (null == charSeq)
			return defaultValue;

		String nm = charSeq.toString();

		int sign = 1;
		int index = 0;
		int len = nm.length();
		int base = 10;

		if ('-' == nm.charAt(0)) {
			sign = -1;
			index++;
		}

		if ('0' == nm.charAt(index)) {
			// Quick check for a zero by itself
			if (index == (len - 1))
				return 0;

			char c = nm.charAt(index + 1);

			if ('x' == c || 'X' == c) {
				// Hex prefix 0x or 0X
				index += 2;
				base = 16;
			} else {
				// Leading zero means octal
				index++;
				base = 8;
			}
		} else if ('#' == nm.charAt(index)) {
			index++;
			base = 16;
		}

		return Integer.parseInt(nm.substring(index), base) * sign;
	}
}
