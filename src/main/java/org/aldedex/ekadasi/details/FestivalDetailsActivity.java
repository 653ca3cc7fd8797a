/*
 * Shows one calendar day for one place. onCreate reads the day and place from the launching intent
 * and sets the title. It then fills a row of images (rasi, tithi, weekday, naksatra, sun, moon,
 * year, lagna) and shows at most one warning marker and one sandhya marker for the instant taken
 * from the place calendar. It may overlay up to two inauspicious markers, then adds a table row
 * per festival and per passed calendar event, plus an optional large picture. Most images and rows
 * get click listeners that start another screen: a local asset page, a festival info page, the day
 * details page, a calendar entry, or a VIEW intent built from a base URL plus URL-encoded text.
 * All of onCreate's work after setContentView sits in one try block, so any exception stops
 * filling the screen and is handed to the application's error reporter.
 */
package org.aldedex.ekadasi.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.valvirio.GCalDayUtils;
import org.valvirio.api.ICaturmasya;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalEvent;
import org.valvirio.api.IGCalSunrise;
import org.valvirio.api.IMyGCalEvent;
import org.aldedex.api.eph.Ephemeris;
import org.aldedex.api.icon.IconBuilder;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.ActivityUtils;
import org.aldedex.ekadasi.AppPreferences;
import org.aldedex.ekadasi.BaseEkadasiActivity;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.AssetWebActivity;
import org.aldedex.ekadasi.activity.RawResourceReader;
import org.aldedex.ekadasi.astro.CaturmasyaUtils;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.MasaNames;
import org.aldedex.ekadasi.astro.VedicTimeLinks;
import org.aldedex.ekadasi.gcal.fest.FestivalEvents;
import org.aldedex.ekadasi.gcal.fest.FestivalInfoWebActivity;
import org.aldedex.ekadasi.gcal.image.DayState;
import org.aldedex.ekadasi.gcal.image.FestivalImages;
import org.aldedex.ekadasi.inauspicious.Inauspicious;
import org.aldedex.ekadasi.inauspicious.InauspiciousRules;
import org.aldedex.ekadasi.place.IMyPlace;

/**
 * Calendar day details View
 */
public final class FestivalDetailsActivity extends BaseEkadasiActivity {
    /**
     * Screen size, used as the Glide override size so the large details picture is scaled to fit
     * within the display.
     */
    DisplayMetrics metrics;
    /**
     * Set in onCreate from the intent and read later by the menu handler and by listeners; null if
     * the intent lacked it.
     */
    IMyPlace place;
    IGCalDay day;
    /**
     * Widget id from the launching intent; when non-null, onStop finishes the activity.
     */
    Integer selectedId;
    /**
     * Preferences created in onCreate and passed to the caturmasya, icon and DayState helpers; its
     * showDownloadedPictures flag gates the random picture.
     */
    AppPreferences displayOptions;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.day_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onStop() {
        // When opened with a widget id, the activity finishes whenever it stops, including when
        // one of its own listeners starts another activity, so it does not remain to be returned
        // to.
        if (selectedId != null)
            finish();

        super.onStop();
    }

    @Override
    protected final void onDestroy() {
        // Frees Glide's memory cache of the drawables and pictures loaded into this screen's image
        // views.
        Glide.get(this).clearMemory();

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the full day details page with the same place and day that onCreate read; the
            // Serializable cast holds because onCreate obtained place through
            // getSerializableExtra.
            case R.id.menuActionEventDetails:
                Intent intent = new Intent(this, GCalDetailsWebActivity.class);
                intent.putExtra(gcalPlaceKey, (Serializable) place);
                intent.putExtra(gcalDayKey, day);

                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates one table row showing the event name that FestivalEvents gives for festivalId, and
     * appends it to the table. A row becomes a bold, coloured link only when url is non-null and
     * festivalId does not start with "(Fast"; otherwise it stays plain text with no listener. The
     * click target depends on readDescription and on whether a payload was given: activityClass
     * with the id, activityClass with the payload and day, or a web search for the name.
     */
    @SuppressLint("InflateParams")
    private void addDetailRow(Context context,
                              final String festivalId,
                              TableLayout table,
                              final String url,
                              final Class<? extends Activity> activityClass,
                              final Serializable serializable) {
        LayoutInflater li = LayoutInflater.from(context);
        TableRow tr = (TableRow) li.inflate(R.layout.details_fest_row, null);

        final TextView v = (TextView) tr.findViewById(R.id.festDetailRowId);
        FestivalEvents fe = FestivalEvents.getInstance();
        final String evtDescription = fe.getEventName(festivalId);
        v.setText(evtDescription);

        // Both conditions must hold; an id beginning with "(Fast" always stays plain text even
        // when a URL is given.
        if (url != null && !festivalId.startsWith("(Fast")) {
            v.setTypeface(v.getTypeface(), Typeface.BOLD);
            v.setTextColor(config.getColor(R.color.MidnightBlue));
            // When readDescription returns the empty string, a tap opens activityClass with only
            // the festival id. Any other result takes the branch below, which uses the payload or
            // the URL.
            if (fe.readDescription(festivalId, true, config.getLocale()) == "") {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(FestivalDetailsActivity.this, activityClass);
                        intent.putExtra(festivalIdKey, festivalId);
                        startActivity(intent);
                    }
                });
            } else {
                // Only URL-search rows are underlined; rows carrying a payload open an in-app
                // screen and are shown bold without underline.
                if (serializable == null)
                    v.setPaintFlags(v.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (serializable != null) {
                            Intent intent = new Intent(FestivalDetailsActivity.this, activityClass);
                            intent.putExtra(serializableKey, serializable);
                            // The payload screen also receives the day held in the field when the
                            // tap happens.
                            intent.putExtra(gcalDayKey, day);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // URLEncoder form-encodes the name, so "Rama Navami" is appended as
                            // "Rama+Navami". The encoding exception that encode declares is logged
                            // by the catch below, along with any startActivity failure, such as no
                            // app handling the VIEW intent.
                            String urlEncoded = URLEncoder.encode(evtDescription, "UTF-8");
                            intent.setData(Uri.parse(url + urlEncoded));
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        AldedexApplication.getInstance().getErrorReporter().logError(FestivalDetailsActivity.this, ex);
                    }
                }
            });
            }
        }
        // Each call appends at the end, so rows appear in call order.
        table.addView(tr);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festivals_info);

        try {
            Intent intent = getIntent();
            // Both extras are required; if either is missing, onCreate returns after setting the
            // layout and leaves the screen unfilled.
            day = (IGCalDay) intent.getSerializableExtra(gcalDayKey);
            place = (IMyPlace) intent.getSerializableExtra(gcalPlaceKey);
            if (day == null || place == null)
                return;

            metrics = resources.getDisplayMetrics();

            displayOptions = new AppPreferences();
            // Present only when the launcher passed a widget id; its presence changes what onStop
            // does.
            selectedId = (Integer) intent.getSerializableExtra(widgetIdKey);

            TableLayout table = (TableLayout) findViewById(R.id.festDetailsTableId);

            String day_of_week = DayDisplay.getFullWeekdayName(day.getDayWeek());
            // With place name "P", date "D" and weekday "W", the title reads "P: D W".
            setTitle(String.format("%s: %s %s", place.getName(), day.getDate(), day_of_week));

            final Context context = getBaseContext();
            // Base URL to which several listeners below append URL-encoded text.
            final String url = config.getString(R.string.urlGoogleIt);

            // The list from caturmasyaFestivals is merged by withMasaEvents into allEvents. That
            // may be null or empty, and both the main-icon code and the row code check for this.
            List<String> festivalEventsList = CaturmasyaUtils.caturmasyaFestivals(day, displayOptions);

            List<String> allEvents = MasaNames.withMasaEvents(day, festivalEventsList);

            // Fills four of the day images from the sun's rasi, the tithi, the weekday and the
            // sunrise naksatra name.
            FestivalImages.setRasiImageByKind(this, day.getSuryaRasi(), 1, false, R.id.festRasiImageId);
            FestivalImages.setTithiImageOnly(this, day);
            FestivalImages.setWeekDayImage(this, day);
            FestivalImages.setNaksatraImage(this, day.getSunrise().getNaksatraName());

            {
                // Final copies let the anonymous listener capture the place and day as they are
                // now; the same pattern repeats for the moon, year, warning, sandhya and main
                // image listeners.
                final IMyPlace sunPlace = place;
                final IGCalDay sunDay = day;
                findViewById(R.id.festSunImageId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the sun builds a calendar intent for a sunrise event at the
                            // sunrise hour and minute; failures are logged.
                            Intent intent = GCalDayUtils.createCalendarIntent(sunPlace,
                                    config.getString(R.string.newSunriseEventTitle), sunDay,
                                    sunDay.getSunrise().getTimeHM());
                            startActivity(intent);
                        } catch (Exception ex) {
                            AldedexApplication.getInstance().getErrorReporter().logError(FestivalDetailsActivity.this, ex);
                        }
                    }
                });
            }

            final IMyPlace moonPlace = place;
            final IGCalDay moonDay = day;
            String tithiName = moonDay.getSunrise().getTithiName();
            ImageView moonImageView = (ImageView) findViewById(R.id.festMoonImageId);
            // The tithi name picks the moon image: new moon for "Amavasya", full moon for
            // "Purnima", otherwise the krsna or gaura image by the fortnight at sunrise. The
            // eclipse code below may later replace this image.
            if ("Amavasya".equals(tithiName))
                Glide.with(this)
                        .load(R.drawable.newmoon)
                        .into(moonImageView);
            else if ("Purnima".equals(tithiName))
                Glide.with(this)
                        .load(R.drawable.fullmoon)
                        .into(moonImageView);
            else if (moonDay.getSunrise().isPaksaKrsna())
                Glide.with(this)
                        .load(R.drawable.krsna)
                        .into(moonImageView);
            else
                Glide.with(this)
                        .load(R.drawable.gaura)
                        .into(moonImageView);

            // A moonrise calendar event is offered only when getMoonRiseHM is not "N/A"; otherwise
            // any listener on the moon image is cleared.
            if (!"N/A".equals(moonDay.getMoonRiseHM())) {
                moonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = GCalDayUtils.createCalendarIntent(moonPlace,
                                    config.getString(R.string.newMoonriseEventTitle), moonDay,
                                    moonDay.getMoonRiseHM());
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                moonImageView.setOnClickListener(null);
            }

            ActivityUtils.bindVedicTimeLink(this, VedicTimeLinks.buildVedicTimeUrl(place, day));

            final IGCalDay masaDay = day;
            ImageView calendarYear = (ImageView) findViewById(R.id.festGYearImageId);
            // The masa year is split on single spaces and the second token is drawn as a gold
            // outlined icon, so "A B" renders "B". A value with no space makes yearText[1] throw,
            // which ends onCreate through the outer catch.
            String[] yearText = masaDay.getMasaYear().split(" ");
            Drawable icon = IconBuilder.builder().withDefaults().setSize(-1).padding(3).build().outlined()
                    .render(yearText[1], config.getColor(R.color.Gold), config.getLocale());
            calendarYear.setImageDrawable(icon);
            calendarYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url2 = org.aldedex.ekadasi.activity.RawResourceReader.localizedUrl("valvirio.html", masaDay.getMasaYear());
                        if (url2.startsWith("asset://")) {
                            Intent intent = new Intent(FestivalDetailsActivity.this, AssetWebActivity.class);
                            intent.putExtra(serializableKey, url2);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String urlEncoded = URLEncoder.encode(masaDay.getMasaYear(), "UTF-8");
                            intent.setData(Uri.parse(url + urlEncoded));
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        AldedexApplication.getInstance().getErrorReporter().logError(FestivalDetailsActivity.this, ex);
                    }
                }
            });

            // The lagna number is computed once and used both for the lagna image and as
            // DayState.mode for the inauspicious rules below.
            byte lagnaNum = Ephemeris.getInstance().lagnaAt(place, day);
            FestivalImages.setLagnaImage(this, place, day, lagnaNum);

            final IMyPlace warnPlace = place;
            final IGCalDay warnDay = day;
            final ImageView warnImageView = (ImageView) findViewById(R.id.festWarnImageId);

            // The place calendar for the day supplies nowMillis, the single instant tested against
            // each of the three periods below.
            final Calendar cal = warnPlace.getCalendar(warnDay);
            final long nowMillis = cal.getTimeInMillis();

            String warningTitle = null;
            String warningFile = null;

            // Rahu kalam slot of the day
            int rahuSlot = 0;
            // Each weekday code maps to a slot index for getSunPeriodMillis; for example "Mo"
            // gives 2. An unmatched code leaves slot 0.
            switch (warnDay.getDayWeek()) {
                case "Su": rahuSlot = 8; break;
                case "Mo": rahuSlot = 2; break;
                case "Tu": rahuSlot = 7; break;
                case "We": rahuSlot = 5; break;
                case "Th": rahuSlot = 6; break;
                case "Fr": rahuSlot = 4; break;
                case "Sa": rahuSlot = 3; break;
            }
            // The returned array holds start and end millis, and the test includes both ends.
            long[] rahuPeriod = GCalDayUtils.getSunPeriodMillis(cal, warnDay, rahuSlot);
            // Checks run in the order rahu, yama, gulika, and each later check runs only while
            // warningTitle is still null. The first matching period alone sets the title, page and
            // image.
            if (nowMillis >= rahuPeriod[0] && nowMillis <= rahuPeriod[1]) {
                warningTitle = config.getString(R.string.rahuKalamTitle);
                warningFile = "rahu_kala.html";

                Glide.with(this)
                        .load(R.drawable.donotstart)
                        .into(warnImageView);
            }

            if (warningTitle == null) {
                // Yama gandam slot of the day
                int yamaSlot = 0;
                // Same scheme with the yama table; for example "Th" gives slot 1.
                switch (warnDay.getDayWeek()) {
                    case "Su": yamaSlot = 5; break;
                    case "Mo": yamaSlot = 4; break;
                    case "Tu": yamaSlot = 3; break;
                    case "We": yamaSlot = 2; break;
                    case "Th": yamaSlot = 1; break;
                    case "Fr": yamaSlot = 7; break;
                    case "Sa": yamaSlot = 6; break;
                }
                long[] yamaPeriod = GCalDayUtils.getSunPeriodMillis(cal, warnDay, yamaSlot);
                if (nowMillis >= yamaPeriod[0] && nowMillis <= yamaPeriod[1]) {
                    warningTitle = config.getString(R.string.yamaGandamTitle);
                    warningFile = "yama_ganda.html";

                    Glide.with(this)
                            .load(R.drawable.donottravel)
                            .into(warnImageView);
                }
            }

            if (warningTitle == null) {
                // Gulika kalam slot of the day
                int gulikaSlot = 0;
                // Reads the weekday from day, which refers to the same object as warnDay.
                switch (day.getDayWeek()) {
                    case "Su": gulikaSlot = 7; break;
                    case "Mo": gulikaSlot = 6; break;
                    case "Tu": gulikaSlot = 5; break;
                    case "We": gulikaSlot = 4; break;
                    case "Th": gulikaSlot = 3; break;
                    case "Fr": gulikaSlot = 2; break;
                    case "Sa": gulikaSlot = 1; break;
                }
                long[] gulikaPeriod = GCalDayUtils.getSunPeriodMillis(cal, warnDay, gulikaSlot);
                if (nowMillis >= gulikaPeriod[0] && nowMillis <= gulikaPeriod[1]) {
                    warningTitle = config.getString(R.string.gulikaKalamTitle);
                    warningFile = "gulika_kala.html";

                    Glide.with(this)
                            .load(R.drawable.warning)
                            .into(warnImageView);
                }
            }

            // With no active period the warning view is hidden but keeps its space, and its
            // listener is removed. The inauspicious loop treats a non-visible view as free.
            if (warningTitle == null) {
                warnImageView.setVisibility(View.INVISIBLE);
                warnImageView.setOnClickListener(null);
            } else {
                warnImageView.setVisibility(View.VISIBLE);

                final String finalWarningTitle = warningTitle;
                final String finalWarningFile = warningFile;
                // The tap opens the localized page for the chosen file, or a web search that
                // buildUri makes from the base URL and the title.
                warnImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url2 = org.aldedex.ekadasi.activity.RawResourceReader.localizedUrl(finalWarningFile, finalWarningTitle);
                            if (url2.startsWith("asset://")) {
                                Intent intent = new Intent(FestivalDetailsActivity.this, AssetWebActivity.class);
                                intent.putExtra(serializableKey, url2);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent (Intent.ACTION_VIEW);
                                intent.setData(RawResourceReader.buildUri(url, finalWarningTitle));
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            AldedexApplication.getInstance().getErrorReporter().logError(FestivalDetailsActivity.this, ex);
                        }
                    }
                });
            }

            {
                final IMyPlace sandhyaPlace = place;
                final IGCalDay sandhyaDay = day;
                final ImageView holySandhyaImageView = (ImageView) findViewById(R.id.festSandhyaImageId);

                // A separate calendar and instant are taken for the sandhya checks.
                final Calendar cal2 = sandhyaPlace.getCalendar(sandhyaDay);

                final IGCalSunrise sunrise = sandhyaDay.getSunrise();
                long nowMillis2 = cal2.getTimeInMillis();

                String sandhyaTitle = null;
                String sandhyaFile = null;

                // Each window comes from getTimeWindowMillis around a reference time: sunrise,
                // then noon, then sunset. As with the warnings, the first window containing the
                // instant wins and later checks are skipped.
                long[] sandhya1Period = GCalDayUtils.getTimeWindowMillis(cal2, sandhyaDay, sunrise.getTime());
                if (nowMillis2 >= sandhya1Period[0] && nowMillis2 <= sandhya1Period[1]) {
                    sandhyaTitle = config.getString(R.string.morningSandhyaTitle);
                    sandhyaFile = "sandhya_1.html";
                }

                if (sandhyaTitle == null) {
                    long[] sandhya2Period = GCalDayUtils.getTimeWindowMillis(cal2, sandhyaDay, sandhyaDay.getNoon());
                    if (nowMillis2 >= sandhya2Period[0] && nowMillis2 <= sandhya2Period[1]) {
                        sandhyaTitle = config.getString(R.string.abhijitMuhurtaTitle);
                        sandhyaFile = "sandhya_2.html";
                    }
                }

                if (sandhyaTitle == null) {
                    long[] sandhya3Period = GCalDayUtils.getTimeWindowMillis(cal2, sandhyaDay, sandhyaDay.getSunset());
                    if (nowMillis2 >= sandhya3Period[0] && nowMillis2 <= sandhya3Period[1]) {
                        sandhyaTitle = config.getString(R.string.eveningSandhyaTitle);
                        sandhyaFile = "sandhya_3.html";
                    }
                }

                // The listener stays null when no window matched, so the setOnClickListener call
                // below also clears any previous listener.
                View.OnClickListener sandhyaOnClick = null;
                if (sandhyaTitle == null) {
                    holySandhyaImageView.setVisibility(View.INVISIBLE);
                } else {
                    Glide.with(this)
                            .load(R.drawable.prayer)
                            .into(holySandhyaImageView);
                    // Visibility marks this slot as taken, which the inauspicious loop checks.
                    holySandhyaImageView.setVisibility(View.VISIBLE);

                    final String finalSandhyaTitle = sandhyaTitle;
                    final String finalSandhyaFile = sandhyaFile;
                    sandhyaOnClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String url2 = org.aldedex.ekadasi.activity.RawResourceReader.localizedUrl(finalSandhyaFile, finalSandhyaTitle);
                                if (url2.startsWith("asset://")) {
                                    Intent intent = new Intent(FestivalDetailsActivity.this, AssetWebActivity.class);
                                    intent.putExtra(serializableKey, url2);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(RawResourceReader.buildUri(url, finalSandhyaTitle));
                                    startActivity(intent);
                                }
                            } catch (Exception ex) {
                                AldedexApplication.getInstance().getErrorReporter().logError(FestivalDetailsActivity.this, ex);
                            }
                        }
                    };
                }
                holySandhyaImageView.setOnClickListener(sandhyaOnClick);
            }

            // DayState bundles the day, the preferences and the lagna number as the input that
            // each rule's evaluate receives.
            DayState state = new DayState(day, displayOptions);
            state.mode = lagnaNum;

            // inauspicious events
            // ========================================================
            InauspiciousRules rules = InauspiciousRules.getInstance();
            // Rules are evaluated in a fixed order: the two eclipse rules when
            // showSuryaChandraGrahan is set, then six others when showInauspiciousEvents is set.
            // Each non-null result is appended, so list order decides which two are shown; null
            // preferences skip every rule.
            ArrayList<Inauspicious> inauList = new ArrayList<>(8);
            AppPreferences prefs = state.getAccount();
            if (prefs != null && prefs.showSuryaChandraGrahan) {
                Inauspicious inausCandraGrahan = rules.chandraGrahan.evaluate(state);
                if (inausCandraGrahan != null)
                    inauList.add(inausCandraGrahan);

                Inauspicious inauspiciousSuryaGrahan = rules.suryaGrahan.evaluate(state);
                if (inauspiciousSuryaGrahan != null)
                    inauList.add(inauspiciousSuryaGrahan);
            }
            if (prefs != null && prefs.showInauspiciousEvents) {
                Inauspicious inausLagna = rules.shoonyaLagna.evaluate(state);
                if (inausLagna != null)
                    inauList.add(inausLagna);
                Inauspicious inausNaksatra = rules.shoonyaNakshatra.evaluate(state);
                if (inausNaksatra != null)
                    inauList.add(inausNaksatra);
                Inauspicious inausTithi = rules.shoonyaTithi.evaluate(state);
                if (inausTithi != null)
                    inauList.add(inausTithi);
                Inauspicious inausDagdhaTithi = rules.dagdhaTithi.evaluate(state);
                if (inausDagdhaTithi != null)
                    inauList.add(inausDagdhaTithi);
                Inauspicious inausMahaParva = rules.parvaTithi.evaluate(state);
                if (inausMahaParva != null)
                    inauList.add(inausMahaParva);
                Inauspicious inausGalagraha = rules.galagrahaTithi.evaluate(state);
                if (inausGalagraha != null)
                    inauList.add(inausGalagraha);
            }

            // Only the first two list entries are considered. Each takes the sandhya view if it is
            // not visible, else the warning view if that is not visible, else it is skipped. For
            // example, with neither view visible, the first entry fills the sandhya view and makes
            // it visible, so the second goes to the warning view.
            if (!inauList.isEmpty())
                for (int iter2=0; iter2 < inauList.size() && iter2 < 2; iter2++) {
                    Inauspicious inausEvent = inauList.get(iter2);
                    ImageView inauspiciousImageView = (ImageView) findViewById(R.id.festSandhyaImageId);
                    if (inauspiciousImageView.getVisibility() == View.VISIBLE) {
                        inauspiciousImageView = (ImageView) findViewById(R.id.festWarnImageId);
                        if (inauspiciousImageView.getVisibility() == View.VISIBLE)
                            continue;

                    }

                    // Eclipse keys also replace the sun or moon image with an eclipse image,
                    // overriding the image chosen above; those views keep the listeners they
                    // already have.
                    String key = inausEvent.getKey();
                    ImageView imageViewGrahan;
                    if ("inauspicious_surya_grahan".equals(key)) {
                        imageViewGrahan = (ImageView) findViewById(R.id.festSunImageId);
                        Glide.with(this)
                                .load(R.drawable.solar_eclipse)
                                .into(imageViewGrahan);
                    } else if ("inauspicious_chandra_grahan".equals(key)) {
                        imageViewGrahan = (ImageView) findViewById(R.id.festMoonImageId);
                        Glide.with(this)
                                .load(R.drawable.chandra_eclipse)
                                .into(imageViewGrahan);
                    }

                    Glide.with(this)
                            .load(R.drawable.inauspicious)
                            .into(inauspiciousImageView);
                    // Makes the slot visible, so the next iteration treats it as taken.
                    inauspiciousImageView.setVisibility(View.VISIBLE);

                    final String eventKey = inausEvent.getKey();
                    // The event key serves both as the page name for localizedUrl and as the
                    // lookup key for the display name used in the web search fallback.
                    final String eventName = FestivalEvents.getInstance().getEventName(eventKey);
                    inauspiciousImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                String eventUrl = org.aldedex.ekadasi.activity.RawResourceReader.localizedUrl(eventKey, eventName);
                                if (eventUrl.startsWith("asset://")) {
                                    Intent intent = new Intent(FestivalDetailsActivity.this, AssetWebActivity.class);
                                    intent.putExtra(serializableKey, eventUrl);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent (Intent.ACTION_VIEW);
                                    intent.setData(RawResourceReader.buildUri(url, eventName));
                                    startActivity(intent);
                                }
                            } catch (Exception ex) {
                                AldedexApplication.getInstance().getErrorReporter().logError(FestivalDetailsActivity.this, ex);
                            }
                        }
                    });
                }

            // show festival icon
            // ========================================================

            // add occasion image and click handler
            final IMyPlace mainPlace = place;
            final IGCalDay mainDay = day;
            ImageView imageView = (ImageView) findViewById(R.id.festMainImageId);
            // With no events, no icon is loaded and a tap on the main image opens the day details
            // page.
            if (allEvents == null || allEvents.size() <= 0) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            Intent intent = new Intent(FestivalDetailsActivity.this, GCalDetailsWebActivity.class);
                            intent.putExtra(gcalPlaceKey, (Serializable) mainPlace);
                            intent.putExtra(gcalDayKey, mainDay);

                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                FestivalEvents festivalEvents = FestivalEvents.getInstance();

                // getDayIconId may return null, in which case nothing is loaded into the main
                // image.
                Integer iconId = DayDisplay.getDayIconId(mainDay, festivalEvents,
                        displayOptions);
                if (iconId != null)
                    Glide.with(this)
                            .load(iconId)
                            .into(imageView);

                // findMainEvent selects one key from allEvents, and its description decides the
                // tap target. An empty description opens the festival info page for that key; any
                // other description opens the day details page.
                final String eventKey = festivalEvents.findMainEvent(allEvents);
                String eventName = festivalEvents.readDescription(eventKey, true,
                        config.getLocale());

                if (eventName == "") {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(FestivalDetailsActivity.this, FestivalInfoWebActivity.class);
                            intent.putExtra(festivalIdKey, eventKey);
                            startActivity(intent);
                        }
                    });
                } else {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            try {
                                Intent intent = new Intent(FestivalDetailsActivity.this, GCalDetailsWebActivity.class);
                                intent.putExtra(gcalPlaceKey, (Serializable) mainPlace);
                                intent.putExtra(gcalDayKey, mainDay);
                                startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }

            // add festival rows
            // ========================================================
            if (allEvents != null && allEvents.size() > 0) {
                for (int iter2=0; iter2 < allEvents.size(); iter2++) {
                    addDetailRow(context, allEvents.get(iter2), table, url, FestivalInfoWebActivity.class, null);
                }
            }

            // add calendar event rows
            // ========================================================
            ArrayList<IGCalEvent> events = (ArrayList<IGCalEvent>) intent.getSerializableExtra(gcalEventsKey);
            if (events != null && events.size() > 0)
                for (IGCalEvent event : events) {
                    IMyGCalEvent source = event.getSource();
                    addDetailRow(context, source.getName(), table, source.getText(), CelebrationActivity.class, source);
                }

            // add CaturmasyaFirst icon
            // ========================================================
            IGCalDay caturmDay = day;
            // caturmasyaIcon fills caturmInfo as a side effect. The picture is scaled to fit
            // within the screen size, and a tap searches for the collected text only when that
            // text is non-empty.
            List<ICaturmasya> caturmList = caturmDay.getCaturmasya();
            if (caturmList != null && !caturmList.isEmpty()) {
                StringBuilder caturmInfo = new StringBuilder();
                Integer caturmIconId = CaturmasyaUtils.caturmasyaIcon(caturmDay,
                        caturmInfo, displayOptions);
                if (caturmIconId != null) {
                    ImageView detailsImageView = (ImageView) findViewById(R.id.festDetailsImageId);
                    RequestOptions asBitmap = new RequestOptions()
                            .override(metrics.widthPixels, metrics.heightPixels)
                            .fitCenter();
                    Glide.with(this)
                            .load(caturmIconId)
                            .apply(asBitmap)
                            .into(detailsImageView);

                    if (caturmInfo.length() != 0) {
                        String caturmTitle = caturmInfo.toString();
                        detailsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String urlEncoded2 = URLEncoder.encode(caturmTitle, "UTF-8");
                                    intent.setData(Uri.parse(url + urlEncoded2));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }
            }

            // add random image and click handler
            // ========================================================
            IGCalDay hareKrishnaDay = day;
            // The random downloaded picture uses the same image view as the caturmasya picture and
            // is skipped when hasCaturmasyaFirst is true. If pickRandomImage returns null or an
            // unreadable file, nothing is shown.
            if (displayOptions.showDownloadedPictures && !CaturmasyaUtils.hasCaturmasyaFirst(hareKrishnaDay, displayOptions)) {
                File pictureFile = DayDisplay.pickRandomImage(config.getLocale());
                if (pictureFile != null && pictureFile.canRead()) {
                    ImageView detailsImageView = (ImageView) findViewById(R.id.festDetailsImageId);
                    RequestOptions asBitmap = new RequestOptions()
                            .override(metrics.widthPixels, metrics.heightPixels)
                            .fitCenter();
                    Glide.with(this)
                            .load(pictureFile)
                            .apply(asBitmap)
                            .into(detailsImageView);

                    // A tap searches for the text of the hare_krishna string resource.
                    final String hareKrishna = config.getString(R.string.hare_krishna);
                    detailsImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String urlEncoded2 = URLEncoder.encode(hareKrishna, "UTF-8");
                                intent.setData(Uri.parse(url + urlEncoded2));
                                startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }

            // Asks the table to lay out again after the rows were added.
            table.requestLayout();
        } catch (Exception ex) {
            // Any exception above is logged, and the screen stays as far as it had been filled.
            AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
        }
    }

}
