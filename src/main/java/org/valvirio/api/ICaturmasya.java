package org.valvirio.api;

import java.io.Serializable;

/**
 * Carries only a key, e.g. GCalXmlCaturmasya builds "masa_caturmasya_code_tithi".
 */
public interface ICaturmasya extends Serializable {
    /** @return the key of the text */
    String getTextKey();
}
