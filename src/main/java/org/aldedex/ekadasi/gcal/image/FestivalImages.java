/*
 * Static helpers fill ImageViews with day details: rasi, naksatra, weekday, tithi and lagna. Each
 * one hides the view when its input is missing, otherwise loads an icon through Glide or renders
 * one with IconBuilder, attaches a click listener and makes the view visible. Overloads without a
 * view argument look up a fixed view id in the activity and delegate to the view-taking variant.
 * The shared LocaleResources supplies colors and the render locale.
 */
package org.aldedex.ekadasi.gcal.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.apache.commons.lang3.StringUtils;
import org.valvirio.GCalDayUtils;
import org.valvirio.almanac.Nakshatra;
import org.valvirio.api.IGCalDay;
import org.valvirio.api.IGCalSunrise;
import org.aldedex.api.icon.IconBuilder;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.astro.DayDisplay;
import org.aldedex.ekadasi.astro.Naksatra;
import org.aldedex.ekadasi.astro.Rasi;
import org.aldedex.ekadasi.astro.RasiMapper;
import org.aldedex.ekadasi.details.GCalLagnasWebActivity;
import org.aldedex.ekadasi.listeners.NakshatraListeners;
import org.aldedex.ekadasi.listeners.RashiListeners;
import org.aldedex.ekadasi.listeners.TithiListeners;
import org.aldedex.ekadasi.listeners.VaarListeners;
import org.aldedex.ekadasi.myevent.IMyEvent;
import org.aldedex.ekadasi.place.IMyPlace;

public final class FestivalImages implements IntentKeys {
	
	/**
	 * Resolved once when the class loads, so the application instance must exist before any helper
	 * here is first used.
	 */
	protected static final LocaleResources colors = AldedexApplication.getInstance().getLocaleResources();

	public static void setNaksatraImage(Activity activity, String naksatraName) {
		setNaksatraImageView(activity, naksatraName, (ImageView) activity.findViewById(R.id.festNaksatraImageId));
	}
	
	public static void setRasiImageByKind(Activity activity, String data, int kind, final boolean showToast, int viewId) {
		setRasiImageByKindIn(activity, data, kind, showToast, (ImageView) activity.findViewById(viewId));
	}
	
	public static void setRasiImageByKindIn(Activity activity, String data, int kind, final boolean showToast, ImageView view) {
		if (data == null || data.length() == 0) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		int iconId = 0;
		// The kind picks the icon set: 0 uses bwSymbolId, 1 symbolId, 2 signId and 3
		// zodiacDrawableId. Any other kind leaves the id at 0.
		switch(kind) {
		case 0:
			iconId = Rasi.bwSymbolId(data);
			break;
		case 1:
			iconId = Rasi.symbolId(data);
			break;
		case 2:
			iconId = Rasi.signId(data);
			break;
		case 3:
			iconId = Rasi.zodiacDrawableId(data);
			break;
		}
		// A zero id, whether from an unknown kind or from a lookup that returned 0, hides the view
		// instead of loading nothing.
		if (iconId == 0) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		
		Glide.with(activity)
			.load(Integer.valueOf(iconId))
			.into(view);
		
		android.view.View.OnClickListener listener = RashiListeners.createRashiListener(activity, data, showToast);
		view.setOnClickListener(listener);
		
		if(view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}
	
	public static void setNaksatraImageView(Activity activity, String constellationName, ImageView view) {
		if (constellationName == null || constellationName.length() == 0) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		
		// The name picks the color sector, and the icon text is the naksatra number turned into a
		// string.
		int sector = Naksatra.colorId(constellationName);
		Drawable drawable = IconBuilder.getInstance()
			.withDefaults().setSize(2).forType().toIcon()
			.render(Nakshatra.getNakshatraNumber(constellationName)+"",
					sector, colors.getLocale());
		view.setImageDrawable(drawable);
		OnClickListener listener = NakshatraListeners.createNakshatraListener(activity, constellationName);
		view.setOnClickListener(listener);
		
		if(view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}
	
	public static void setWeekDayImage(Activity activity, IGCalDay day) {
		
		setWeekDayImageIn(activity, day, (ImageView) activity.findViewById(R.id.festWeekDayImageId));
	}

	public static void setWeekDayImageIn(Activity activity, IGCalDay day, ImageView view) {
		// Unlike the other setters, a null day returns without hiding the view, so it keeps
		// whatever it showed before.
		if (day == null)
			return;
		// The weekday id becomes an abbreviation, which then picks both the color sector and the
		// short label that is drawn.
		String dayBrief = GCalDayUtils.dayOfWeekAbbrev(day.getDayWeekId());
		int sector = DayDisplay.getWeekdayColor(dayBrief);
		String dayBriefUpper = DayDisplay.getShortWeekdayName(dayBrief);
		
		Drawable drawable = IconBuilder.getInstance()
				.withDefaults().color(android.graphics.Color.BLACK).setSize(2).forType().toIcon()
				.render(dayBriefUpper,
						sector, colors.getLocale());
		view.setImageDrawable(drawable);
		
		android.view.View.OnClickListener listener = VaarListeners.createDayListener(activity, day, true);
		view.setOnClickListener(listener);
		
		if(view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}

	/** Tithi icon: number shifted by paksa, colored by the naksatra of the day. */
	public static void setTithiImage(Activity activity, IGCalDay day, final String naksatrName, ImageView view) {
		
		if (day == null) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		
		byte icon;
		IGCalSunrise sunrise = day.getSunrise();
		String name = sunrise.getTithiName();
		int tithiIndex = sunrise.getTithiIndex();
		int color;
		Boolean isKrishnaPaksa;
		// The drawn number is shifted by paksa. With Krishna paksa, index 3 gives 18; otherwise,
		// index 20 gives 5. Krishna paksa gets a LightSteelBlue color and the other paksa white.
		if (sunrise.isPaksaKrsna()) {
			color = colors.getColor(R.color.LightSteelBlue);
			isKrishnaPaksa = Boolean.valueOf(true);
			icon =(byte) (15 + tithiIndex);
		} else {
			icon = (byte)(tithiIndex - 15);
			isKrishnaPaksa = Boolean.valueOf(false);
			color = colors.getColor(R.color.white);
		}
		
		String ntn = naksatrName;
		// Depending on StringUtils.isEmpty(naksatrName), the sunrise naksatra is used instead.
		// setTithiImageOnly always passes null here.
		if(StringUtils.isEmpty(naksatrName))
			ntn = day.getSunrise().getNaksatraName();
		
		int naksatColor = Naksatra.colorId(ntn);
		
		// The naksatra color goes to the builder, and the paksa color is passed to render as the
		// sector argument.
		Drawable drawable = IconBuilder.getInstance().withDefaults().color(naksatColor).setSize(2).forType().toIcon().render(String.valueOf(icon), color, colors.getLocale());
				
		view.setImageDrawable(drawable);

		// The listener gets the tithi name and the paksa flag, not the shifted icon number.
		OnClickListener listener = TithiListeners.createTithiListener(activity, name, isKrishnaPaksa);
		view.setOnClickListener(listener);
		
		if(view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}


	/** Lagna (ascendant) image of an event; opens the lagnas page on click. */
	public static void setLagnaEventImage(final Activity activity, final IMyEvent event,  final IGCalDay day, byte lagna, ImageView view) {
		// A lagna of 0 or a missing view ends the method early; the view, if there is one, is
		// hidden.
		if (lagna == 0 || view == null) {
			if (view != null)
				view.setVisibility(View.INVISIBLE);
			return;
		}
		// A click opens the lagnas page with the event's place, the event and the day as extras.
		// Any exception while starting it is caught, so the click then has no effect.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(activity, GCalLagnasWebActivity.class);
					intent.putExtra(gcalPlaceKey, event.getPlace());
					intent.putExtra(gcelEventKey, event);					
					intent.putExtra(gcalDayKey, day);
					activity.startActivity(intent);
				}
				catch(Exception e) {

				}
			}

		};
		view.setOnClickListener(listener);
		// RasiMapper turns the lagna byte into a drawable resource, which Glide loads into the
		// view.
		int drawable = RasiMapper.rasiDrawable(lagna);
		Glide.with(activity)
		.load(drawable)
			.into(view);
		if(view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}

	/**
	 * Same flow as setLagnaEventImage, but the view comes from a fixed id and the intent carries
	 * the place and day without an event.
	 */
	public static void setLagnaImage(final Activity activity, final IMyPlace place,  final IGCalDay day, byte lagna) {
		
		ImageView view = (ImageView) activity.findViewById(R.id.festLagnaImageId);
		if (lagna == 0 || view == null) {
			if (view != null)
				view.setVisibility(View.INVISIBLE);
			return;
		}
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(activity, GCalLagnasWebActivity.class);
					intent.putExtra(gcalPlaceKey, place);
					intent.putExtra(gcalDayKey, day);
					activity.startActivity(intent);
				}
				catch(Exception e) {

				}
			}

		};
		view.setOnClickListener(listener);
		int drawable = RasiMapper.rasiDrawable(lagna);
		Glide.with(activity)
		.load(drawable)
			.into(view);
		if(view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}



	public static void setTithiImageOnly(Activity activity, IGCalDay day) {
		// Targets the fixed tithi view, so the color always comes from the sunrise naksatra.
		setTithiImage(activity, day, null, (ImageView) activity.findViewById(R.id.festTithiImageId));		
	}
	

}
