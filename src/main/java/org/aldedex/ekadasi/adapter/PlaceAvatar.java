/*
 * Holds a place name and a letter icon built from its first character, in a color derived from the
 * name, so a given name always gets the same color. Equality and hash use only the name.
 */
package org.aldedex.ekadasi.adapter;

import android.graphics.drawable.Drawable;

import org.aldedex.api.icon.IconBuilder;
import org.aldedex.api.util.NumberUtils;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;

public final class PlaceAvatar {
	static final LocaleResources resources = EkadasiApp.getConfig();

	final int placeholderIcon = R.drawable.ic_action_place;

	public final String placeName;

	final Drawable drawable;

	/**
	 * Picks one of ten colors by switching on digitalRoot of |hashCode + length|. Results 1 to 9
	 * pick a listed color, and any other result gives ForestGreen. For "A", the argument is |65 +
	 * 1| = 66.
	 */
	public final static int getColor(String placename) {
		final int mColor;
		switch (NumberUtils.digitalRoot(Math.abs(placename.hashCode()
				+ placename.length()))) {
		case 1:
			mColor = resources.getColor(R.color.RoyalBlue);
			break;
		case 2:
			mColor = resources.getColor(R.color.DeepSkyBlue);
			break;
		case 3:
			mColor = resources.getColor(R.color.DarkTurquoise);
			break;
		case 4:
			mColor = resources.getColor(R.color.Tomato);
			break;
		case 5:
			mColor = resources.getColor(R.color.Orange);
			break;
		case 6:
			mColor = resources.getColor(R.color.Gold);
			break;
		case 7:
			mColor = resources.getColor(R.color.LightSteelBlue);
			break;
		case 8:
			mColor = resources.getColor(R.color.BlueViolet);
			break;
		case 9:
			mColor = resources.getColor(R.color.YellowGreen);
			break;
		default:
			mColor = resources.getColor(R.color.ForestGreen);
		}
		return mColor;
	}

	public PlaceAvatar(String _placeName) {
		placeName = _placeName;
		// substring(0, 1) needs a non-empty name; an empty name throws
		// StringIndexOutOfBoundsException.
		drawable = IconBuilder.getInstance().createIcon(placeName.substring(0, 1),
				getColor(placeName),
				resources.getLocale());
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlaceAvatar other = (PlaceAvatar) obj;
		if (placeName == null) {
			if (other.placeName != null)
				return false;
		}
		else if (!placeName.equals(other.placeName))
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((placeName == null) ? 0 : placeName.hashCode());
		return result;
	}
}
