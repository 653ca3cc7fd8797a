package org.valvirio.xml;

import android.support.annotation.Keep;

import java.util.Locale;

import org.valvirio.api.ICaturmasya;

@Keep
final class GCalXmlCaturmasya implements ICaturmasya {
    private static final long serialVersionUID=3154545177904328907L;

    private final String textKey;

    GCalXmlCaturmasya(String myCode, String myTithi, String myMasa) {
        // Masa is lowercased with Locale.US so the key does not depend on the device locale. A
        // null masa appends "null", e.g. "null_caturmasya_code_tithi".
        textKey=new StringBuilder().append(myMasa == null ? null : myMasa.toLowerCase(Locale.US)).append("_caturmasya_").append(myCode).append("_").append(myTithi).toString();
    }

    @Override
    public final String getTextKey() {
        return this.textKey;
    }
}
