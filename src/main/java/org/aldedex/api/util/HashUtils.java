/*
 * Computes SHA-256 digests of strings as hex text, either full length or cut to 16 digits, and
 * splits text at non-alphanumeric characters. Both hash methods share one lazily created
 * MessageDigest and are synchronized on the class, so they never use it at the same time. On any
 * exception they log it and return the string's hashCode instead.
 */
package org.aldedex.api.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.aldedex.api.CommonConstants;
import org.aldedex.app.AldedexApplication;

/**
 * Provides internal SHA-256 sum computing
 *
 */
public final class HashUtils {

	private static MessageDigest md;

	public static synchronized String sha256Hex(final String text) {

		try {
			if (md == null) {

				md = MessageDigest.getInstance("SHA-256");
			}

			md.reset();

			// Encodes with the platform default charset, whereas sha256Short uses UTF-8.
			final byte[] shaHash = md.digest(text.getBytes());

			// The width is twice the byte count (32 bytes give 64 digits), so leading zero bytes
			// stay as zeros instead of being dropped by BigInteger.
			return String.format("%0" + (shaHash.length << 1) + 'x', new BigInteger(1, shaHash));

		} catch (final Exception e) {

			AldedexApplication.getInstance().getErrorReporter().logError(AldedexApplication.class, e);

			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * Splits the text before each non-alphanumeric character, collecting the parts from the end
	 */
	public static String[] splitOnLastSeparator(final ArrayList<String> extended, final String text) {

		// Scans from the end. At the first non-alphanumeric index i it adds text from i onward,
		// then recurses on the prefix. So "a.b/c" adds "/c" and then ".b", and the leading "a" is
		// never added. Results go into the caller's list.
		for (int i = text.length() - CommonConstants.SECOND_VALUE; i >= CommonConstants.FIRST_VALUE; i--) {
			if (!Character.isLetterOrDigit(text.charAt(i))) {
				extended.add(text.substring(i, text.length()));

				splitOnLastSeparator(extended, text.substring(CommonConstants.FIRST_VALUE, i));

				break;
			}
		}

		return extended.toArray(new String[extended.size()]);
	}


	public static synchronized String sha256Short(final String text) {

		if (text == null) {
			return "NoName";
		}

		try {

			if (md == null) {

				md = MessageDigest.getInstance("SHA-256");
			}

			md.reset();

			final byte[] shaHash = md.digest(text.getBytes("UTF-8"));

			// Zero-padded upper-case hex of 64 digits, of which only the first 16 are kept.
			final String bigInt = String.format("%0" + (shaHash.length << 1) + 'X', new BigInteger(1, shaHash));

			// first 16 hex digits of the hash
			return bigInt.substring(0, 0x10);

		} catch (final Exception e) {

			AldedexApplication.getInstance().getErrorReporter().logError(AldedexApplication.class, e);

			return String.valueOf(text.hashCode());
		}
	}

}
