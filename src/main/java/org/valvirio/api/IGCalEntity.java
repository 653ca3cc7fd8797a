package org.valvirio.api;

import android.support.annotation.Keep;

import java.io.Serializable;

import org.xml.sax.Attributes;

@Keep
public interface IGCalEntity extends Serializable {
    /**
     * Called when an object is ended to do some work, for instance, calculate.
     */
    void endObject();
    /**
     * Handles the object start tag.
     *
     * @param qName to identify the object
     * @param attributes the object attributes
     * @return the resulting object to add attributes to, or null if this object is not handled.
     */
    IGCalObject getObject(String qName, Attributes attributes);
}
