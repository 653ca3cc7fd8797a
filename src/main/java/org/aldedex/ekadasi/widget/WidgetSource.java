/*
 * A widget data provider renders RemoteViews for a given entry and exposes its typed entry list
 * along with the entries' class.
 */
package org.aldedex.ekadasi.widget;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.List;

import org.aldedex.ekadasi.widget.entry.BaseEntry;

public interface WidgetSource<T extends BaseEntry> {

    RemoteViews createRemoteViews(
            final Context context, final BaseEntry today);

    Class<? extends T> getItemClass();

    List<T> getItems();

}
