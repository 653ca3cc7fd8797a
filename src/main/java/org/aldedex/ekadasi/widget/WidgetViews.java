/*
 * Static helpers apply theme colors, scaled text sizes, alpha and background color to views inside
 * RemoteViews through their named setter methods.
 */
package org.aldedex.ekadasi.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RemoteViews;

public final class WidgetViews {

    /**
     * Follows attribute references, then loads tv.resourceId as a color resource, so the attribute
     * must resolve to a color resource rather than a literal color.
     */
    static int resolveThemeColor(final Context context, final int colorAttrId) {
        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(colorAttrId, tv, true);
        final int colorRef = tv.resourceId;
        return context.getResources().getColor(colorRef);
    }

    public static void applyTextColor(final Context context, final RemoteViews views,
                                      final int viewId, final int colorAttrId) {
        final int color = resolveThemeColor(context, colorAttrId);
        views.setTextColor(viewId, color);
    }

    /**
     * Converts the pixel dimension back to dp and multiplies it by the user scale, and
     * setTextSize(float) reads the result as sp. For example, a 14dp dimension at density 2 is 28
     * px, back to 14, and times a scale of 1.5 gives 21.
     */
    public static void applyTextSize(final Context context, final RemoteViews views,
                                     final int viewId, final int dimenId,
                                     final SharedPreferences sp) {
        final float density = context.getResources().getDisplayMetrics().density;
        final float scale = Float.parseFloat(sp.getString("widgetTextSizeScale_", "1.0"));
        final float size = scale * WidgetViews.getDimensionSafe(context, dimenId) / density;
        views.setFloat(viewId, "setTextSize", size);
    }

    public static void applyAlpha(final RemoteViews views, final int viewId, final int alpha) {
        views.setInt(viewId, "setAlpha", alpha);
    }

    /**
     * Returns 0 when the resource is missing instead of throwing.
     */
    public static float getDimensionSafe(final Context context, final int dimenId) {
        float size = 0f;
        try {
            size = context.getResources().getDimension(dimenId);
        } catch (final Resources.NotFoundException e) {
            // missing dimension: size stays 0
        }
        return size;
    }

    public static void applyBackgroundColor(final RemoteViews views, final int viewId,
                                            final int color) {
        views.setInt(viewId, "setBackgroundColor", color);
    }

}
