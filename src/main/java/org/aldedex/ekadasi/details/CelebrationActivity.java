/*
 * Shows the details screen for one saved personal event. It reads the event from the launching
 * intent and looks up the calendar day of the event at the event's place. It then fills image
 * views with nakshatra, lagna, rashi, weekday and tithi pictures, plus a table of date, masa,
 * place and ayanamsa rows. Missing nakshatra or chart data is computed once and written back to
 * MyEventStore, so later opens read the stored values. Yearly recurrences come from GCalManager
 * for the primary place and are listed two dates per row, and a button starts CompleteCalcTask to
 * extend that list toward 2100.
 */
package org.aldedex.ekadasi.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.valvirio.GCalManager;
import org.valvirio.almanac.Nakshatra;
import org.valvirio.almanac.Rasi;
import org.valvirio.almanac.Tithi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCelebration;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.eph.MyChandra;
import org.aldedex.api.eph.TimeUtil;
import org.aldedex.api.jyo.EMasa;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.BaseEkadasiActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.astro.MasaNames;
import org.aldedex.ekadasi.gcal.image.FestivalImages;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.myevent.MyEventEntity;
import org.aldedex.ekadasi.myevent.MyEventStore;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.PlaceStore;

import swisseph.u;

/**
 * Instance fields are filled in onCreate and then read by the menu handlers and by
 * CompleteCalcTask.
 */
public final class CelebrationActivity extends BaseEkadasiActivity {

  /**
   * Event taken from the intent; whenever a computed nakshatra, chart or surya rashi is saved to
   * the store, the same values are also set on this object.
   */
  IMyEvent event;
  /**
   * Calendar day of the event date at the event's own place; when null, image setup is skipped and
   * the event-details menu item is hidden.
   */
  IGCalDay day;
  /**
   * True when the event uuid contains "sompad_tithi"; such events get no chart calculation, no
   * images and no Sade Sati or Shani Dhaiya menu items.
   */
  boolean sompadTithi;
  AppPreferences preferences;
  /**
   * Primary place from PlaceStore, used for the recurrence lookups and the button label; it can
   * differ from the event's own place used for the day lookup.
   */
  IMyPlace place;

  /**
   * Returns the nakshatra name for the event and shows its image. A stored value of 0 means none
   * was saved yet: the name is then taken from the sunrise nakshatra of the day, or of the
   * neighbouring day when the event time falls outside that nakshatra's span, and its number is
   * saved. Any exception is logged and null is returned, which makes onCreate skip all later image
   * setup.
   */
  private static String resolveNakshatra(final Activity activity, IMyEvent event, IGCalDay day) {

    String naksatraName = null;

    try {
      if (event.getNakshatra() == 0) {
        // Stored numbers are one-based with 0 meaning unset, while the ephemeris searches take a
        // zero-based index, hence the minus one.
        int naksatraNumber = Nakshatra.getNakshatraNumber(
            day.getSunrise().getNaksatraName()) - 1;

        Ephemeris eph = Ephemeris.getInstance();
        u sweph = new u();
        sweph.a(day.getYear(), day.getMonth(), day.getDay(),
            (0 - day.getTmzNow()));

        // jd_ut is the start time passed to both nakshatra searches below.
        double jd_ut = sweph.a;

        double nakshatraStart = eph.nextNakshatraTransit(jd_ut, naksatraNumber, day.getLatitude(), day.getLongitude(), false);
        double nakshatraEnd = eph.nextNakshatra(jd_ut, naksatraNumber, day.getLatitude(), day.getLongitude());

        // When the found start lies after the found end, the start is searched again from
        // nakshatraEnd with the last argument set to true.
        if (nakshatraStart > nakshatraEnd) {
          nakshatraStart = eph.nextNakshatraTransit(nakshatraEnd, naksatraNumber, day.getLatitude(), day.getLongitude(), true);
        }

        double eventJd = TimeUtil.toJulianDay(event.getDate(), day.getTmzNow());
        IGCalDay otherDay = day;
        // An event time after the span uses the next day's sunrise nakshatra and one before it
        // uses the previous day's; otherwise the event's own day is kept. Calendar months are
        // zero-based, so one is added for MonthCalendar.
        if (eventJd > nakshatraEnd) {
          Calendar otherCal = event.getPlace().getCalendar(day);
          otherCal.add(Calendar.DAY_OF_MONTH, 1);
          otherDay = MonthCalendar.getInstance().getDay(otherCal.get(Calendar.YEAR),
                                                        otherCal.get(Calendar.MONTH) + 1, otherCal.get(Calendar.DAY_OF_MONTH), event.getPlace());
        } else if (eventJd < nakshatraStart) {
          Calendar otherCal = event.getPlace().getCalendar(day);
          otherCal.add(Calendar.DAY_OF_MONTH, -1);
          otherDay = MonthCalendar.getInstance().getDay(otherCal.get(Calendar.YEAR),
                                                        otherCal.get(Calendar.MONTH) + 1, otherCal.get(Calendar.DAY_OF_MONTH), event.getPlace());
        }

        // The number is written both to the stored entity found by name and to the in-memory
        // event, so later calls take the non-zero branch.
        MyEventStore eventStore = MyEventStore.getInstance();
        IMyEvent changeEvent = eventStore.findByName(event.getName());

        naksatraName = otherDay.getSunrise().getNaksatraName();
        byte naksatraId = Nakshatra.getNakshatraNumber(naksatraName);
        changeEvent.setNakshatra(naksatraId);
        eventStore.markChangedAndSave();

        event.setNakshatra(naksatraId);
      } else {
        // A saved number is turned straight back into a name without any ephemeris work.
        naksatraName = Nakshatra.getNakshatraName(event.getNakshatra());
      }

      ImageView image = (ImageView) activity.findViewById(R.id.celevent_nakshatra);
      FestivalImages.setNaksatraImageView(activity, naksatraName, image);

    } catch (Exception ex) {
      AldedexApplication.getInstance().getErrorReporter().logError(CelebrationActivity.class, ex);
      return null;
    }

    return naksatraName;
  }

  /**
   * Appends one two-column row inflated from details_gcal_row to the given table; rows with empty
   * strings in both columns serve as spacers.
   */
  @SuppressLint("InflateParams")
  private static void addDetailRow(Activity activity, String col1Text, TableLayout gcalTable,
                                   String col2Text) {

    final LayoutInflater inflater = LayoutInflater.from(activity);
    TableRow tableRow = (TableRow) inflater.inflate(R.layout.details_gcal_row, null);
    TextView text1 = (TextView) tableRow.findViewById(R.id.gcal_detail_col1);
    text1.setText(col1Text);
    TextView text2 = (TextView) tableRow.findViewById(R.id.gcal_detail_col2);
    text2.setText(col2Text);
    gcalTable.addView(tableRow);
  }

  /**
   * Starts the Sade Sati web screen with the event as an extra; any failure to start it is
   * ignored.
   */
  protected static void openSadeSati(Activity activity, IMyEvent event) {
    try {
      Intent i = new Intent(activity, GCalSadeSatiWebActivity.class);
      i.putExtra(gcelEventKey, event);
      activity.startActivity(i);
    } catch (Exception ex) {
    }
  }

  /**
   * Rebuilds the recurrence table from GCalManager for the given place, starting at the event
   * year. A null result or an empty list leaves the existing rows untouched, and exceptions are
   * logged.
   */
  protected static void showCelebrations(Activity activity, IMyEvent event, IMyPlace place) {
    try {
      IGCelebration celebration = GCalManager.getInstance().getCelebration(place, event, event.getDate()[0], false, false, false, true, -1);
      if (celebration == null) {
        return;
      }
      if (!celebration.getEvents().isEmpty()) {
        TableLayout tableLayout = (TableLayout) activity.findViewById(R.id.celevents_table);
        tableLayout.removeAllViews();

        List<IGCalEvent> celevents = celebration.getEvents();

        addDetailRow(activity, "", tableLayout, "");

        int eventCount = celevents.size();
        // After a blank spacer row, the dates go two per row as yyyy-MM-dd: five events give rows
        // holding events 1 and 2, then 3 and 4, then 5 with an empty second column.
        for (int i = 0; i < eventCount; i += 2) {
          IGCalEvent gcalEvent = celevents.get(i);
          String eventDate1 = "";
          String eventDate2 = "";

          final int nexti = i + 1;
          if (nexti < eventCount) {
            IGCalEvent eventNext = celevents.get(nexti);
            eventDate1 = String.format(Locale.US, "%4d-%02d-%02d", gcalEvent.getYear(), gcalEvent.getMonth(), gcalEvent.getDay());
            eventDate2 = String.format(Locale.US, "%4d-%02d-%02d", eventNext.getYear(), eventNext.getMonth(), eventNext.getDay());
          } else {
            eventDate1 = String.format(Locale.US, "%4d-%02d-%02d", gcalEvent.getYear(), gcalEvent.getMonth(), gcalEvent.getDay());
          }

          addDetailRow(activity, eventDate1, tableLayout, eventDate2);
        }
      }
    } catch (Exception ex) {
      AldedexApplication.getInstance().getErrorReporter().logError(activity, ex);
    }
  }

  /**
   * Everything after setContentView runs inside one try block, so an exception anywhere is only
   * logged and leaves the rest of the screen unfilled.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_celebration);

    try {
      // Without an event the layout stays empty and the fields read by the menu remain unset.
      event = (IMyEvent) getIntent().getSerializableExtra(serializableKey);
      if (event == null) {
        return;
      }

      setTitle(event.getName());

      preferences = new AppPreferences();

      // Sompad tithi events show no images
      String uuid = event.getUuid();
      if (uuid != null && uuid.contains("sompad_tithi")) {
        // INVISIBLE keeps the image row's space in the layout.
        findViewById(R.id.celevent_images_row).setVisibility(View.INVISIBLE);
        sompadTithi = true;
      }

      TableLayout gcalTable = (TableLayout) findViewById(R.id.celevent_table);
      this.completeCalcButton = (Button) findViewById(R.id.celevent_complete_calc);
      this.calcTip = findViewById(R.id.celevent_calc_tip);

      // The date array holds year, month and day in indices 0 to 2, and hour and minute in 3 and
      // 4; the last two are used in the date row below.
      this.place = PlaceStore.getInstance().getPrimaryPlace();
      IMyPlace evtPlace = event.getPlace();
      int[] evtDate = event.getDate();
      this.day = MonthCalendar.getInstance().getDay(evtDate[0], evtDate[1], evtDate[2],
                                                    evtPlace);

      if (!sompadTithi) {
        if (day != null) {
          // A chart is computed only once. When the event has none, it is calculated for the event
          // date at the day's coordinates, saved with the sun rashi to the stored entity, and then
          // copied into this event. A sun rashi of 0 is not written to the stored entity but is
          // still set on the in-memory event.
          MyChandra chandra = event.getChandra();
          if (chandra == null && !sompadTithi) {
            chandra = Ephemeris.getInstance().calculateChart(event.getDate(), day, day.getLatitude(), day.getLongitude());
            MyEventStore eventStore = MyEventStore.getInstance();
            IMyEvent changeEvent = eventStore.findByName(event.getName());
            if (changeEvent != null && chandra != null) {
              byte suryaRasi = Rasi.getRasiNumber(day.getSuryaRasi());
              if (suryaRasi != 0) {
                changeEvent.setSuryaRashi(suryaRasi);
              }
              changeEvent.setChandra(chandra);
              eventStore.markChangedAndSave();
              event.setSuryaRashi(suryaRasi);
              event.setChandra(chandra);
            }
          }

          // A null or empty nakshatra name skips every image below, including weekday, tithi and
          // sun rashi.
          String naksatraName = resolveNakshatra(this, event, day);
          if (!StringUtils.isEmpty(naksatraName)) {
            if (chandra != null) {
              FestivalImages.setLagnaEventImage(this, event, day, chandra.getLagna(),
                                               (ImageView) findViewById(R.id.celevent_lagna));
              FestivalImages.setRasiImageByKind(this, Rasi.getRasiName(chandra.getRashi()), 0, true,
                                              R.id.celevent_janma_rashi);
            }
            FestivalImages.setWeekDayImageIn(this, day, (ImageView) findViewById(R.id.celevent_vaar));

            if (!StringUtils.isEmpty(naksatraName)) {
              IGCalDay tithiDay;
              // Unless the standard-tithi preference is on, the tithi image uses the day whose
              // tithi span contains the event time. That day is chosen the same way as for the
              // nakshatra: the next day if the event is after the span, the previous day if
              // before.
              if (!sompadTithi && !preferences.showStandardEventTithi) {
                int tithiNumber = Tithi.getTithiNumber(day.getSunrise()) - 1;

                Ephemeris eph = Ephemeris.getInstance();
                u sweph = new u();
                sweph.a(day.getYear(), day.getMonth(), day.getDay(), 0.0F - day.getTmzNow());

                double jd_ut = sweph.a;

                // Tithi indexes are zero-based up to 29, so the tithi after 29 wraps to 0, e.g.
                // tithiNumber 29 gives nextTithi 0. The end of the current tithi is the transit
                // into that next one.
                int nextTithi = tithiNumber + 1;
                if (nextTithi > 29) {
                  nextTithi = 0;
                }

                double tithiStart = eph.nextTithiTransit(jd_ut, tithiNumber, day.getLatitude(), day.getLongitude(), false);
                double tithiEnd = eph.nextTithiTransit(jd_ut, nextTithi, day.getLatitude(), day.getLongitude(), false);

                // If the start lies after the end, the start is searched again from jd_ut with the
                // last argument set to true.
                if (tithiStart > tithiEnd) {
                  tithiStart = eph.nextTithiTransit(jd_ut, tithiNumber, day.getLatitude(), day.getLongitude(), true);
                }

                double eventJd = TimeUtil.toJulianDay(event.getDate(), day.getTmzNow());
                if (eventJd > tithiEnd) {
                  Calendar otherCal = event.getPlace().getCalendar(day);
                  otherCal.add(Calendar.DAY_OF_MONTH, 1);
                  tithiDay = MonthCalendar.getInstance().getDay(otherCal.get(Calendar.YEAR),
                                                                otherCal.get(Calendar.MONTH) + 1, otherCal.get(Calendar.DAY_OF_MONTH), event.getPlace());
                } else if (eventJd < tithiStart) {
                  Calendar otherCal = event.getPlace().getCalendar(day);
                  otherCal.add(Calendar.DAY_OF_MONTH, -1);
                  tithiDay = MonthCalendar.getInstance().getDay(otherCal.get(Calendar.YEAR),
                                                                otherCal.get(Calendar.MONTH) + 1, otherCal.get(Calendar.DAY_OF_MONTH), event.getPlace());
                } else {
                  tithiDay = day;
                }
              } else {
                tithiDay = day;
              }
              FestivalImages.setTithiImage(this, tithiDay, naksatraName,
                                               (ImageView) findViewById(R.id.celevent_tithi));
            }

            // Without a chart the janma rashi view was left unset above, so the sun rashi goes
            // there; with a chart it goes to the surya rashi view.
            ImageView rasiImage = (ImageView) (chandra == null ? findViewById(R.id.celevent_janma_rashi)
                : findViewById(R.id.celevent_surya_rashi));
            FestivalImages.setRasiImageByKindIn(this, day.getSuryaRasi(), 0, false, rasiImage);
          }
        }
      }

      addDetailRow(this, "", gcalTable, "");
      // The date and time row is formatted as yyyy-MM-dd HH:mm from the five date fields.
      String evtDate2 = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d", evtDate[0],
                                      evtDate[1], evtDate[2], evtDate[3], evtDate[4]);
      addDetailRow(this, config.getString(R.string.evtDatetime), gcalTable, evtDate2);

      // The enum name plus " Masa" is the key for both resource lookups. A 0 resource id falls
      // back to the raw name in the first column and leaves the second column empty.
      String masaName = EMasa.find(event.getMasa()).name + " Masa";
      int resShort = MasaNames.masaShortResource(masaName);
      int resId = MasaNames.masaResource(masaName);
      addDetailRow(this, resId != 0 ? config.getString(resId) : masaName,
                   gcalTable, resShort == 0 ? "" : config.getString(resShort));

      if (day != null) {
        // Only the second space-separated word of the masa year text is shown.
        String masaYearName = day.getMasaYear();

        String masaNumber = masaYearName.split(" ")[1];
        addDetailRow(this, config.getString(R.string.valvirioTitle), gcalTable, masaNumber);
      }

      String timeZone = evtPlace.getTimeZoneID();
      // Zone ids with a GMT prefix are shown with UTC instead, e.g. GMT+05:30 becomes UTC+05:30.
      if (timeZone.startsWith("GMT")) {
        timeZone = timeZone.replace("GMT", "UTC");
      }
      addDetailRow(this, config.getString(R.string.evtPlace), gcalTable, evtPlace.getName());
      addDetailRow(this, config.getString(R.string.evtTimezone), gcalTable, timeZone);
      addDetailRow(this, config.getString(R.string.evtLatitude), gcalTable, evtPlace.getLatitude());
      addDetailRow(this, config.getString(R.string.evtLongitude), gcalTable, evtPlace.getLongitude());
      if (event.getChandra() != null) {
        String ayanamsaTxt = config.getString(R.string.ayanamsa);
        // The decimal degrees are split by truncation into degrees, minutes and seconds after a
        // small constant is added. For 23.5 the row reads " 23°30'00\"".
        double ayanamsa = event.getChandra().getAyanamsa() + 1.3888888888888889e-08;
        int deg = (int) ayanamsa;
        double fractional = (ayanamsa - deg) * 60d;
        int min = (int) fractional;
        int sec = (int) ((fractional - min) * 60d);
        String ayanamsaValue = String.format(
            "%3d\u00B0%02d\'%02d\"", deg, min, sec);
        addDetailRow(this, ayanamsaTxt, gcalTable, ayanamsaValue);
      }

      String eventText = event.getText();
      String name = event.getName();
      if (eventText != null) {
        // Text starting with http or www becomes a tappable website row. eventText is then
        // cleared, so the same text is not repeated in the text view below.
        boolean isUrl = eventText.startsWith("http") || eventText.startsWith("www");
        if (isUrl) {
          String txt = config.getString(R.string.evtWebsite);
          final LayoutInflater inflater = LayoutInflater.from(this);
          TableRow tableRow = (TableRow) inflater.inflate(R.layout.details_gcal_row, null);
          TextView text1 = (TextView) tableRow.findViewById(R.id.gcal_detail_col1);
          text1.setText(txt);
          TextView text2 = (TextView) tableRow.findViewById(R.id.gcal_detail_col2);
          text2.setText(eventText);

          final String link = eventText;
          if (link != null) {
            text2.setTextColor(config.getColor(R.color.MidnightBlue));
            text2.setTypeface(text2.getTypeface(), Typeface.BOLD);
            text2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            text2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                try {
                  Intent i = new Intent(Intent.ACTION_VIEW);
                  Uri uri = link.startsWith("http") ? Uri.parse(link) : Uri
                      .parse("http://" + link);
                  i.setData(uri);
                  startActivity(i);
                } catch (Exception ex) {
                  AldedexApplication.getInstance().getErrorReporter().logError(CelebrationActivity.this, ex);
                }
              }
            });
          }
          gcalTable.addView(tableRow);
          eventText = "";
        }
      }
      addDetailRow(this, "", gcalTable, "");

      ActivityUtils.bindCelebrationName(this, name);

      if (StringUtils.isEmpty(eventText)) {
        findViewById(R.id.celevent_text).setVisibility(View.GONE);
      } else {
        TextView content = (TextView) ActivityUtils.findView(this, R.id.celevent_text);
        content.setText(eventText);
      }
      gcalTable.requestLayout();

      // The button stays hidden unless calcNeeded survives. calcNeeded is cleared when the last
      // known recurrence reaches 2100 or when the lookup throws.
      IGCelebration celebration = null;
      IGCalEvent lastCelebration = null;

      completeCalcButton.setVisibility(View.GONE);
      boolean calcNeeded = true;
      try {
        celebration = GCalManager.getInstance().getCelebration(place, event, event.getDate()[0], false, false, false, true, -1);
        if (celebration != null && celebration.getEvents().size() > 0) {
          List<IGCalEvent> celevents = celebration.getEvents();
          lastCelebration = celevents.get(celevents.size() - 1);
          int celebrationYear = lastCelebration.getYear();
          if (celebrationYear >= 2100) {
            calcNeeded = false;
          }
        }
      } catch (Exception ex) {
        AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
        calcNeeded = false;
      }

      if (calcNeeded) {
        // The range starts at the last computed recurrence year, or at the event year when there
        // is none, and the button appears only below 2098. The end is 25 years later, capped at
        // 2100: 2030 gives 2055, and 2080 gives 2100.
        int calcYear = event.getDate()[0];
        if (lastCelebration != null) {
          calcYear = lastCelebration.getYear();
        }

        final int maxYear = 2098;
        if (calcYear < maxYear) {
          int calcYear2 = 2100 - calcYear < 25 ? 2100 : calcYear + 25;

          completeCalcButton
              .setText(config.getResources().getString(R.string.event_complete_calculation,
                                                          calcYear, calcYear2, place.getName()));

          // The tip is shown when the current year at the primary place is already past the start
          // of the range.
          Calendar calNow = place.getCalendarNow(0);
          if (calNow.get(Calendar.YEAR) > calcYear) {
            calcTip.setVisibility(View.VISIBLE);
          } else {
            calcTip.setVisibility(View.GONE);
          }

          completeCalcButton.setVisibility(View.VISIBLE);
          completeCalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              // A new task is made per click, since an AsyncTask instance can be executed only
              // once.
              new CompleteCalcTask().execute();
            }
          });
        }
      }

      showCelebrations(this, this.event, place);

    } catch (Exception ex) {
      AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // The Sade Sati and Shani Dhaiya items need a non-sompad event, a chart and the preference
    // switched on. The event-details item needs the day found in onCreate.
    getMenuInflater().inflate(R.menu.mng_event, menu);

    MyChandra chandra = this.event.getChandra();
    boolean showSadeSati = preferences.showSadeSatiEvents;
    if (sompadTithi || chandra == null || !showSadeSati) {
      MenuItem mnuSadeSati = menu.findItem(R.id.menuActionSadeSatiEvent);
      mnuSadeSati.setVisible(false);

      MenuItem mnuShaniDhaiya = menu.findItem(R.id.menuActionShaniDhaiyaEvent);
      mnuShaniDhaiya.setVisible(false);
    }

    if (day == null) {
      MenuItem mnuEventDetails = menu.findItem(R.id.menuActionEventDetails);
      mnuEventDetails.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected final void onDestroy() {
    // Clears Glide's memory cache before the activity is destroyed.
    Glide.get(this).clearMemory();
    super.onDestroy();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.menuActionAskHoroscope: {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String url = config.getString(R.string.urlVedictimeHoroscope);
        i.setData(Uri.parse(url));
        startActivity(i);
        handled = true;
        break;
      }
      case R.id.menuActionDeleteEvent: {
        // Deletion is confirmed first. The event is matched by name, not uuid, and only the first
        // match is removed.
        final IMyEvent event = this.event;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.evtDeleteMessage));
        builder.setTitle(event.getName());
        builder.setPositiveButton(getString(R.string.deleteItYes),
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                      boolean isDeleted = false;

                                      // delete event
                                      MyEventStore store = MyEventStore.getInstance();
                                      String eventName = event.getName();

                                      // The store is loaded only when its list is empty; otherwise
                                      // the list already in memory is edited.
                                      if (store.events.isEmpty()) {
                                        store.load();
                                      }
                                      if (!store.events.isEmpty()) {
                                        Iterator<MyEventEntity> events = store.events.iterator();
                                        while (events.hasNext()) {
                                          MyEventEntity evt = events.next();
                                          if (evt.getName().equals(eventName)) {
                                            events.remove();
                                            isDeleted = true;
                                            break;
                                          }
                                        }
                                        // Persisting happens only when something was removed, and
                                        // the changed flag is set before it.
                                        if (isDeleted) {
                                          store.changed = true;
                                          store.persist();
                                        }
                                      }

                                      if (isDeleted) {
                                        // After a delete, cached month days are cleared and the
                                        // main list is refreshed when its adapter exists.
                                        MonthCalendar.getInstance().clearCaches();

                                        if (MainActivity.listAdapter != null)
                                          MainActivity.listAdapter.refresh();

                                        // delete the event's gcal files of every place
                                        PlaceStore pstore = PlaceStore.getInstance();
                                        for (IMyPlace place : pstore.getPlaces()) {
                                          File marshalFile = GCalManager.getEventFile(place, event);
                                          if (marshalFile != null && marshalFile.exists()) {
                                            FileUtils.deleteQuietly(marshalFile);
                                          }
                                        }
                                      }

                                      // The dialog closes and the screen finishes whether or not a
                                      // matching event was found.
                                      dialog.dismiss();
                                      CelebrationActivity.this.finish();
                                    }
                                  });
        builder.setNegativeButton(getString(R.string.deleteItNo),
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                    }
                                  });
        AlertDialog myDialog = builder.create();
        myDialog.show();
        handled = true;
        break;
      }
      case R.id.menuActionEventDetails:
        // The details screen receives the event's own place, the event and the day looked up in
        // onCreate.
        Intent i = new Intent(this, GCalDetailsWebActivity.class);
        IMyPlace place = event.getPlace();
        i.putExtra(gcalPlaceKey, place);
        i.putExtra(gcelEventKey, event);
        i.putExtra(gcalDayKey, this.day);
        startActivity(i);
        handled = true;
        break;
      case R.id.menuActionSadeSatiEvent:
        openSadeSati(this, this.event);
        handled = true;
        break;
      case R.id.menuActionShaniDhaiyaEvent: {
        IMyEvent event = this.event;
        // As with Sade Sati, a failure to start the screen is ignored.
        try {
          Intent intent = new Intent(this, GCalShaniDhaiyaWebActivity.class);
          intent.putExtra(gcelEventKey, event);
          startActivity(intent);
        } catch (Exception ex) {
        }
        handled = true;
        break;
      }

      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Hint shown together with the calculation button when the range starts before the current year.
   */
  View calcTip;

  /**
   * Starts CompleteCalcTask; its label also carries the range end year, which the task parses
   * back.
   */
  Button completeCalcButton;

  /**
   * Extends the recurrence list off the UI thread while a non-cancelable spinner blocks the
   * screen. When it finishes, it updates or hides the button and reloads the table.
   */
  protected final class CompleteCalcTask extends AsyncTask {
    protected ProgressDialog progressDialog;

    CompleteCalcTask() {
      progressDialog = new ProgressDialog(CelebrationActivity.this);
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
      try {
        // The year is read from the last four characters of the button label. A non-numeric tail
        // makes parseInt throw, which is logged and returns null, so the button is hidden.
        CharSequence text = completeCalcButton.getText();
        int ich = text.length() - 4;
        int year = Integer.parseInt(text.subSequence(ich, ich + 4).toString());
        return GCalManager.getInstance().getCelebration(place, event, year, true, true, false, false, -1);
      } catch (Exception ex) {
        AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
      }
      return null;
    }

    @Override
    protected final void onPreExecute() {
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(config.getString(R.string.event_wait_calculation));
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected final void onPostExecute(Object result) {
      IGCelebration celebration = (IGCelebration) result;
      // The dialog is dismissed only if still showing, then dropped, since the task is not run
      // again.
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      progressDialog = null;
      // With no result, the tip and the button are hidden and the table is not reloaded.
      if (celebration == null || celebration.getEvents().isEmpty()) {
        calcTip.setVisibility(View.GONE);
        completeCalcButton.setVisibility(View.GONE);
      } else {
        List<IGCalEvent> celevents = celebration.getEvents();
        IGCalEvent lastCelebration = celevents.get(celevents.size() - 1);
        final int maxYear = 2098;
        int celebrationYear = lastCelebration.getYear();
        // Once the last recurrence reaches 2098, the button and tip go away. Otherwise the label
        // moves to the next range of up to 25 years, e.g. 2055 to 2080.
        if (celebrationYear >= 2100 || celebrationYear >= maxYear) {
          calcTip.setVisibility(View.GONE);
          completeCalcButton.setVisibility(View.GONE);
        } else {
          int calcYear2 = 2100 - celebrationYear < 25 ? 2100 : celebrationYear + 25;

          completeCalcButton
              .setText(config.getResources().getString(R.string.event_complete_calculation,
                                                          celebrationYear, calcYear2, place.getName()));
        }

        // The table is rebuilt from GCalManager so that the newly computed years appear.
        CelebrationActivity.this.showCelebrations(CelebrationActivity.this, CelebrationActivity.this.event, place);
      }
    }
  }

}
