/*
 * Static helpers for activities: a list click handler that routes a calendar day to the story
 * screen or the festival-details screen, typed view lookups that return widget values, and binders
 * that open a web search or a URL in an external viewer. The click handler reads days from a
 * CalendarAdapter by row id. It passes the adapter's place, the day's celebrations and the day
 * itself as intent extras under IntentKeys constants. The receiving activities must read them with
 * the same keys.
 */
package org.aldedex.ekadasi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;

import org.valvirio.api.IGCalDay;
import org.aldedex.app.LocaleResources;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.details.FestivalDetailsActivity;
import org.aldedex.ekadasi.story.EkadasiStoryWebActivity;

public final class ActivityUtils implements IntentKeys
{
	/**
	 * Read once from the application instance when this class loads, so the application must exist
	 * before the class is first used.
	 */
	protected static final LocaleResources config = AldedexApplication.getInstance().getLocaleResources();

   public static AdapterView.OnItemClickListener createItemClickListener(final Activity activity, final CalendarAdapter adapter)
   {
      return new AdapterView.OnItemClickListener()
      {
         @Override
         public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            // The row id, not the position, is cast to the adapter index; a null day makes the
            // click do nothing.
            final IGCalDay day = adapter.getDay((int)id);
            if (day==null) return;

				final String fastingName = day.getFastingName();
				// A fasting day whose name maps to a nonzero story resource opens the story screen
				// and returns, so it never reaches the festival-details branch.
				if (day.isFasting() && EkadasiFestivals.festivalResource(fastingName)!=0)
				{
					Intent intent = new Intent(activity, EkadasiStoryWebActivity.class);
					intent.putExtra(IntentKeys.ekadasiKey, fastingName);
					activity.startActivity(intent);
					return;
				}

            // Masa boundaries count as events; caturmasya is folded into startDay only after
            // hasEvents is set, yet the combined test below still opens details for a day whose
            // only feature is caturmasya.
            boolean startDay = day.isMasaStart() || day.isMasaEnd();
            boolean hasEvents = day.hasFestivals() || startDay;
            startDay = startDay || day.getCaturmasya()!=null;
            if (hasEvents || startDay)
            {
	            final Intent intent = new Intent(activity, FestivalDetailsActivity.class);
	            intent.putExtra(gcalPlaceKey, adapter.myPlace);
	            intent.putExtra(gcalEventsKey, day.getCelebrations());
	            intent.putExtra(gcalDayKey, day);
	            activity.startActivity(intent);
            }
         }
      };
   }

	/**
	 * Unchecked cast to the caller's type; because of erasure a wrong T fails with
	 * ClassCastException at the caller's assignment, not here.
	 */
	public static final <T> T findView(Activity activity, int id) { return (T)activity.findViewById(id); }

   /**
    * Returns the widget's value rather than the view: EditText text as a String, the Spinner
    * position as an Integer when clazz is Integer, otherwise the selected item, and a CheckBox
    * state as a Boolean. A missing id or any other view type gives null. Matching uses the exact
    * class, so subclasses of these widgets also give null.
    */
   @SuppressLint("UseValueOf")
   public static final <T> T findViewAs(Activity activity, Class<T> clazz, int id)
   {
	   final View view = activity.findViewById(id);
	   if (view==null) return null;

      if (EditText.class.equals(view.getClass())) return (T)((EditText)view).getText().toString();

      if (Spinner.class.equals(view.getClass()))
      {
         if (Integer.class.equals(clazz)) return (T) new Integer(((Spinner)view).getSelectedItemPosition());
         else return (T) ((Spinner)view).getSelectedItem();
      }

      if (CheckBox.class.equals(view.getClass())) { return (T) new Boolean(((CheckBox)view).isChecked()); }
      return null;
   }

   /** Shows the name as a link to a web search for it. */
   public static void bindCelebrationName(final Activity activity, final String name)
   {
	   final TextView textView = (TextView) activity.findViewById(R.id.celevent_name);

      // The URL prefix is read now, and the click handler appends the name encoded with URLEncoder
      // as UTF-8, so each space in the name becomes '+'.
      final String googleUrl = config.getString(R.string.urlGoogleIt);
		textView.setText(name);
		textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		textView.setTextColor(config.getColor(R.color.MidnightBlue).intValue());
		textView.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any failure, such as no app handling the view intent, is swallowed, and the
				// click then does nothing.
				try
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					final String dataName = URLEncoder.encode(name,"UTF-8");
					intent.setData(Uri.parse(googleUrl + dataName));
					activity.startActivity(intent);
				}
				catch (Exception e) { }
			}
		});
	}

   /**
    * True only if every permission is granted; an empty array yields true. After the first denial,
    * && skips the remaining permission checks.
    */
   public static boolean hasPermissions(Activity activity, String[] permissions)
   {
      boolean enabled = true;
      for (String p : permissions) enabled = enabled && (ContextCompat.checkSelfPermission(activity, p)==PackageManager.PERMISSION_GRANTED);
      return enabled;
   }

	public static void bindVedicTimeLink(final Activity activity, final String url) {
		// A null or empty URL leaves the icon without a click listener.
		if (org.apache.commons.lang3.StringUtils.isEmpty(url)) return;

		activity.findViewById(R.id.festVedictimeImageId).setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Failures to start the viewer are ignored, as in bindCelebrationName.
				try
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
				}
				catch (Exception e) { }
			}
		});
	}
}
