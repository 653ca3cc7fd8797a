package org.valvirio.api;

import java.io.Serializable;
import java.util.List;

public interface IGCalendar extends Serializable {
    /**
     * GCalXmlCalendar returns an unmodifiable view, so days are added through parsing and not
     * through this list.
     */
    List<IGCalDay> getDays();

    String getMasaName();

    String getMasaYear();

    /**
     * @return the request of this calendar
     */
    IGCalRequest getRequest();
}
