/*
 * Logs each message to the Android log and appends it as a timestamped line to a named file in the
 * storage folder. The file names, the debug switch and the folder are read once from
 * AppDirectories in the constructor and then fixed. Each public method builds a tag from the
 * caller, logs at its own level and passes the text to appendLog with its own file name.
 */
package org.aldedex.app;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.aldedex.api.city.ComponentAdapter;

public final class FileLogger extends ComponentAdapter {
	
	protected final File logDirectory;
	protected final String crashLog;
	protected final String warningLog;
	protected final String errorLog;
	protected final String debugLog;

	public final FastDateFormat timestampFormat = FastDateFormat
			.getInstance("HH:mm:ss", Locale.US);
	/**
	 * switch for appending debug messages to the log file
	 */
	public final boolean debugEnabled;

	protected FileLogger(final AppDirectories directories) {
		super();
		if (directories == null) {
			throw new IllegalArgumentException();
		}
		crashLog = directories.getCrashLogName();
		warningLog = directories.getWarningLogName();
		errorLog = directories.getErrorLogName();
		debugLog = directories.getDebugLogName();
		// isLoggingEnabled must not return null, because its Boolean is unboxed into a primitive
		// here.
		debugEnabled = directories.isLoggingEnabled();
		// The storage folder is resolved only once; if it is null here, file output stays off for
		// the logger's whole lifetime.
		logDirectory = directories.getStorageDirectory();
	}

	/**
	 * A Class argument gives its own simple name, so a static caller can pass its class. The hash
	 * comes from the argument itself, giving for example "FileLogger@1b6d3586".
	 */
	private static String tagOf(final Object cause) {
		if (cause == null) {
			return "";
		}
		final Class<?> cls;
		if (cause instanceof Class) {
			cls = (Class<?>) cause;
		} else {
			cls = cause.getClass();
		}
		return cls.getSimpleName() + '@' + Integer.toHexString(cause.hashCode());
	}

	private void appendLog(final String tag, final String payload, final String logName) {
		// With no storage folder, or one that is not writable, the message goes only to the
		// Android log.
		if (logDirectory == null) {
			// no storage directory available
		} else if (logDirectory.canWrite()) {
			try {
				StringBuilder text = new StringBuilder(100);
				// The newline comes before each entry, so every entry starts on its own line and a
				// new file begins with an empty line.
				text.append("\n");
				text.append(timestampFormat.format(new Date()));
				text.append(" - ");
				text.append(tag);
				text.append(" - ");
				text.append(payload);
				// destination
				final File log = new File(logDirectory, logName);
				// The last argument appends to the file instead of overwriting it.
				FileUtils.writeStringToFile(log, text.toString(), "UTF-8", true);
			} catch (Exception ex) {
				// Write failures are only logged as a warning and never reach the caller.
				Log.w(tag, ex);
			}
		}
	}

	/**
	 * log exception and append it to the error log
	 * 
	 * @param cause
	 * @param e
	 */
	public final void logError(Object cause, Exception e) {
		String tag = tagOf(cause);
		// The payload is the exception message, which may be null; e is dereferenced, so it must
		// not be null.
		String payload = e.getMessage();
		Log.e(tag, payload, e);
		appendLog(tag, payload, errorLog);
	}

	/**
	 * log debug message and append it to the debug log only if
	 * {@link #debugEnabled}
	 * 
	 * @param cause
	 * @param msg
	 */
	public final void logDebug(Object cause, String msg) {
		String tag = tagOf(cause);
		Log.i(tag, msg);
		if (debugEnabled) {
			appendLog(tag, msg, debugLog);
		}
	}

	/**
	 * log warning message and append it to the warning log
	 * 
	 * @param cause
	 * @param msg
	 */
	public final void warn(Object cause, String msg) {
		String tag = tagOf(cause);
		Log.w(tag, msg);
		appendLog(tag, msg, warningLog);
	}

	/**
	 * log exception and append it to the crash log
	 * 
	 * @param cause
	 * @param e
	 */
	public final void logCrash(Object cause, Exception e) {
		String tag = tagOf(cause);
		String payload = e.getMessage();
		Log.e(tag, payload, e);
		appendLog(tag, payload, crashLog);
	}
}
