/*
 * Base for rules that flag a day: each subclass supplies a key, a color resource and an accepts
 * test, and evaluate turns that test into either the rule itself or null.
 */
package org.aldedex.ekadasi.inauspicious;

import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.gcal.image.IDayState;

public abstract class BaseInauspicious implements Inauspicious {

    /**
     * Stays 0 unless a subclass constructor sets an icon drawable.
     */
    protected int iconRes = 0;
    private final int colorRes;
    private final String key;

    BaseInauspicious(String key) {
        colorRes = R.color.WhiteSmoke;
        this.key = key;
    }

    BaseInauspicious(String key, int colorRes) {
        this.key = key;
        this.colorRes = colorRes;
    }

    @Override
    public final String getKey() {
        return key;
    }

    protected abstract boolean accepts(IDayState drawInput);

    @Override
    public final int getColorRes() {
        return colorRes;
    }

    public Inauspicious evaluate(IDayState drawInput) {
        if (accepts(drawInput)) {
            return this;
        }
        return null;
    }

}
