package org.aldedex.ekadasi;

import org.aldedex.api.Permissions;

/** List of keys for passing data with intents. */
public interface IntentKeys extends Permissions
{
	/**
	 * Evaluated once when the interface is initialized. Every key and URI below is built from it.
	 */
	String packageName = IntentKeys.class.getPackage().getName();

	String resourceUriBase = "android.resource://" + packageName + "/";
	String rawResourceBase = resourceUriBase + "raw/";

	/** Keys for extras in the intent. */
	String gcalDayKey = packageName + ".GCalDay";
	/**
	 * Each key is the package name plus a suffix, for example "org.aldedex.ekadasi.GCalMonth".
	 * Sender and reader must use the same constant.
	 */
	String gcalMonthKey = packageName + ".GCalMonth";
	String gcalPlaceKey = packageName + ".GCalPlace";
	String gcalEventsKey = packageName + ".GCalEvents";
	String gcelEventKey = packageName + ".GCelEvent";
   String gcalRsDaysKey = packageName + ".GCalRsDays";
	String widgetIdKey = packageName + ".WidgetId";
	String ekadasiKey = packageName + ".Ekadasi";
	String fastingKey = packageName + ".Fasting";
	String festivalIdKey = packageName + ".FestivalId";
	String serializableKey = packageName + ".Serializable";
	String gcalPlaceNameKey = packageName + ".GCalPlaceName";
	String gcalDayDetailsKey = packageName + ".GCalDayDetails";
	String timeToFireKey = packageName + ".TimeToFire";
	String widgetActKey = packageName + ".WidgetAct";
   String gcalDayWeekKey = packageName + ".GCalDayWeek";
   String vedicTimeUrlForDayKey = packageName + ".VedicTimeUrlForDay";

   String suryaRashiKey = packageName + ".SuryaRashi";
   String janmaRashiKey = packageName + ".JanmaRashi";
   String krishnaKey = packageName + ".Krishna";
   String tithiKey = packageName + ".Tithi";
   String classKey = packageName + ".Class";
   /** The [year, month, day] of the day an alarm is scheduled for. */
   String alarmDateKey = packageName + ".AlarmDate";
}
