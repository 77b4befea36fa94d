package com.adobe.flexbuilder.util;

import java.util.List;

public class StringUtil {

	/**
	 * Returns the longest prefix shared by all of the given strings.
	 */
	public static String findCommonPrefix(final List<String> strings) {
		assert(null != strings);
		// With assertions disabled, an empty list throws IndexOutOfBoundsException from get(0).
		assert(!strings.isEmpty());

		String commonPrefix = strings.get(0);
		
		for (int i = 1; i < strings.size(); ++i) {
			commonPrefix = findCommonPrefix(commonPrefix, strings.get(i));
		}
		
		return commonPrefix;
	}

	/**
	 * Returns the longest prefix shared by the two strings.
	 */
	public static String findCommonPrefix(final String a, final String b) {
		assert(null != a);
		assert(null != b);
		
		for (int i = 0; i < a.length(); ++i) {
			if (i >= b.length() || a.charAt(i) != b.charAt(i)) {
				// Stops at the first mismatch or when b runs out; "abc" and "ab" give "ab".
				return a.substring(0, i);
			}
		}
		
		assert(b.startsWith(a));
		return a;
	}
	
	public static String join(final String separator, final Iterable<?> elts) {
		assert(null != separator);
		assert(null != elts);
		
		final StringBuilder result = new StringBuilder();
		
		// The separator goes only between elements, so an empty iterable gives "" and nulls append
		// as "null".
		boolean needPrecedingSeparator = false;
		
		for (Object elt : elts) {
			if (needPrecedingSeparator) {
				result.append(separator);
			}

			result.append(elt);

			needPrecedingSeparator = true;
		}
		
		return result.toString();
	}
	/**
	 * <p>
	 * A utility method which can be used to repeat a string a given number of
	 * times. This could be useful in 'pretty-printing', for example.
	 * </p>
	 * 
	 * @param str
	 *            The string to repeat, must not be null
	 * @param no
	 *            The number of times the string is to repeated, must not be
	 *            negative
	 * @return String The repeated string
	 */
	public static String repeatString(String str, int no) {
		if (str == null) {
			throw new IllegalArgumentException("str cannot be null");
		}
		if (no < 0) {
			throw new IllegalArgumentException("no cannot be negative");
		}
		
		if (no == 0) {
			return "";
		}
		
		// str.length() * no can overflow int for very large inputs.
		StringBuffer buff = new StringBuffer(str.length() * no);
		for (int i = 0; i < no; i++) {
			buff.append(str);
		}
		return buff.toString();
	}

	public static String removeWhitespace(String s) {
		if (s == null) return null;
		return s.replaceAll("\\s",""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	// counts the characters preceding the first '<'
	public static int countBOMChars(String buffer) {
		int i = 0;
		// Returns the buffer length when there is no '<'.
		for (i = 0; i < buffer.length() && buffer.charAt(i) != '<'; i++);
		return i;
	}
	
	public static String firstLine(String str) {
		String[] split = str.split("[\n\r]"); //$NON-NLS-1$
		// Leading line breaks make split[0] the empty string, and an all-newline input yields an
		// empty array, which falls back to the constant.
		if (split.length > 0) return split[0];
		return IXMLConstants.emptyString;
	}
}
