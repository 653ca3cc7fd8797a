/*
 * Holds a location and its timezone: the ID, raw and daylight offsets, and the instant they apply
 * to. updateLocationTimeZone fills these fields from the JSON reply of a time zone web service for
 * that location and instant. Until it succeeds, the ID is null and both offsets are 0. Any failure
 * is logged rather than thrown, so fields keep their earlier values, or are only partly updated if
 * the reply lacks a later key. Subclasses read and write the protected fields directly.
 */
package org.aldedex.api.geo;

import android.location.Location;
import android.support.annotation.Keep;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.aldedex.api.IMyLocation;
import org.aldedex.api.IMyTimeZone;
import org.aldedex.api.util.NetworkUtils;
import org.aldedex.app.AldedexApplication;
import org.json.JSONObject;

/** Wrapper of info about a latitude/longitude's timezone. */
@Keep
public class MyTimeZone implements IMyTimeZone {
  private static final long serialVersionUID = -1526994572186186151L;

  /**
   * In seconds, as the web service reports them and as MyWorldCityTz also stores rawOffset.
   */
  protected int dstOffset;
  protected int rawOffset;
  /**
   * Instant whose offsets are looked up; the first update sets it to the current time if it is
   * null.
   */
  protected Date timeZoneDate;
  protected String timeZoneID;
  /**
   * May be null when built through MyAddressTz.
   */
  private final IMyLocation myLocation;

  public MyTimeZone(final Location location) {
    this(new MyLocation(location.getLatitude(), location.getLongitude()));
  }

  protected MyTimeZone(final IMyLocation myLocation) {
    this.myLocation = myLocation;
  }

  @Override
  public int getDstOffset() { return this.dstOffset; }

  @Override
  public IMyLocation getMyLocation() { return this.myLocation; }

  @Override
  public int getRawOffset() { return this.rawOffset; }

  @Override
  public Date getTimeZoneDate() { return this.timeZoneDate; }

  @Override
  public String getTimeZoneID() { return this.timeZoneID; }

  @Override
  public void setTimeZoneDate(final Date timeZoneDate) { this.timeZoneDate = timeZoneDate; }

  @Override
  public String toString() {
    return "MyLocationTz [myLocation=" + this.myLocation + ", timeZoneDate=" + this.timeZoneDate + ", timeZoneID=" + this.timeZoneID
           + ", dstOffset=" + this.dstOffset + ", rawOffset=" + this.rawOffset + "]";
  }

  @Override
  public void updateLocationTimeZone(final int resourcesSourceId) {
    // Offline, it returns at once and every field is left unchanged.
    if (!NetworkUtils.isOnline()) return;

    InputStream in = null;
    try {
      if (this.timeZoneDate == null) this.timeZoneDate = new Date();

      // Milliseconds to whole seconds, e.g. 1234567890123 becomes 1234567890.
      final long timeStamp = (long) (this.timeZoneDate.getTime() / 1e3);
      // The timestamp is passed as a String so MessageFormat does not add grouping separators such
      // as "1,234,567,890".
      final String url = MessageFormat.format("https://maps.googleapis.com/maps/api/timezone/json?location={0},{1}&timestamp={2}&key={3}",
                                              this.myLocation.shortenLatitude(), this.myLocation.shortenLongitude(), String.valueOf(timeStamp),
                                              AldedexApplication.getInstance().getAppDirectories().getGoogleKey());
      final URL reqUrl = new URL(url);
      final URLConnection connection = reqUrl.openConnection();
      connection.setConnectTimeout(6000); // 6 seconds
      connection.setReadTimeout(10000); // 10 seconds max of reading
      in = connection.getInputStream();
      final String data = IOUtils.toString(in, "UTF-8");
      // Closing here and again in finally does no harm, since closeQuietly ignores errors from the
      // second close.
      IOUtils.closeQuietly(in);
      final JSONObject jsonObj = new JSONObject(data);
      // Each get call throws JSONException when its key is missing. Because the keys are read in
      // this order, a reply without the offsets still replaces timeZoneID.
      this.timeZoneID = jsonObj.getString("timeZoneId");
      this.dstOffset = jsonObj.getInt("dstOffset");
      this.rawOffset = jsonObj.getInt("rawOffset");
    }
    catch (final Exception ex) {
      // Connection timeouts, HTTP errors and JSON errors all end here, and the caller gets no
      // signal.
      AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
    }
    finally {
      IOUtils.closeQuietly(in);
    }
  }
}
