/*
 * Schedules alarms with the most exact AlarmManager call the API level offers. It also builds
 * plain-text ACTION_SEND intents whose body is converted from HTML by a jsoup visitor that wraps
 * lines at 111 characters. The visitor keeps a running line length alongside its buffer. Its head
 * and tail callbacks feed bullets, newlines and text into appendText in document order.
 */
package org.aldedex.api.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import org.aldedex.api.CommonConstants;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

public final class ShareUtils {

	/**
	 * Built in the static block. Because the body is the literal "text", HTML parsing is skipped.
	 */
	public static final Intent DEFAULT_SHARE_INTENT;

	public static boolean scheduleAlarm(final AlarmManager alarmManager, final PendingIntent pendingIntent,
										final int type, final long triggerAtMillis) {
		if (alarmManager == null) {
			return false;
		}

		// RTC alarms always use the inexact set call; only other types reach the exact paths
		// below.
		if (AlarmManager.RTC == type) {
			alarmManager.set(type, triggerAtMillis, pendingIntent);

			return true;
		}

		// API 23 and above can fire during Doze via setExactAndAllowWhileIdle. API 19 to 22 uses
		// setExact, and older levels fall back to set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);

			return true;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(type, triggerAtMillis, pendingIntent);

			return true;
		}

		alarmManager.set(type, triggerAtMillis, pendingIntent);

		return true;
	}

	/**
	 * @return an sharing intent
	 */
	public static Intent createShareIntent(final String subject, final String text) {

		final Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);

		String contextText;

		// Only the exact string "text" bypasses parsing. Other input goes through jsoup, and
		// through Html.fromHtml if jsoup throws.
		if ("text".equals(text)) {
			contextText = text;
		} else {
			try {
				final HtmlTextVisitor textVisitor = new HtmlTextVisitor();

				org.jsoup.select.NodeTraversor.traverse(textVisitor, Parser.parse(text, ""));

				contextText = textVisitor.toString();

			} catch (final Exception e) { // fall back to Android's HTML parser
				contextText = Html.fromHtml(text).toString();
			}
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, contextText);

		intent.setType("text/plain");

		return intent;
	}

	static {
		DEFAULT_SHARE_INTENT = createShareIntent("title", "text");
	}

	/**
	 * Converts an HTML node tree to plain text with wrapped lines
	 */
	public static final class HtmlTextVisitor implements CommonConstants, org.jsoup.select.NodeVisitor {

		private final StringBuilder buffer;

		private int lineLength;

		public HtmlTextVisitor() {

			lineLength = CommonConstants.FIRST_VALUE;
			buffer = new StringBuilder(2048);
		}

		private void appendText(final String text) {

			if (text.startsWith("\n")) {

				lineLength = CommonConstants.FIRST_VALUE;
			}

			final int currentLen = buffer.length();

			// Drops a lone space at the buffer start or after a space or newline, so spaces do not
			// pile up.
			if (text.equals(" ") &&
					(currentLen == CommonConstants.FIRST_VALUE ||
							org.jsoup.internal.StringUtil.in(buffer.substring(currentLen - CommonConstants.SECOND_VALUE),
									" ",
									"\n")
					)
					) {

				return;
			}

			// Text that would pass column 111 is split on whitespace and rewrapped word by word.
			// Each word except the last keeps a trailing space. Example: with lineLength 100,
			// "hello worlds" (12) is split. "hello " reaches 106 and fits, but "worlds" would
			// reach 112, so it starts a new line with lineLength 6.
			if (text.length() + lineLength > 111) {

				final String[] words = text.split("[\\s]+");

				for (int i = 0; i < words.length; i++) {

					final String word = words[i];
					final boolean last = i == words.length - CommonConstants.SECOND_VALUE;

					final String text2 = last ? word : (word + " ");

					if (text2.length() + lineLength > 111) {

						buffer.append("\n").append(text2);

						lineLength = text2.length();
					} else {

						buffer.append(text2);

						lineLength += text2.length();
					}
				}

				return;
			}

			// no more than two consecutive line breaks
			if (currentLen > 2 &&
					text.equals("\n") &&
					buffer.charAt(currentLen - 2) == '\n' &&
					buffer.charAt(currentLen - CommonConstants.SECOND_VALUE) == '\n') {

				return;
			}

			buffer.append(text);

			lineLength += text.length();
		}

		/**
		 * A text node adds its text, li starts a new line with a " * " bullet, and dt indents two
		 * spaces. The tags p, h1 to h5 and tr open with a newline.
		 */
		@Override
		public void head(final Node node, final int depth) {

			final String name = node.nodeName();

			String text = null;

			if (node instanceof TextNode) {

				text = ((TextNode) node).text();

			} else if (name.equals(HtmlSpecialChars.LI)) {

				text = ("\n" + " * ");

			} else if (name.equals("dt")) {

				text = ("  ");

			} else if (org.jsoup.internal.StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5", "tr")) {

				appendText("\n");
			}

			if (text != null) {

				appendText(text);
			}
		}

		/**
		 * Closing br, dd, dt, p and h1 to h5 end with a newline, and appendText keeps runs of
		 * newlines to two.
		 */
		@Override
		public void tail(final Node node, final int depth) {

			final String name = node.nodeName();

			if (org.jsoup.internal.StringUtil.in(name, "br", "dd", "dt", "p", "h1", "h2", "h3", "h4", "h5")) {

				appendText("\n");

			} else if (name.equals(HtmlSpecialChars.OPENING_A)) {

				// nothing is appended after links
			}
		}

		@Override
		public String toString() {

			return buffer.toString();
		}
	}

	private interface HtmlSpecialChars {

		String LI = "li";

		String OPENING_A = "a";

	}
}
