package org.aldedex.api.util;

import java.util.Random;

import org.aldedex.api.CommonConstants;

/**
 * Number formatting assistants
 */
public final class NumberUtils {

	/**
	 * Sums the digits repeatedly until a single digit remains; a sum of exactly 10 gives 0
	 */
	public static int digitalRoot(int number) {

		// Zero and negative input return 0 because the inner loop never runs. 99 gives 18 and then
		// 9; 19 gives 10 and then 0.
		int sum;
		for (; ; ) {
			sum = 0;
			while (number > 0) {
				sum = sum + (number % 10);
				number = number / 10;
			}
			if (sum == 10)
				return 0;
			if (sum <= 9)
				return sum;
			number = sum;
		}
	}

	/**
	 * Parses the input string and returns the value plus the offset
	 */
	public static int parseIntWithOffset(final String text, final int offset) {

		// Text that cannot be parsed yields offset itself.
		return parseIntSafe(text) + offset;
	}

	/**
	 * Parses a nullable string
	 */
	public static Integer parseNullableInt(final String text) {

		// Unlike parseIntSafe this can return null; non-null text that cannot be parsed still
		// gives 0.
		return org.apache.commons.lang3.StringUtils.isEmpty(text) ? null : parseIntSafe(text);
	}

	public static Random getRandom() {

		return RANDOM;
	}

	/**
	 * Parses an integer with an optional leading '+', returning 0 on failure
	 */
	public static int parseIntSafe(final String text) {

		if (org.apache.commons.lang3.StringUtils.isEmpty(text)) {
			return CommonConstants.FIRST_VALUE;
		}

		try {
			// One leading '+' is stripped, so "+42" gives 42. "++4", non-numbers and int overflow
			// give 0.
			return Integer.parseInt('+' == text.charAt(CommonConstants.FIRST_VALUE)
					? text.substring(CommonConstants.SECOND_VALUE) : text);
		} catch (final Exception e) {
			return CommonConstants.FIRST_VALUE;
		}
	}


	/**
	 * One unseeded Random is shared by all callers, so sequences differ from run to run.
	 */
	public static final Random RANDOM;

	static {

		RANDOM = new Random();
	}
}
