/*
 * Ties each stored alignment name to the day header layout inflated for it. Because the name is
 * what is stored, renaming a constant orphans saved choices.
 */
package org.aldedex.ekadasi.widget;

import org.aldedex.ekadasi.R;

/**
 * Alignment of the day header title in the widget list, stored by name under
 * "widgetDayHeaderAlignment_".
 */
public enum Alignment {
    LEFT(R.layout.day_header_left),
    CENTER(R.layout.day_header_center),
    RIGHT(R.layout.day_header_right);

    private final int layoutId;

    Alignment(final int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
