/*
 * Holds shared formatting constants: a set of unit labels, a sorted map from decimal thresholds
 * (1000, 1000², … 1000⁶) to labels, a pattern-based string cleaner and a date formatter.
 */
package io.belnetia.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class ByteCountFormatter {
	private static final String kiloUnit = com.a_2.a(new byte[]{}, "");
	private static final String megaUnit = com.a_2.a(new byte[]{}, "");
	private static final String gigaUnit = com.a_2.a(new byte[]{}, "");
	private static final String teraUnit = com.a_2.a(new byte[]{}, "");
	private static final String petaUnit = com.a_2.a(new byte[]{}, "");
	private static final String exaUnit = com.a_2.a(new byte[]{}, "");
	private static final String extraUnit = com.a_2.a(new byte[]{}, "");
	private static final Pattern stripPattern = Pattern.compile(com.a_2.a(new byte[]{}, ""));
	/**
	 * Keyed by the threshold value, so the TreeMap keeps entries in ascending order, from 1000 up
	 * to 10^18.
	 */
	private static final NavigableMap<Long,String> unitMap;
	static {
		unitMap = new TreeMap<>();
		unitMap.put(1000L, com.a_2.a(new byte[]{}, ""));
		unitMap.put(1000000L, com.a_2.a(new byte[]{}, ""));
		unitMap.put(1000000000L, com.a_2.a(new byte[]{}, ""));
		unitMap.put(1000000000000L, com.a_2.a(new byte[]{}, ""));
		unitMap.put(1000000000000000L, com.a_2.a(new byte[]{}, ""));
		unitMap.put(1000000000000000000L, com.a_2.a(new byte[]{}, ""));
	}
	/**
	 * Every match of stripPattern is replaced with a constant string, and the rest of the input is
	 * kept unchanged.
	 */
	public static final String removeMatches(String data) {
		return ByteCountFormatter.stripPattern.matcher(data).replaceAll(com.a_2.a(new byte[]{}, ""));
	}
	/**
	 * The pattern is built with the device's default locale, so the text it produces can differ
	 * between devices.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat(com.a_2.a(new byte[]{}, ""), Locale.getDefault());
}
