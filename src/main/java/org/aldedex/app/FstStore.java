package org.aldedex.app;

import android.content.ComponentCallbacks2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

import org.apache.commons.io.d;
import org.valvirio.xml.GCalXmlCalendar;
import org.valvirio.xml.GCalXmlCelebration;
import org.aldedex.api.city.ComponentAdapter;
import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.k;
import org.nustaq.serialization.l;

/**
 * NOT THREAD safe!
 */
public final class FstStore extends ComponentAdapter {
	protected final FSTConfiguration config = FSTConfiguration.b();

	protected FstStore() {
		super();
		FSTConfiguration conf = config;
		// register the entity classes and their array types
		@SuppressWarnings("rawtypes")
		Class[] entityClasses = { GCalXmlCalendar.class, GCalXmlCelebration.class };
		for (Class<?> c : entityClasses) {
			conf.h.a(c, conf);
			try {
				conf.h.a(Class.forName("[L" + c.getName() + ";"), conf);
			} catch (ClassNotFoundException ignored) {
			}
		}
	}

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
			d.a(input);
			d.a(is);
			d.a(in);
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
		if (level > ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			FSTConfiguration conf = config;
			try {
				org.nustaq.serialization.d.d.c.set(null);
				// spin until the configuration lock is taken
				while (!conf.v.compareAndSet(false, true)) {
				}
				conf.f.clear();
			} finally {
				conf.v.set(false);
			}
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
		if (destination.exists() && false == destination.canWrite()) {
			return;
		}
		l output = null;
		FileOutputStream os = null;
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(destination, "rw");
			os = new FileOutputStream(out.getFD());
			output = new l(os, config);
			output.writeObject(subject);
			output.close();
			output = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception ignored) {
				}
			}
			d.a(os);
			d.a(out);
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
		if (source != null) {
			if (false == source.canRead()) {
				return null;
			}
		} else {
			return null;
		}
		k input = null;
		FileInputStream is = null;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(source, "r");
			is = new FileInputStream(in.getFD());
			input = new k(is, config);
			@SuppressWarnings("unchecked")
			final T ret = (T) input.readObject();
			input.close();
			input = null;
			return ret;
		} catch (ClassNotFoundException e) {
			throw sneakyThrow(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ignored) {
				}
			}
			d.a(is);
			d.a(in);
		}
	} // readFstObject(File)

	/**
	 * rethrows {@code thrown} without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
		throw (X) thrown;
	}
}
