package org.valvirio.xml;

import android.support.annotation.Keep;

import java.util.Locale;

import org.valvirio.api.ICaturmasya;

@Keep
final class GCalXmlCaturmasya implements ICaturmasya {
    private static final long serialVersionUID=3154545177904328907L;

    private final String textKey;

    GCalXmlCaturmasya(String day, String month, String system) {
        // System is lowercased with Locale.US so the key does not depend on the device locale. A
        // null system appends "null", e.g. "null_caturmasya_day_month".
        textKey=new StringBuilder().append(system == null ? null : system.toLowerCase(Locale.US)).append("_caturmasya_").append(day).append("_").append(month).toString();
    }

    @Override
    public final String getTextKey() {
        return this.textKey;
    }
}
