/*
 * Stores Serializable objects in files and reads them back with FST, using one shared
 * configuration in which the calendar entity classes and their array types are registered. A
 * second reader uses plain Java serialization without that configuration. All file access goes
 * through a RandomAccessFile whose descriptor feeds a stream, and every stream is closed in a
 * finally block. Memory trim events clear the configuration's caches.
 */
package org.aldedex.app;

import android.content.ComponentCallbacks2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

import org.apache.commons.io.IOUtils;
import org.valvirio.xml.GCalXmlCalendar;
import org.valvirio.xml.GCalXmlCelebration;
import org.aldedex.api.city.ComponentAdapter;
import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * NOT THREAD safe!
 */
public final class FstStore extends ComponentAdapter {
	/**
	 * Write and read share this configuration, so a class registered here is known to both sides.
	 */
	protected final FSTConfiguration config = FSTConfiguration.createDefaultConfiguration();

	protected FstStore() {
		super();
		// register the entity classes and their array types
		@SuppressWarnings("rawtypes")
		Class[] entityClasses = { GCalXmlCalendar.class, GCalXmlCelebration.class };
		for (Class<?> c : entityClasses) {
			config.getClassRegistry().registerClass(c, config);
			try {
				// "[L" + name + ";" is the JVM binary name of an array of c, so arrays of each
				// entity class are registered as well; a lookup failure leaves just the element
				// class registered.
				config.getClassRegistry().registerClass(Class.forName("[L" + c.getName() + ";"), config);
			} catch (ClassNotFoundException ignored) {
			}
		}
	}

	/**
	 * Reads with plain Java serialization, not with the FST configuration, and returns null when
	 * the file is not readable.
	 */
	public static <T extends Serializable> T readJavaObject(final File source)
			throws IOException, ClassNotFoundException {
		if (false == source.canRead()) {
			return null;
		}
		ObjectInputStream input = null;
		FileInputStream is = null;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(source, "r");
			is = new FileInputStream(in.getFD());
			input = new ObjectInputStream(is);
			@SuppressWarnings("unchecked")
			final T ret = (T) input.readObject();
			return ret;
		} finally {
			// Streams close from outermost to innermost, and closeQuietly skips nulls, so a
			// failure partway through opening still releases what was opened.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(in);
		}
	} // readJavaObject(File)

	public final FSTConfiguration getConfig() {
		return config;
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public final void onTrim(int level) {
		// Caches are cleared only for levels above TRIM_MEMORY_UI_HIDDEN (20):
		// TRIM_MEMORY_BACKGROUND (40) clears them, while UI_HIDDEN itself or a running-level trim
		// keeps them.
		if (level > ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			config.clearCaches();
		}
	} // onTrim(int)

	/**
	 * writes {@code subject} to {@code destination} with the FST configuration
	 * 
	 * @param subject
	 * @param destination
	 * @throws IOException
	 */
	public final <T extends Serializable> void writeFstObject(final T subject, final File destination)
			throws IOException {
		if (destination == null) {
			return;
		}
		// A null destination, or an existing file that cannot be written, returns without writing
		// or throwing, so the caller gets no signal.
		if (destination.exists() && false == destination.canWrite()) {
			return;
		}
		FSTObjectOutput output = null;
		FileOutputStream os = null;
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(destination, "rw");
			// The file is truncated first, so shorter new content leaves no stale bytes from an
			// older, longer object.
			out.setLength(0);
			os = new FileOutputStream(out.getFD());
			output = new FSTObjectOutput(os, config);
			output.writeObject(subject);
			// Closing and nulling here lets errors from the normal close reach the caller, while
			// the finally block closes again quietly only after a failure.
			output.close();
			output = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception ignored) {
				}
			}
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(out);
		}
	} // writeFstObject(T, File)

	/**
	 * reads an object from {@code source} with the FST configuration
	 * 
	 * @param source
	 *            of fst file
	 * @return initialized subject
	 * @throws IOException
	 */
	public final <T extends Serializable> T readFstObject(final File source) throws IOException {
		// A null or unreadable source yields null instead of an exception.
		if (source != null) {
			if (false == source.canRead()) {
				return null;
			}
		} else {
			return null;
		}
		FSTObjectInput input = null;
		FileInputStream is = null;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(source, "r");
			is = new FileInputStream(in.getFD());
			input = new FSTObjectInput(is, config);
			@SuppressWarnings("unchecked")
			final T ret = (T) input.readObject();
			input.close();
			input = null;
			return ret;
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is rethrown unchanged even though the method declares only
			// IOException.
			throw sneakyThrow(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ignored) {
				}
			}
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(in);
		}
	} // readFstObject(File)

	/**
	 * rethrows {@code thrown} without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
		// The unchecked cast to X lets the compiler accept a checked exception without a throws
		// clause; the declared return type only lets callers write throw.
		throw (X) thrown;
	}
}
