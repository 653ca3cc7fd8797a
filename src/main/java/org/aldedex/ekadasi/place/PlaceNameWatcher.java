package org.aldedex.ekadasi.place;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aldedex.api.util.NumberUtils;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.R;

/**
 * A helper class which implements a TextWatcher used to validate place name,
 * latitude and longitude input fields.
 */
final class PlaceNameWatcher implements TextWatcher {

    private final MyPlaceActivity activity;

    PlaceNameWatcher(MyPlaceActivity activity) {
        this.activity = activity;
    }

    /**
     * Revalidates all three fields after any edit. It reads the views rather than s, so one
     * watcher can serve every field.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        final Resources resources = activity.getResources();
        // State variables required to enable/disable "save" button, once we have validated
        // everything.
        boolean isNameOk = false;
        boolean isLatOk = false;
        boolean isLongOk = false;

        final String name =
                ActivityUtils.findViewAs(activity, String.class, R.id.idLocName);
        // A name needs at least three characters.
        if (name != null && name.length() > 2) {
            // Enable "find" button.
            activity.findButton.setText(R.string.plBtnFindTitle);
            activity.findButton.setEnabled(true);
            activity.nameEdit.setError(null);
            isNameOk = true;
        }

        // With one or two characters the find button is disabled. An empty name turns it into an
        // enabled GPS button instead.
        if (!isNameOk) {
            activity.nameEdit.setError(resources.getString(R.string.plErrPlaceName));
            // Disable "find" button.
            if (name != null && name.length() > 0) {
                activity.findButton.setText(R.string.plBtnFindTitle);
                activity.findButton.setEnabled(false);
            } else {
                // Use GPS button when there is no input at all.
                activity.findButton.setEnabled(true);
                activity.findButton.setText(R.string.plBtnGpsTitle);
            }
        }

        final LocaleResources ds = AldedexApplication.getInstance().getLocaleResources();
        final String latitude =
                ActivityUtils.findViewAs(activity, String.class, R.id.idLocLatitude);
        if (latitude != null && latitude.length() > 0) {
            // Two-stage check: a full pattern match, then a range check on the part before the
            // separator. At 90 degrees the fraction must be zero.
            final Pattern pattern = ds.getPattern(R.string.myPatternLatitude);
            final Matcher matcher = pattern.matcher(latitude);
            if (matcher.matches()) {
                // Check that integer part of latitude is correct.
                String[] splitted =
                        ds.getPattern(R.string.myPatternSplitLatitude).split(latitude, 0);
                // Integer part should be correct (within valid range).
                if (splitted != null && splitted.length > 0) {
                    // A part that cannot be parsed yields null and counts as invalid.
                    final Integer integerPart = NumberUtils.parseNullableInt(splitted[0]);
                    // latitude is always between -90 and +90 degrees.
                    if (integerPart != null && integerPart.intValue() >= -90 &&
                            integerPart.intValue() <= 90 && (Math.abs(integerPart.intValue()) < 90
                            || splitted.length < 2 || splitted[1].matches("0*"))) {
                        isLatOk = true;
                    }
                }
            }
        }

        if (!isLatOk) {
            activity.latitudeEdit.setError(resources.getString(R.string.plErrPlaceLat));
        } else {
            activity.latitudeEdit.setError(null);
        }

        final String longitude =
                ActivityUtils.findViewAs(activity, String.class, R.id.idLocLongitude);
        if (longitude != null && longitude.length() > 0) {
            final Pattern pattern = ds.getPattern(R.string.myPatternLongitude);
            final Matcher matcher = pattern.matcher(longitude);
            if (matcher.matches()) {
                // Check that integer part of longitude is correct.
                String[] splitted =
                        ds.getPattern(R.string.myPatternSplitLongitude).split(longitude, 0);
                // Integer part should be correct (within valid range).
                if (splitted != null && splitted.length > 0) {
                    final Integer integerPart = NumberUtils.parseNullableInt(splitted[0]);
                    // longitude is always between -180 and +180 degrees.
                    if (integerPart != null && integerPart.intValue() >= -180 &&
                            integerPart.intValue() <= 180 && (Math.abs(integerPart.intValue()) < 180
                            || splitted.length < 2 || splitted[1].matches("0*"))) {
                        isLongOk = true;
                    }
                }
            }
        }

        if (!isLongOk) {
            activity.longitudeEdit.setError(resources.getString(R.string.plErrPlaceLng));
        } else {
            activity.longitudeEdit.setError(null);
        }

        // All is ok, enable "save" button.
        if (isNameOk && isLatOk && isLongOk) {
            activity.saveButton.setEnabled(true);
        } else {
            activity.saveButton.setEnabled(false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
