/*
 * Lets the user enter a personal event (name, description, date, time, color and place) and save
 * it. Each text field except the description reports edits to the shared EventFormWatcher, and the
 * save path reads its parsed values. Pressing save runs SaveEventTask, which builds a
 * MyEventEntity in the background. The task fills in masa, tithi and paksa from the first calendar
 * day at the entered place, then checks that a celebration can be computed at the primary place.
 * Only then does it store the event and clear the month calendar caches. On success the
 * celebration details screen opens and this editor finishes; on failure a dialog shows the entered
 * date.
 */
package org.aldedex.ekadasi.myevent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.valvirio.GCalManager;
import org.valvirio.almanac.MasaNumbers;
import org.valvirio.almanac.Tithi;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.valvirio.api.IGCalendar;
import org.valvirio.api.IGCelebration;
import org.aldedex.api.icon.IconBuilder;
import org.aldedex.api.jyo.EPaksa;
import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.details.CelebrationActivity;
import org.aldedex.ekadasi.gcal.image.MonthCalendar;
import org.aldedex.ekadasi.place.BaseActivity;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyLocationService;
import org.aldedex.ekadasi.place.PlaceFormHelper;
import org.aldedex.ekadasi.place.PlaceSearchTask;
import org.aldedex.ekadasi.place.PlaceStore;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

/**
 * Event editor view.
 *
 * @see EventFormWatcher
 */
public final class MyEventActivity extends BaseActivity {

	/** GUI components */
	EditText nameField, locationNameField, latitudeField, longitudeField, descField, dateField, timeField;
	Spinner timezoneSpinner;
	Button saveButton, findButton;
	/**
	 * Shows the current color as a rendered drawable; a click opens the color picker dialog.
	 */
	ImageView colorView;

	/** Selected event color */
	int color;
	/** Watches the form fields */
	public final EventFormWatcher form = new EventFormWatcher(this);

	/**
	 * @param color target
	 * @return newly build icon for the target used as event background color
	 */
	final Drawable makeColorDrawable(int color) {
		// A new drawable is built on each call. Only the color differs; the black ink and the
		// localized title stay the same.
		final String wheel = getResources().getString(R.string.evtTitleEventColor);
		return IconBuilder.getInstance().withDefaults().color(Color.BLACK).build().shape().render(wheel, color, 10, config.getLocale());
	}

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_event);
		// All lookups and listeners share one try block, so an exception part-way is logged and
		// leaves the remaining widgets unwired.
		try {
			this.locationService = new MyLocationService(this);
			// fields
			this.nameField = (EditText) findViewById(R.id.idEvtName);
			// Name, date, time, location, latitude and longitude all feed the same watcher; the
			// description does not, and buildEvent reads it straight from its field at save time.
			this.nameField.addTextChangedListener(this.form);

			this.descField = (EditText) findViewById(R.id.idEvtDesc);

			this.dateField = (EditText) this.findViewById(R.id.idEvtDate);
			this.dateField.addTextChangedListener(this.form);
			this.timeField = (EditText) this.findViewById(R.id.idEvtTime);
			this.timeField.addTextChangedListener(this.form);

			this.colorView = (ImageView) this.findViewById(R.id.idEvtColor);
			// Khaki is the starting color until the user confirms another in the picker.
			this.color = AldedexApplication.getInstance().getLocaleResources().getColor(R.color.Khaki);
			Drawable icon = makeColorDrawable(this.color);
			this.colorView.setImageDrawable(icon);
			this.colorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(@Nullable final View v) {
					final View dialogPrompt = LayoutInflater.from(MyEventActivity.this).inflate(R.layout.event_bg_color, null);
					final ColorPicker picker = (ColorPicker) dialogPrompt.findViewById(R.id.event_bg_color_picker);
					picker.addOpacityBar((OpacityBar) dialogPrompt.findViewById(R.id.event_bg_color_opacitybar));
					picker.addSVBar((SVBar) dialogPrompt.findViewById(R.id.event_bg_color_svbar));
					// Old and new centre colors both start at the current choice, so the picker
					// opens showing the present color for comparison.
					picker.setOldCenterColor(MyEventActivity.this.color);
					picker.setColor(MyEventActivity.this.color);

					final AlertDialog.Builder builder = new AlertDialog.Builder(MyEventActivity.this);
					builder.setTitle(R.string.event_appearance_bg_color_title);
					builder.setView(dialogPrompt);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(@Nullable final DialogInterface dialog, final int which) {
							// Only OK commits a choice, updating the field and rebuilding the
							// drawable; dismissing the dialog any other way keeps the previous
							// color.
							color = picker.getColor();
							Drawable d = makeColorDrawable(picker.getColor());
							MyEventActivity.this.colorView.setImageDrawable(d);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			////////////////////////////////////////////////////////////////////////////////

			this.locationNameField = (EditText) findViewById(R.id.idLocName);
			this.locationNameField.addTextChangedListener(this.form);

			this.latitudeField = (EditText) this.findViewById(R.id.idLocLatitude);
			this.latitudeField.addTextChangedListener(this.form);

			this.longitudeField = (EditText) this.findViewById(R.id.idLocLongitude);
			this.longitudeField.addTextChangedListener(this.form);
			// buttons
			this.findButton = (Button) findViewById(R.id.idLocButtonFind);
			this.timezoneSpinner = (Spinner) findViewById(R.id.idLocSpinnerTz);

			findButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(@Nullable final View newView) {
					new PlaceSearchTask(MyEventActivity.this).execute();
				}
			});
			this.saveButton = (Button) findViewById(R.id.idEvtButtonSave);
			// Save starts disabled; nothing here enables it.
			this.saveButton.setEnabled(false);
			this.saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(@Nullable final View newView) {
					// A fresh task is made per click because an AsyncTask instance can run only
					// once.
					new SaveEventTask(newView).execute();
				}
			});
			PlaceFormHelper.populateTimeZoneSpinner(this);
			PlaceFormHelper.clearDstCheckBox(this);
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(this, e);
		}
	}

	/**
	 * Saves event in background thread.
	 *
	 */
	private final class SaveEventTask extends AsyncTask<Void, Void, IMyEvent> {

		/** Displays the progress of the event calculation */
		ProgressDialog progress;

		/**
		 * Constructor.
		 *
		 * @param newView view to work with
		 */
		SaveEventTask(@NonNull final View newView) {
			// The dialog is built here from the clicked view's context and shown in onPreExecute,
			// before buildEvent starts.
			this.progress = new ProgressDialog(newView.getContext());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected final IMyEvent doInBackground(@Nullable final Void[] params) {
			return buildEvent();
		}

		/** {@inheritDoc} */
		@Override
		protected final void onPostExecute(@Nullable final IMyEvent result) {
			// The main list is refreshed only after a successful save, and only if its static
			// adapter exists.
			if (result != null) {
				if (null != MainActivity.listAdapter) {
					MainActivity.listAdapter.refresh();
				}
			}
			if (this.progress.isShowing()) {
				this.progress.dismiss();
			}
			this.progress = null;
			if (null == result) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(MyEventActivity.this);
				// The date is padded to a fixed pattern; for example 2024, 3, 7 gives
				// "2024-03-07". A year below 1000 is space-padded to width four.
				builder.setMessage(MyEventActivity.this.getString(R.string.event_failed_calculation) + " "
						+ String.format(Locale.US, "%4d-%02d-%02d", form.year, form.month, form.day));
				builder.setTitle(form.locationName);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.create().show();
			} else {
				// The saved event is passed as a serializable extra. Calling finish removes the
				// editor, so going back skips it.
				Intent intent = new Intent(MyEventActivity.this, CelebrationActivity.class);
				intent.putExtra(IntentKeys.serializableKey, result);
				startActivity(intent);
				finish();
			}
		}

		/** {@inheritDoc} */
		@Override
		protected final void onPreExecute() {
			this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progress.setMessage(getString(R.string.event_wait_init_calculation));
			this.progress.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss the spinner while the calculation runs.
			this.progress.setCancelable(false);
			this.progress.show();
		}

		/**
		 * Builds the event from the form, calculates it and stores it.
		 *
		 * @return the stored event or {@code null} if the calculation failed
		 */
		private IMyEvent buildEvent() {
			final MyEventActivity activity = MyEventActivity.this;
			try {
				PlaceStore placeStore = PlaceStore.getInstance();
				// The event's own place comes from the form's name and coordinate texts, with the
				// time zone applied from the form.
				IMyPlace place = PlaceStore.createPlace(activity.form.locationName, activity.form.latitudeText, activity.form.longitudeText);
				PlaceFormHelper.applyTimeZoneToPlace(activity, place, false);

				// The order is year, month, day, hour, minute; the entity hashes these same fields
				// into its code.
				final int[] date = new int[] { activity.form.year, activity.form.month, activity.form.day, activity.form.hour, activity.form.minute };
				MyEventEntity event = new MyEventEntity(activity.form.eventName, place, date, activity.descField.getText().toString().trim());
				// resolve masa, tithi and paksa from the first calendar day
				IGCalendar single = GCalManager.fetchCalendar(event.getPlace(), event.getDate()[0], event.getDate()[1], event.getDate()[2]);
				if (null != single) {
					Iterator<IGCalDay> days = single.getDays().iterator();
					if (days.hasNext()) {
						IGCalDay day = days.next();
						// Masa comes from the day's masa name. Tithi is counted within the paksa
						// at sunrise, and paksa depends on whether sunrise falls in the krsna
						// half. The color is set only in this branch too.
						byte masaNumber = MasaNumbers.getMasaNumber(day.getMasaName());
						event.setMasa(masaNumber);
						IGCalSunrise sunrise = day.getSunrise();
						final byte tithi = Tithi.getTithiInPaksa(sunrise);
						event.setTithi(tithi);
						boolean isKrsna = sunrise.isPaksaKrsna();
						final byte paksa = EPaksa.getPaksaId(isKrsna);
						event.setPaksa(paksa);
						event.setColor(activity.color);
					}
				}
				// check the event data
				final boolean noCheckRules = event.getMasa() == -1 && event.getTithi() == -1;
				if (noCheckRules) {
					return null;
				}

				MonthCalendar mc = MonthCalendar.getInstance();

				final IMyPlace mainPlace = placeStore.getPrimaryPlace();
				// anyYear is the current year at the primary place, raised to the event's year if
				// that is later. For example, now 2024 with event year 2026 gives 2026, while
				// event year 2010 gives 2024.
				Calendar cal = mainPlace.getCalendarNow(0);
				int anyYear = cal.get(Calendar.YEAR);
				if (date[0] > anyYear) {
					anyYear = date[0];
				}
				GCalManager cm = GCalManager.getInstance();
				// The celebration is computed for the primary place in anyYear, not at the event's
				// own place; a null result rejects the event without storing it.
				IGCelebration gcal = cm.getCelebration(mainPlace, event, anyYear, true, true, false, false, -1);
				if (null == gcal) { // something went wrong
					return null;
				}
				// The event is stored only after a celebration was found. The month calendar
				// caches are cleared afterwards so that calendar views pick up the new event.
				MyEventStore.getInstance().addEvent(event);
				mc.clearCaches();
				return event;
			} catch (Exception e) {
				// Any exception is logged and returned as null, which onPostExecute shows as the
				// failure dialog.
				AldedexApplication.getInstance().getErrorReporter().logError(this, e);
				return null;
			}
		}
	}
}
