/*
 * Looks up a world city's timezone, first through the parent web lookup and then, if no ID
 * results, through a raw resource. Each line of that resource has the form "tzid,timeZoneID". The
 * first line whose prefix matches the city's tzid plus a comma supplies the ID, and the raw offset
 * is taken from java.util.TimeZone. The daylight offset is only ever set by the web lookup.
 */
package org.aldedex.api.geo;

import android.support.annotation.Keep;

import java.io.InputStream;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.aldedex.api.db.WorldCityInfo;
import org.aldedex.app.AldedexApplication;

/** Wrapper of info about the timezone of specific WorldCities. */
@Keep
public final class MyWorldCityTz extends MyTimeZone {
  private static final long serialVersionUID = 6729311989230375353L;

  private final WorldCityInfo cityInfo;

  public MyWorldCityTz(final WorldCityInfo cityInfo) {
    super(new MyLocation(cityInfo.getLat(), cityInfo.getLng()));
    this.cityInfo = cityInfo;
  }

  @Override
  public final void updateLocationTimeZone(final int resourcesSourceId) {
    super.updateLocationTimeZone(resourcesSourceId);
    // A non-empty ID from the web lookup, or from an earlier call, skips the file.
    if (!StringUtils.isEmpty(this.timeZoneID)) return;
    InputStream cityTzFile = null;
    try {
      cityTzFile = AldedexApplication.getInstance().getAppResources()
                                       .openRawResource(resourcesSourceId);
      final List<String> cityTzLines = IOUtils.readLines(cityTzFile, "UTF-8");
      // The trailing comma stops tzid "12" from matching a line starting "123,".
      final String cityNoTz = this.cityInfo.getTzid() + ",";
      cityTzFile.close();
      for (final String line : cityTzLines) {
        if (!line.startsWith(cityNoTz)) continue;
        final String[] cityNoTzSplit = line.split(",", 2);
        if (cityNoTzSplit.length < 2) return;
        // Only the first matching line is used, and the text after its first comma becomes the ID.
        this.timeZoneID = cityNoTzSplit[1];
        break;
      }
      if (StringUtils.isEmpty(this.timeZoneID)) return;
      final TimeZone tz = TimeZone.getTimeZone(this.timeZoneID);
      // TimeZone gives milliseconds, so dividing by 1e3 matches the seconds used by the web
      // lookup. An unknown ID yields GMT, so the offset is 0.
      this.rawOffset = (int) (tz.getRawOffset() / 1e3);
    }
    catch (final Exception ex) {
      AldedexApplication.getInstance().getErrorReporter().logError(this, ex);
    }
    finally {
      IOUtils.closeQuietly(cityTzFile);
    }
  }
}
