/*
 * Builds an entry that shares only another entry's place and day; its times stay null.
 */
package org.aldedex.ekadasi.widget.entry;

public final class CopiedEntry extends BaseEntry {
    public CopiedEntry(BaseEntry entry){
        this.place = entry.place;
        this.day   = entry.day;
    }
}
