package org.aldedex.api;

/**
 * Components require notification when they are added to an application or the system is low on memory
 */
public interface Component {

	/**
	 * Called with the trim level when the application trims memory or is low on memory
	 */
	void onTrim(int level);

	/**
	 * Called when the component is registered with the application
	 */
	void onAttach();

	/**
	 * Application {@code onTrimMemory} handler for levels of {@code TRIM_MEMORY_MODERATE} and above
	 */
	void onCriticalMemory();
}
