/*
 * Shows a festival's description in the inherited web view. The festival ID from the intent sets
 * both the title and the description text.
 */
package org.aldedex.ekadasi.gcal.fest;

import java.io.Serializable;

import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.activity.RawResourceReader;

/**
 * Web-view activity to read festival details information.
 */
public final class FestivalInfoWebActivity extends RawResourceReader {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void prepareWebView() {
		installLinkHandler(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final String getContent() {
		Serializable festivalId = getIntent().getSerializableExtra(IntentKeys.festivalIdKey);
		if (null == festivalId) {
			return null;
		}
		FestivalEvents festivals = FestivalEvents.getInstance();
		String festivalKey = festivalId.toString();
		setTitle(festivals.getEventName(festivalKey));
		// The description is read in the configured locale's language. It is null when the ID is
		// unknown or the file is missing or unreadable.
		return festivals.readDescription(festivalKey, false, config.getLocale());
	}
}
