package org.valvirio.api;

/**
 * Adds the end year, masa, paksa and tithi of a tithi query to TextWriter.
 */
public interface LayoutWriter extends TextWriter {
    void setEndYear(int endYear);

    /**
     * Sets the masa, counted from 0.
     */
    void setMasa(int masa);

    /**
     * Sets the paksa.
     */
    void setPaksa(int paksa);

    /**
     * Sets the tithi.
     */
    void setTithi(int tithi);
}
