/*
 * Binds one calendar day per list row for a pull-to-refresh list screen, filling a recycled row
 * layout with the lunar day, nakshatra, sun and moon times, sun sign, fasting or parana text,
 * festival labels, badges and eclipse marks. The public days list is filled from outside, and
 * getView reads it through getDay, which clamps positions. The constructor ends by calling reload,
 * which clears the month and weekday icon caches and then reloads preferences and the primary
 * place. Icons drawn on the plain ivory background are cached in sparse arrays, while rows with
 * any other background render fresh icons. Tithi, nakshatra and rasi click listeners are stored in
 * the listener holders keyed by the string hash of the name, so rows with the same name share one
 * listener.
 */
package org.aldedex.ekadasi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.valvirio.GCalDayUtils;
import org.valvirio.almanac.Tithi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalSunrise;
import org.valvirio.api.IMyGCalEvent;
import org.aldedex.api.icon.IconBuilder;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.PullRefreshListActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.CaturmasyaUtils;
import org.aldedex.ekadasi.astro.EkadasiFestivals;
import org.aldedex.ekadasi.astro.MasaNames;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.Naksatra;
import org.aldedex.ekadasi.astro.Rasi;
import org.aldedex.ekadasi.astro.TithiResources;
import org.aldedex.ekadasi.astro.VedicTimeLinks;
import org.aldedex.ekadasi.details.CelebrationActivity;
import org.aldedex.ekadasi.details.FestivalDetailsActivity;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.gcal.fest.FestivalInfoWebActivity;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.inauspicious.Inauspicious;
import org.aldedex.ekadasi.listeners.NakshatraListeners;
import org.aldedex.ekadasi.listeners.RashiListeners;
import org.aldedex.ekadasi.listeners.TithiListeners;
import org.aldedex.ekadasi.listeners.VaarListeners;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;
import org.aldedex.ekadasi.about.AboutEkadasiWebActivity;
import org.aldedex.ekadasi.story.EkadasiStoryWebActivity;

/**
 * Renders the calendar list, one row per day.
 *
 * Each row displays:
 *   - month/day/weekday icons on the left edge,
 *   - tithi, nakshatra, sunrise/sunset and moonrise/moonset times,
 *   - the zodiac sign (rashi) of the sun,
 *   - fasting / parana information and festival labels,
 *   - inauspicious event indicators.
 */
public final class CalendarAdapter extends BaseAdapter implements IntentKeys {

  final Resources resources;
  final LocaleResources localeResources;
  final LayoutInflater inflater;
  /**
   * Width in pixels, read once at construction; the fasting section compares it to 480 to choose
   * the shorter parana label on narrow portrait screens.
   */
  final int screenWidth;
  /**
   * Ivory read once; a row whose final background equals this value is the only kind whose month,
   * day and weekday icons get stored in the caches.
   */
  final int ivory;
  final FestivalEvents festivalTools;
  final PlaceStore placeManager;
  final MyEventStore myEventManager;
  /**
   * The constructor only creates an empty list with room for 31 entries; rows exist only for the
   * days that other code adds here.
   */
  public final List<IGCalDay> days;
  final Locale locale;
  public final AppPreferences settings;
  public final NakshatraListeners nakshatraListeners;
  public final VaarListeners dateListeners;
  public final RashiListeners rashiListeners;
  public final TithiListeners tithiListeners;
  final MonthCalendar calendarManager;

  /**
   * Used as the context for every intent and Glide request built in getView, and passed to
   * bindFestivalLabel's click handlers.
   */
  public PullRefreshListActivity activity;
  /**
   * Replaced by reload with the store's primary place; the sunrise, moonrise and jyotish intents
   * read it when they are built or clicked.
   */
  public IMyPlace myPlace;
  public String label;

  /**
   * Returns the filtering strategy when the preference limits the list to Ekadasi-related days,
   * otherwise the unfiltered one; both come from getInstance.
   */
  static DayStrategy selectStyle(final AppPreferences prefs) {
    if (prefs.showOnlyEkadasiRelatedDays) {
      return FilteringDayStrategy.getInstance();
    }
    return UnfilteredDayStrategy.getInstance();
  }

  /**
   * Initial capacities only; a SparseArray grows as needed. Day entries are keyed by day of month,
   * and weekday entries by either weekday id or date (year, month, day).
   */
  public final SparseArray<Drawable> monthDrawables = new SparseArray<>(12);
  public final SparseArray<Drawable> dayDrawables = new SparseArray<>(32);
  public final SparseArray<Drawable> weekDrawables = new SparseArray<>(16);

  /**
   * Sets the label text to the event name for the code, then picks its click behaviour from the
   * description. In the first branch the label links to the festival info page for the code.
   * Otherwise it links to the celebration screen, but only when the given user event has the same
   * name as the label. If that match fails, the label is drawn black.
   */
  private void bindFestivalLabel(final TextView view, final String code, final IMyGCalEvent event) {
    final String t = festivalTools.getEventName(code);
    view.setText(t);
    final String details = festivalTools.readDescription(code, true, locale);
    if (details == "") {
      view.setTextColor(localeResources.getColor(R.color.DarkSlateBlue));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intentFestival = new Intent(activity, FestivalInfoWebActivity.class);
          intentFestival.putExtra(festivalIdKey, code);
          activity.startActivity(intentFestival);
        }
      });
    } else {
      // The event passed in is the first celebration of the day, or null when celebrations are
      // off. On a row with several festival labels, only the label whose name equals that event's
      // name gets the link.
      if (event != null && event.getName().equals(t)) {
        view.setTextColor(localeResources.getColor(R.color.DarkSlateBlue));
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Intent intentFestival = new Intent(activity, CelebrationActivity.class);
            intentFestival.putExtra(IntentKeys.serializableKey, event);
            activity.startActivity(intentFestival);
          }
        });
      } else {
        view.setTextColor(Color.BLACK);
      }
    }
  }

  /**
   * Takes resources, the inflater and the four listener holders from the list activity, caches the
   * screen width and ivory color, and gets the shared store singletons. It then calls reload, so
   * preferences and the primary place are loaded before the list asks for its first row.
   */
  public CalendarAdapter(final PullRefreshListActivity listActivity) {
    resources = listActivity.getResources();
    localeResources = EkadasiApp.getConfig();
    activity = listActivity;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    nakshatraListeners = new NakshatraListeners(activity);
    dateListeners = new VaarListeners(activity);
    rashiListeners = new RashiListeners(activity);
    tithiListeners = new TithiListeners(activity);

    screenWidth = resources.getDisplayMetrics().widthPixels;
    ivory = localeResources.getColor(R.color.Ivory);
    festivalTools = FestivalEvents.getInstance();
    placeManager = PlaceStore.getInstance();
    myEventManager = MyEventStore.getInstance();
    calendarManager = MonthCalendar.getInstance();
    days = new ArrayList<IGCalDay>(31);
    locale = localeResources.getLocale();
    settings = new AppPreferences();
    reload();
  }

  /**
   * Any position outside 0..size-1 returns the last day instead of indexing past the list; with 31
   * days, both position 40 and position -1 give index 30.
   */
  public final IGCalDay getDay(int pos) {
    if (pos >= 0 && pos < days.size()) {
      return days.get(pos);
    } else {
      return days.get(days.size() - 1);
    }
  }

  /**
   * Renders the count as bold text of the given size through IconBuilder, with black as the shape
   * color and the given color passed to render. The corner badge uses it for festival and
   * celebration counts.
   */
  private Drawable makeBadgeDrawable(final int quantity, float size, final int color) {
    return IconBuilder.builder()
        .shape()
        .color(Color.BLACK)
        .padding(2)
        .text()
        .textSize(size)
        .bold()
        .render(String.valueOf(quantity), color, locale);
  }

  /**
   * The day-of-month cache is not cleared here, only the month and weekday caches. The weekday
   * icons depend on the colored-weekday preference loaded on the next line, so clearing them first
   * lets them be rebuilt under the current setting.
   */
  final void reload() {
    monthDrawables.clear();
    weekDrawables.clear();
    settings.loadPreferences();
    myPlace = placeManager.getPrimaryPlace();
  }

  @Override
  public final int getCount() {
    return days.size();
  }

  @Override
  public final Object getItem(int pos) {
    return getDay(pos);
  }

  /**
   * Clamps like getDay on the high side but not the low side. With 31 days, position 35 gives id
   * 30, while -2 gives id 0 rather than the last index.
   */
  @Override
  public final long getItemId(final int pos) {
    final int last = days.size() - 1;
    if (pos > last) {
      return last;
    }
    if (pos < 0) {
      return 0;
    }
    return pos;
  }

  /**
   * Positions outside the list are disabled; inside it, BaseAdapter's default decides.
   */
  @Override
  public final boolean isEnabled(int pos) {
    if (pos > days.size() - 1) return false;
    if (pos < 0) return false;
    return super.isEnabled(pos);
  }

  /**
   * A recycled row still holds the text, listeners, icons and visibility of an earlier day, so
   * every view whose state depends on the day is reset or set again here. The fasting section
   * settles bgColor, and that value then decides which icons may be cached and which badge colors
   * are used. An exception anywhere is logged, and the row is returned as far as it was bound.
   */
  @Override
  public final View getView(final int pos, View dst, final ViewGroup parent) {
    // reuse views
    if (dst == null) {
      dst = inflater.inflate(R.layout.list_item_gcal, parent, false);
    }

    try {
      final IGCalDay day = getDay(pos);
      final IGCalSunrise sunriseEvent = day.getSunrise();

      // Caturmasya festivals chosen by the preferences are merged with month events. When
      // MasaNames returns a list, it replaces the day's festivals, and hasFestivals and
      // getFestivals read that new list further down, so this must run before the festival
      // section.
      final List<String> celebrationLabels = CaturmasyaUtils.caturmasyaFestivals(day, settings);
      final List<String> substitutionLabels = MasaNames.withMasaEvents(day, celebrationLabels);
      if (substitutionLabels != null) {
        day.setFestivals(substitutionLabels);
      }

      // A provisional background; the final color is applied once the fasting logic has chosen
      // bgColor.
      dst.setBackgroundColor(localeResources.getColor(R.color.Ivory));

      // sunrise/sunset times
      dst.findViewById(R.id.gcSunTimeId).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // Builds a calendar insert intent at the sunrise time for the current place. Any
            // failure while building or starting it is logged, so a bad time does not end the
            // click with an exception.
            final Intent intentCal =
                GCalDayUtils.createCalendarIntent(
                    myPlace,
                    localeResources.getString(R.string.newSunriseEventTitle),
                    day,
                    day.getSunrise().getTimeHM());
            activity.startActivity(intentCal);
          } catch (Exception e) {
            EkadasiApp.getLogger().logError(activity, e);
          }
        }
      });

      // moonrise/moonset times
      if (!"N/A".equals(day.getMoonRiseHM())) {
        // Only days with a real moonrise time get this listener; the moon text below is still set
        // on both paths.
        dst.findViewById(R.id.gcMoonTimeId)
            .setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    try {
                      final Intent intentCal =
                          GCalDayUtils.createCalendarIntent(
                              myPlace,
                              localeResources.getString(R.string.newMoonriseEventTitle),
                              day,
                              day.getMoonRiseHM());
                      activity.startActivity(intentCal);
                    } catch (Exception e) {
                      EkadasiApp.getLogger().logError(activity, e);
                    }
                  }
                });
      } else {
        // A reused row keeps the listener of its last day, so it is taken off.
        final View moonTime = dst.findViewById(R.id.gcMoonTimeId);
        moonTime.setOnClickListener(null);
        moonTime.setClickable(false);
      }

      // nakshatra
      final int fontColor = Naksatra.colorId(sunriseEvent.getNaksatraName());

      // first column containing Ekadasi ordinal number
      ImageView tithiImage = (ImageView) dst.findViewById(R.id.gcTithiImageId);
      // Cleared on every bind because festival labels are written into this third field only for
      // some rows, and the row may have been reused.
      final TextView gcFastingEvent = (TextView) dst.findViewById(R.id.gcFastingEvent);
      gcFastingEvent.setText("");
      // getTextSize returns pixels, so every badge and calendar icon in the row is drawn two
      // pixels smaller than the fasting text.
      final float medSize = gcFastingEvent.getTextSize() - 2;
      gcFastingEvent.setOnClickListener(null);

      final IGCalSunrise sunrise = day.getSunrise();
      final String tithiName = sunrise.getTithiName();
      // The resource id sets the label directly, while the localized string is only needed for its
      // first letter when tithi numbers are turned off.
      final int tithiResource = TithiResources.getNameResId(tithiName);
      final String name = localeResources.getString(tithiResource);

      final TextView gcTithiNameId = (TextView) dst.findViewById(R.id.gcTithiNameId);
      gcTithiNameId.setText(tithiResource);

      final TextView gcSunTimeId = (TextView) dst.findViewById(R.id.gcSunTimeId);
      gcSunTimeId.setText(sunrise.getTimeHM() + "-" + day.getSunsetHM());

      final TextView gcMoonTimeId = ((TextView) dst.findViewById(R.id.gcMoonTimeId));
      gcMoonTimeId.setText(day.getMoonRiseHM() + "-" + day.getMoonSetHM());

      // Kept as a Boolean because it may be null; the listener lookup below treats null as an
      // unknown paksa and attaches no listener.
      final Boolean isKrsna = sunrise.isPaksaKrsna();

      String dayOfLunarMonth;
      // Without tithi numbers the icon shows the first character of the localized name; with them
      // it shows Tithi.getTithiNumber cast to int, which drops any fractional part.
      if (!settings.showTithiNumber) {
        dayOfLunarMonth = name.substring(0, 1);
      } else {
        dayOfLunarMonth = "" + (int) Tithi.getTithiNumber(sunrise);
      }

      // Days at the start or end of a lunar month get the plain rendering. Other days get a bold
      // shape with padding 4, and an extra argument of 10 is passed to render.
      if (day.isMasaStart() || day.isMasaEnd()) {
        tithiImage.setImageDrawable(
            IconBuilder.builder().render(dayOfLunarMonth, fontColor, locale));
      } else {
        tithiImage.setImageDrawable(
            IconBuilder.builder()
                .shape()
                .padding(4)
                .bold()
                .render(dayOfLunarMonth, fontColor, 10, locale));
      }
      // tithi listeners are cached per paksa by the hash of the tithi name
      View.OnClickListener listener;
      // A listener is looked up only when the holder has an activity, the name is present and the
      // paksa is known. Krsna tithis use the listeners map and the others use secondaryListeners,
      // so the same name keeps a separate listener in each paksa. A newly created listener is
      // stored for later rows.
      if (tithiListeners.activity != null && tithiName != null && isKrsna != null) {
        final int tithiHash = tithiName.hashCode();
        listener = (isKrsna
            ? tithiListeners.listeners.get(tithiHash)
            : tithiListeners.secondaryListeners.get(tithiHash));
        if (listener == null) {
          listener = TithiListeners.createTithiListener(tithiListeners.activity, tithiName, isKrsna);
          (isKrsna ? tithiListeners.listeners : tithiListeners.secondaryListeners).put(tithiHash, listener);
        }
      } else {
        listener = null;
      }
      if (listener != null) {
        tithiImage.setOnClickListener(listener);
        gcTithiNameId.setOnClickListener(listener);
      }

      // nakshatra name and image
      final ImageView nakshatraImage = (ImageView) dst.findViewById(R.id.gcNakshatraImageId);
      final TextView nakshatraText = ((TextView) dst.findViewById(R.id.gcNakshatraNameId));
      final String nakshatra = day.getSunrise().getNaksatraName();

      int nakshatraDrawableId = Naksatra.drawableId(nakshatra);

      // Loading through Glide into the recycled ImageView replaces any earlier request made for
      // that view.
      Glide.with(activity)
          .load(nakshatraDrawableId)
          .into(nakshatraImage);

      nakshatraText.setText(Naksatra.titleId(nakshatra));
      nakshatraText.setVisibility(View.VISIBLE);
      // The nakshatra text takes the same color as the tithi icon, both derived from the nakshatra
      // name.
      nakshatraText.setTextColor(fontColor);

      // Cleared first so that a day with an empty nakshatra name does not keep the image listener
      // of the day shown before.
      nakshatraImage.setOnClickListener(null);

      View.OnClickListener nakListener;
      // When org.apache.commons.lang3.StringUtils.isEmpty returns true for the name, no listener is attached.
      if (org.apache.commons.lang3.StringUtils.isEmpty(nakshatra)) {
        nakListener = null;
      } else {
        final int nakshatraHash = nakshatra.hashCode();
        nakListener = nakshatraListeners.listeners.get(nakshatraHash);
        if (nakListener == null) {
          nakListener = NakshatraListeners.createNakshatraListener(nakshatraListeners.activity, nakshatra);
          nakshatraListeners.listeners.put(nakshatraHash, nakListener);
        }
      }
      if (nakListener != null) {
        nakshatraImage.setOnClickListener(nakListener);
        nakshatraText.setOnClickListener(nakListener);
      }

      // The moon icon follows the tithi: new moon for Amavasya, full moon for Purnima, otherwise
      // the krsna or gaura fortnight icon chosen by paksa.
      final IGCalSunrise moonSunrise = day.getSunrise();
      final String moonTithiName = moonSunrise.getTithiName();

      final ImageView moonTitle = (ImageView) dst.findViewById(R.id.gcMoonTitleId);

      RequestBuilder<Drawable> drawable;

      if ("Amavasya".equals(moonTithiName)) {
        drawable = Glide.with(activity)
            .load(R.drawable.newmoon);
      } else if ("Purnima".equals(moonTithiName)) {
        drawable = Glide.with(activity)
            .load(R.drawable.fullmoon_small);
      } else if (moonSunrise.isPaksaKrsna()) {
        drawable = Glide.with(activity)
            .load(R.drawable.krsna_small);
      } else {
        drawable = Glide.with(activity)
            .load(R.drawable.gaura_small);
      }

      drawable.into(moonTitle);

      // zodiac sign of the sun
      final String rasi = day.getSuryaRasi();
      // The whole sun sign section is skipped when the day has no rasi; with the small icon
      // disabled, the image is only hidden.
      if (rasi != null) {
        final ImageView rashiImg =
            (ImageView) dst.findViewById(R.id.gcRashiImageId);
        if (settings.showSmallZodiacIcon) {
          rashiImg.setVisibility(View.VISIBLE);
          int drawableId = 0;
          // The colored preference picks the zodiac drawable, otherwise the sign drawable; 0 from
          // either lookup means none exists, and then nothing is loaded and no listener is set.
          if (settings.showColoredZodiacIcon) {
            drawableId = Rasi.zodiacDrawableId(rasi);
          } else {
            drawableId = Rasi.signId(rasi);
          }

          if (drawableId != 0) {
            Glide.with(activity)
                .load(drawableId)
                .into(rashiImg);

            View.OnClickListener zodiacListener;
            // Reached only with a non-null rasi, so this guards the empty string. An empty name
            // gives no listener, and a known name reuses or creates the shared one.
            if (org.apache.commons.lang3.StringUtils.isEmpty(rasi)) {
              zodiacListener = null;
            } else {
              final int rasiHash = rasi.hashCode();
              zodiacListener = rashiListeners.listeners.get(rasiHash);
              if (zodiacListener == null) {
                zodiacListener = RashiListeners.createRashiListener(rashiListeners.activity, rasi, false);
                rashiListeners.listeners.put(rasiHash, zodiacListener);
              }
            }
            if (zodiacListener != null) {
              rashiImg.setOnClickListener(zodiacListener);
            }

            // on sankranti the tithi column shows the rasi symbol
            if (day.getSankrantiHM() != null) {
              // On a sankranti day the rasi symbol replaces the tithi icon loaded earlier. A
              // festival icon loaded further down into the same view would in turn replace this
              // symbol.
              drawableId = Rasi.symbolId(rasi);
              if (drawableId != 0) {
                Glide.with(activity)
                    .load(drawableId)
                    .into(tithiImage);
                if (zodiacListener != null) {
                  tithiImage.setOnClickListener(zodiacListener);
                }
              }
            }
          }
        } else {
          // INVISIBLE rather than GONE keeps the column's space, so the neighbouring fields do not
          // shift when the zodiac icon is turned off.
          rashiImg.setVisibility(View.INVISIBLE);
        }
      }

      // Fasting, Parana
      final TextView fastingName = ((TextView) dst.findViewById(R.id.gcFastingType));
      final TextView fastingSubj = ((TextView) dst.findViewById(R.id.gcFastingSubj));

      // Orientation and screen width together choose between the short and long parana label.
      final int orientation = resources.getConfiguration().orientation;
      final boolean isInPortraitMode = Configuration.ORIENTATION_PORTRAIT == orientation;

      final boolean hasCaturmasya = CaturmasyaUtils.hasCaturmasyaFirst(day, settings);

      // Tri-state: only an explicit false shows the not-to-fast text, while null falls through to
      // the caturmasya check.
      final Boolean fasting = day.getSunrise().getSuitableFasting();

      final boolean hideDay = settings.showOnlyEkadasiRelatedDays;

      final String sankranti = day.getSankrantiHM();
      final boolean currentDay = day.isCurrentDay();
      int bgColor = ivory;

      // Listeners, colors and typeface are reset on every bind because fasting rows make these
      // fields into blue links on a reused row.
      fastingName.setOnClickListener(null);
      fastingSubj.setOnClickListener(null);
      // let calendar colors to play superseding fasting
      fastingName.setTextColor(Color.BLACK);
      fastingSubj.setTextColor(Color.BLACK);
      if (localeResources.getBoolean(R.bool.isFastingSubjBold)) {
        fastingSubj.setTypeface(null, Typeface.BOLD);
      } else {
        fastingSubj.setTypeface(null, Typeface.NORMAL);
      }

      // The checks run from lowest to highest priority, since each later one overwrites bgColor.
      // Caturmasya beats the current day, which beats the adhika month, which beats sankranti. For
      // example, a current day inside caturmasya ends up LightGoldenrodYellow, not white. The
      // fasting and parana colors below can still overwrite it.
      if (sankranti != null) {
        bgColor = localeResources.getColor(R.color.FloralWhite);
      }
      if ("Purusottama-adhika Masa".equals(day.getMasaName())) {
        bgColor = localeResources.getColor(R.color.LightYellow);
      }
      if (currentDay) {
        bgColor = localeResources.getColor(R.color.white);
      }
      if (hasCaturmasya) {
        bgColor = localeResources.getColor(R.color.LightGoldenrodYellow);
      }

      // A fasting name that maps to a festival resource becomes two links, one to the Ekadasi
      // about page and one to that Ekadasi's story. A name with no resource (id 0) gets a
      // DayDisplay label with no links.
      if (day.isFasting()) {
        final String name1 = day.getFastingName();
        final int festivalId = EkadasiFestivals.festivalResource(name1);
        if (festivalId != 0) {
          fastingName.setText(R.string.gcTextFasting);
          fastingSubj.setText(festivalId);

          final int linkColor = localeResources.getColor(R.color.DarkSlateBlue);

          fastingSubj.setTextColor(linkColor);
          fastingName.setTextColor(linkColor);
          fastingName.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  activity.startActivity(
                      new Intent(activity, AboutEkadasiWebActivity.class));
                }
              });

          fastingSubj.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  final Intent intentEk = new Intent(activity, EkadasiStoryWebActivity.class);
                  intentEk.putExtra(ekadasiKey, name1);
                  activity.startActivity(intentEk);
                }
              });

          // Equivalent to !hideDay || currentDay. When only Ekadasi-related days are shown, just
          // the current day gets the lavender tint; otherwise every fasting row does.
          if (!hideDay || currentDay && hideDay) {
            bgColor = localeResources.getColor(R.color.Lavender);
          }
        } else {
          fastingName.setText(R.string.gcTextFasting);
          fastingSubj.setText(DayDisplay.getFastingLabelId(name1));
        }

      } else {
        // find and draw parana times
        final int breakFastLabel;
        // For example, a portrait screen 480 pixels wide uses gcTextParana, while 720 pixels or
        // any landscape layout uses gcTextBreakFast.
        if (480 >= screenWidth && isInPortraitMode) {
          breakFastLabel = R.string.gcTextParana;
        } else {
          breakFastLabel = R.string.gcTextBreakFast;
        }

        // A full parana window is shown as from-to. When only a start is known, the next branch
        // shows the after text with that time, and both cases use the light cyan tint under the
        // same rule as lavender.
        if (day.getParanaFrom() != null) {
          fastingName.setText(breakFastLabel);
          fastingSubj.setText(day.getParanaFrom() + "-" + day.getParanaTo());
          if (!hideDay || currentDay && hideDay) {
            bgColor = localeResources.getColor(R.color.LightCyan);
          }
        } else {
          if (day.getParanaAfter() != null) {
            // show parana time descending ekadasi
            fastingSubj.setText(
                localeResources.getString(R.string.gcTextAfter) + day.getParanaAfter());
            fastingName.setText(breakFastLabel);
            if (!hideDay || currentDay && hideDay) {
              bgColor = localeResources.getColor(R.color.LightCyan);
            }
          } else {
            // indicate Caturmasya
            if (fasting != null && !fasting) {
              bgColor = localeResources.getColor(R.color.MistyRose);
              fastingSubj.setText(R.string.gcTextNotToFast);
              fastingName.setText("");
            } else {
              if (hasCaturmasya) {
                fastingName.setText(R.string.gcTextFasting);
                fastingSubj.setText(R.string.gcTextCaturmasya);
              } else {
                fastingName.setText("");
                fastingSubj.setText("");
              }
            }
          }
        }
      }
      // Final background for the row; everything below compares against this bgColor.
      dst.setBackgroundColor(bgColor);
      // end of fasting logic

      // month name image
      final String formattedDate = day.getDate();
      // The month icon is cached by month number only when the row is neither the current day nor
      // colored. Any other row renders a fresh icon and does not store it, so the cache holds only
      // ivory icons. The text drops the last three characters of the date string; for a date of
      // length 10, the first 7 characters are drawn.
      Drawable calendarDrawable = monthDrawables.get(day.getMonth());
      if (calendarDrawable == null || bgColor != ivory) {
        calendarDrawable =
            IconBuilder.builder()
                .shape()
                .color(Color.BLACK)
                .padding(currentDay ? 2 : 0)
                .text()
                .textSize(medSize)
                .bold()
                .render(formattedDate.substring(0, formattedDate.length() - 3),
                    currentDay ? Color.TRANSPARENT : bgColor, 3, locale);
        if (!currentDay && bgColor == ivory) {
          monthDrawables.put(day.getMonth(), calendarDrawable);
        }
      }
      final ImageView calDate =
          ((ImageView) dst.findViewById(R.id.gcCalDateImageId));
      calDate.setOnClickListener(dateListeners.getListener(day, false));
      calDate.setImageDrawable(calendarDrawable);

      // jyotish links
      final ImageView calSolar = (ImageView) dst.findViewById(R.id.gcJyotishImageId);
      calSolar.setOnClickListener(VedicTimeLinks.createClickListener(activity, myPlace, day));

      // calendar day image
      Drawable calDayDrawable = dayDrawables.get(day.getDay());
      if (calDayDrawable == null || bgColor != ivory) {
        calDayDrawable =
            IconBuilder.builder()
                .shape()
                .color(Color.BLACK)
                .padding(2)
                .text()
                .textSize(medSize)
                .bold()
                .render(String.valueOf(day.getDay()), currentDay ? Color.TRANSPARENT : bgColor, 3,
                    locale);
        if (!currentDay && bgColor == ivory) {
          dayDrawables.put(day.getDay(), calDayDrawable);
        }
      }
      calSolar.setImageDrawable(calDayDrawable);

      // weekday shortcut
      Drawable eventDrawable = weekDrawables.get(day.getDayWeekId());
      // The cached weekday icon is bypassed on lunar month start or end days, when nothing is
      // cached for that weekday yet, or when weekday icons are uncolored and the row has a
      // non-ivory background.
      if (day.isMasaStart() || day.isMasaEnd()
          || eventDrawable == null
          || (!settings.showColoredWeekDayIcon && bgColor != ivory)) {
        // Icons drawn in the row's background color rather than the weekday color are stored under
        // the date as yyyymmdd. This keeps them from overwriting the ivory entry stored under
        // the weekday id.
        final int id = (day.getYear() * 100 + day.getMonth()) * 100 + day.getDay();
        eventDrawable = weekDrawables.get(id);
        if (eventDrawable == null) {
          final String key = GCalDayUtils.dayOfWeekAbbrev(day.getDayWeekId());
          final int color = DayDisplay.getWeekdayColor(key);
          final String eventDay = DayDisplay.getShortWeekdayName(key);

          // Month start and end icons use the render call without the extra argument and are never
          // stored, so they are drawn again on each bind.
          if (day.isMasaStart() || day.isMasaEnd()) {
            eventDrawable =
                IconBuilder.builder()
                    .shape()
                    .color(Color.BLACK)
                    .padding(2)
                    .text()
                    .textSize(medSize)
                    .bold()
                    .render(eventDay, settings.showColoredWeekDayIcon ? color : bgColor, locale);
          } else {
            eventDrawable =
                IconBuilder.builder()
                    .shape()
                    .color(Color.BLACK)
                    .padding(2)
                    .text()
                    .textSize(medSize)
                    .bold()
                    .render(eventDay, (settings.showColoredWeekDayIcon ? color : bgColor), 3,
                        locale);
            // Uncolored icons on a colored row go under the date key, and all others go under the
            // weekday id, so one weekday entry serves every ivory row of that weekday.
            if (!settings.showColoredWeekDayIcon && bgColor != ivory) {
              weekDrawables.put(id, eventDrawable);
            } else {
              weekDrawables.put(day.getDayWeekId(), eventDrawable);
            }
          }
        }
      }
      final ImageView calWeekday = ((ImageView) dst.findViewById(R.id.gcCalWeekId));
      calWeekday.setOnClickListener(dateListeners.getListener(day, true));
      calWeekday.setImageDrawable(eventDrawable);

      if (settings.showSuryaChandraGrahan) {
        ImageView eventTitle = (ImageView) dst.findViewById(R.id.gcSunTitleId);

        Glide.with(dst)
            .load(R.drawable.romashka)
            .into(eventTitle);
      } else {
        // A reused row keeps the icon of its last day, so it is taken off.
        Glide.with(dst).clear((ImageView) dst.findViewById(R.id.gcSunTitleId));
      }

      // Only the first inauspicious event is used. Its color drives the badge, and without one the
      // badge color falls back to the row background.
      final ArrayList<Inauspicious> badEvents = day.getSpecialEvents();
      final Inauspicious badEvent;
      final int eventColor;
      if (badEvents != null && badEvents.size() > 0) {
        badEvent = badEvents.get(0);
        eventColor = localeResources.getColor(badEvent.getColorRes());
      } else {
        eventColor = bgColor;
        badEvent = null;
      }

      // festival
      final boolean hasParanaEvent = EkadasiFestivals.isParanaDay(day);
      final boolean hasFestivalEvent = day.hasFestivals();

      // A parana day, a festival day or a caturmasya day may swap the tithi icon for a festival
      // icon when getDayIconId returns one.
      if (hasParanaEvent || hasFestivalEvent || day.getCaturmasya() != null) {
        final Integer drawableId = DayDisplay.getDayIconId(day, festivalTools, settings);
        if (drawableId != null) {
            Glide.with(activity)
                .load(drawableId)
                .into(tithiImage);
        }
      }

      // Set after the tithi and zodiac listeners, so this is the listener the tithi icon keeps. It
      // passes the current primary place, the day's celebrations and the day itself to the details
      // screen.
      tithiImage.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              final Intent intent = new Intent(activity, FestivalDetailsActivity.class);
              intent.putExtra(IntentKeys.gcalPlaceKey, placeManager.getPrimaryPlace());
              intent.putExtra(IntentKeys.gcalEventsKey, day.getCelebrations());
              intent.putExtra(IntentKeys.gcalDayKey, day);
              activity.startActivity(intent);
            }
          });

      // if there is any fasting or one or more festivals, display badge icon
      final ImageView eventBadge =
          (ImageView) dst.findViewById(R.id.gcDateBadgeId);
      // Hidden at the start of each bind; the celebration, festival and eclipse steps below each
      // decide whether to show it.
      eventBadge.setVisibility(View.INVISIBLE);
      List<String> festivals = day.getFestivals();
      final boolean hasFestival = festivals != null && !festivals.isEmpty();

      List<IGCalEvent> calendarEvents = null;
      IMyGCalEvent calendarEvent = null;
      int badgeCount = 0;
      String calendarEventName = null;
      int badgeColor = eventColor;
      boolean isCelebration = false;
      // The first celebration's name stands in as the only festival when the day has none. For
      // example, with two celebrations and no festivals, the count is 2, drops to 1 when the name
      // is added, and the badge shows 1. The next block adds festivals.size(), giving 2 on a
      // non-fasting day, and redraws the badge because it is a celebration.
      if (settings.showCelebrations) {
        calendarEvents = day.getCelebrations();
        if (calendarEvents != null && calendarEvents.size() > 0) {
          calendarEvent = calendarEvents.get(0).getSource();
          badgeCount += calendarEvents.size();
          calendarEventName = calendarEvent.getName();
          if (festivals == null || festivals.isEmpty()) {
            festivals = new ArrayList<String>(1);
            festivals.add(calendarEventName);
            badgeCount -= 1;
          }
          badgeColor = calendarEvent.getColor();
          if (!hasFestival) {
            eventBadge.setImageDrawable(makeBadgeDrawable(badgeCount, medSize, badgeColor));
            eventBadge.setVisibility(View.VISIBLE);
          }

          isCelebration = true;
        }
      }

      // Reads as calendarEventName != null || (hasFestival && showFestivalName). Festival names
      // are bound when a celebration exists, or when festivals exist and the preference allows
      // them.
      if (calendarEventName != null || hasFestival && settings.showFestivalName) {
        badgeCount += festivals.size();
        // On a fasting day one festival is not counted. For example, three festivals on a fasting
        // day give a count of 2, which shows a badge only with showFestivalBadge on, unless the
        // row has a celebration.
        if (day.isFasting()) {
          badgeCount -= 1;
        }
        if ((settings.showFestivalBadge && badgeCount > 1) || isCelebration) {
          eventBadge.setImageDrawable(makeBadgeDrawable(badgeCount, medSize, badgeColor));
          eventBadge.setVisibility(View.VISIBLE);
        }
        final boolean isPortrait =
            Configuration.ORIENTATION_PORTRAIT == resources.getConfiguration().orientation;

        final int festivalCount = festivals.size();
        final boolean singleFestival = festivalCount == 1;

        final boolean fastingWithFestival = EkadasiFestivals.isFastingWithFestival(day);
        // Labels are bound unless the day is fasting with exactly one festival and has no
        // celebration.
        if (isCelebration || !(fastingWithFestival && singleFestival)) {
          String title = calendarEventName;
          final String mainEvent = festivalTools.findMainEvent(festivals);
          // A main event found among the festivals replaces the celebration name as the title,
          // except in the fasting-with-one-festival case, which keeps the celebration name.
          if (!(fastingWithFestival && singleFestival) && mainEvent != null) {
            title = mainEvent;
          }

          final TextView gcNakshatraNameId =
              (TextView) dst.findViewById(R.id.gcNakshatraNameId);
          final boolean paranaLike = EkadasiFestivals.isParanaDay(day);
          // In portrait the nakshatra name is hidden whenever a festival label is bound; the
          // nakshatra step near the top makes it visible again on the next bind.
          if (isPortrait) {
            gcNakshatraNameId.setVisibility(View.INVISIBLE);
          }
          // outside portrait mode several festivals are spread over the fasting text fields
          if (!isPortrait
              && !singleFestival
              && !fastingWithFestival
              && !paranaLike
              && !day.isFasting()) {
            final TextView fastName = ((TextView) dst.findViewById(R.id.gcFastingType));
            final TextView fastSubj = ((TextView) dst.findViewById(R.id.gcFastingSubj));
            fastSubj.setTypeface(null, Typeface.NORMAL);

            // Two festivals fill the subject and the third field, and three or more fill all three
            // fields. With four festivals, the fourth gets no label.
            if (festivalCount == 2) {
              bindFestivalLabel(fastSubj, festivals.get(0), calendarEvent);
              bindFestivalLabel(gcFastingEvent, festivals.get(1), calendarEvent);
            } else if (festivalCount > 2) {
              bindFestivalLabel(fastName, festivals.get(0), calendarEvent);
              bindFestivalLabel(fastSubj, festivals.get(1), calendarEvent);
              bindFestivalLabel(gcFastingEvent, festivals.get(2), calendarEvent);
            }
          } else {
            // On a fasting day with a festival, when the title contains Ekadasi and there are at
            // least two festivals, the second festival is shown instead of the title.
            if (fastingWithFestival && festivalCount > 1 && title.contains("Ekadasi")) {
              bindFestivalLabel(gcFastingEvent, festivals.get(1), calendarEvent);
            } else {
              bindFestivalLabel(gcFastingEvent, title, calendarEvent);
            }
          }
        }
      }

      if (badEvent != null) {
        ImageView imageView = null;
        // The eclipse key decides which icon is replaced: the sun column for a solar eclipse and
        // the moon column for a lunar one. Other inauspicious keys change no icon but can still
        // show the badge.
        if ("inauspicious_surya_grahan".equals(badEvent.getKey())) {
          imageView = ((ImageView) dst.findViewById(R.id.gcSunTitleId));
          Glide.with(dst)
              .load(R.drawable.solar_eclipse)
              .into(imageView);
        } else if ("inauspicious_chandra_grahan".equals(badEvent.getKey())) {
          imageView = ((ImageView) dst.findViewById(R.id.gcMoonTitleId));
          Glide.with(dst)
              .load(R.drawable.chandra_eclipse)
              .into(imageView);
        }

        // drawing Badge for grahan
        final ImageView cornerBadge =
            ((ImageView) dst.findViewById(R.id.gcDateBadgeId));
        // The warning badge is drawn only when no festival or celebration badge is visible, so it
        // never covers a count.
        if (cornerBadge.getVisibility() != View.VISIBLE) {
          // A color value of 0 falls back to the row background.
          final int badgeColorLocal = eventColor == 0 ? bgColor : eventColor;
          cornerBadge.setImageDrawable(
              IconBuilder.builder()
                  .shape()
                  .color(Color.BLUE)
                  .padding(2)
                  .text()
                  .textSize(medSize)
                  .bold()
                  .render("!", badgeColorLocal, locale));
          cornerBadge.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      // report the error and return the row as far as it was bound
      EkadasiApp.getLogger().logError(activity, e);
    }

    return dst;
  }

}
