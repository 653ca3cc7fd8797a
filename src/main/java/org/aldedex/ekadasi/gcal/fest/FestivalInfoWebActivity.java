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
		// Without a festival ID in the intent nothing is read and null is returned.
		Serializable fid = getIntent().getSerializableExtra(IntentKeys.festivalIdKey);
		if (null == fid) {
			return null;
		}
		FestivalEvents fh = FestivalEvents.getInstance();
		String fks = fid.toString();
		// The title is set before the description is read, so it shows even when no description
		// file exists.
		setTitle(fh.getEventName(fks));
		return fh.readDescription(fks, false, config.getLocale());
	}
}
