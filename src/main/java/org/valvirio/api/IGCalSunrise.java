package org.valvirio.api;

import java.io.Serializable;

public interface IGCalSunrise extends Serializable {
    String getNaksatraElapse();

    String getNaksatraName();

    /**
     * Boxed Boolean, so implementations may return null besides true and false.
     */
    Boolean getSuitableFasting();

    String getTime();

    /**
     * @return time without date
     */
    String getTimeHM();

    String getTithiElapse();

    /**
     * @return the index of this tithi
     */
    byte getTithiIndex();

    String getTithiName();

    String getYogaName();

    boolean isPaksaKrsna();
}
