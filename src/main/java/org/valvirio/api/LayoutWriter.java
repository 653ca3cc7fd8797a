package org.valvirio.api;

/**
 * Adds level, depth, width and height setters to TextWriter.
 */
public interface LayoutWriter extends TextWriter {
    void setLevel(int level);

    /**
     * Sets the depth.
     */
    void setDepth(int depth);

    /**
     * Sets the layout-width.
     */
    void setWidth(int value);

    /**
     * Sets the layout-height.
     */
    void setHeight(int value);
}
