/*
 * Shows a dialog where the widget background color is picked on a color wheel with
 * saturation/value and opacity bars. The dialog starts from the stored color and saves the new
 * choice only when OK is pressed. onCreate builds the WidgetPreferences that onCreateDialog reads
 * and the OK listener writes through, so it must run first, which the DialogFragment lifecycle
 * ensures.
 */
package org.aldedex.ekadasi.widget.prefs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import org.aldedex.ekadasi.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import org.aldedex.ekadasi.widget.WidgetConfigurationActivity;

public final class BackgroundColorDialogFragment
    extends android.app.DialogFragment
{
    /**
     * Bound to the active place found at creation, so every read and write here uses that place's
     * key suffix.
     */
    WidgetPreferences prefs;
    ColorPicker colorPicker;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.prefs = new WidgetPreferences(
            WidgetConfigurationActivity.stringSetNumber);
    }

    @SuppressLint("InflateParams")
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final LayoutInflater inflater =
            LayoutInflater.from(this.getActivity());
        // Inflated with no parent because the AlertDialog supplies the container, which is what
        // the SuppressLint above covers.
        final View view = inflater.inflate(R.layout.background_color, null);

        this.colorPicker = (ColorPicker)view.findViewById(
            R.id.background_color_picker);

        final SVBar svBar = (SVBar)view.findViewById(R.id.background_color_svbar);
        // Linking the bars lets them adjust the wheel, so their saturation, value and opacity
        // changes feed into the color the picker reports on OK.
        this.colorPicker.addSVBar(svBar);
        final OpacityBar opacityBar = (OpacityBar)view.findViewById(
            R.id.background_color_opacitybar);
        this.colorPicker.addOpacityBar(opacityBar);

        // Falls back to this built-in default when no color is stored under the place-suffixed
        // key.
        final int backgroundColor = this.prefs.getInt("widgetBackgroundColor_",
            -1509941445);

        this.colorPicker.setColor(backgroundColor);
        // Both the old and new centers start at the stored color, so the previous value stays
        // visible while choosing.
        this.colorPicker.setOldCenterColor(backgroundColor);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.widget_appearance_background_color_title);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(
                final DialogInterface dialog, final int which)
            {
                // The editor appends the place id to the key, and apply writes asynchronously;
                // closing the dialog any other way writes nothing.
                final SharedPreferences.Editor prefsEditor = BackgroundColorDialogFragment.this.prefs.edit();
                prefsEditor.putInt("widgetBackgroundColor_",
                    BackgroundColorDialogFragment.this.colorPicker.getColor());
                prefsEditor.apply();
            }
        });

        return builder.create();
    }
}
