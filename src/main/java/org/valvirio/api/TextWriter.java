package org.valvirio.api;

/**
 * Writes accumulate in the writer, getLength reports their length, and appendTo copies them into a
 * caller's StringBuilder. Indent, spacing, margin and padding take ints whose units are left to
 * implementations.
 */
public interface TextWriter {
    /**
     * @return the length of the written text.
     */
    int getLength();

    /**
     * Appends the written text to the target StringBuilder.
     *
     * @param target a StringBuilder instance.
     */
    StringBuilder appendTo(StringBuilder target);

    /**
     * Write a text-item with the given text.
     *
     * @param text the text to show.
     */
    void writeText(String text);

    /**
     * Sets a single attribute.
     *
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    void writeAttribute(String name, String value);

    /**
     * Sets the indent.
     */
    void setIndent(int indent);

    /**
     * Sets the spacing used between text.
     */
    void setSpacing(int value);

    /**
     * Sets the margin.
     */
    void setMargin(int value);

    /**
     * Sets the padding.
     */
    void setPadding(int value);
}
