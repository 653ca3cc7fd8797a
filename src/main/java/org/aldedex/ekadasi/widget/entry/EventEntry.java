/*
 * Widget list row produced by the entry loader and rendered by the view factory. It carries a
 * sortable date key, title, extra text, pinned and fasting flags, a marker colour, and an optional
 * source entry whose place and day the factory uses for click intents.
 */
package org.aldedex.ekadasi.widget.entry;

public final class EventEntry extends BaseEntry
{
    public int               dateKey;
    public String            title;
    public String            extraText;
    public boolean           pinned;
    // marker colour
    public int               color;

    public EventEntry        source;
    public boolean           fasting;

    @Override
    public final Object clone() {
        EventEntry entry = new EventEntry();

        entry.place    = this.place;
        entry.day      = this.day;

        entry.pinned   = this.pinned;
        entry.fasting  = this.fasting;
        entry.dateKey  = this.dateKey;
        entry.title    = this.title;
        entry.color    = this.color;
        entry.startTime = this.startTime;
        entry.endTime  = this.endTime;
        entry.extraText = this.extraText;
        entry.source   = this.source;

        return entry;
    }
}
