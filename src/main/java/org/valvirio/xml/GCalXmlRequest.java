/*
 * Holds the parameters of one calculation request read from XML. The constructor reads version and
 * name from the request element, and setAttributes then reads each arg element as a name and value
 * pair into a typed field. Fields with no matching arg keep their default of 0 or null. Equality
 * and hashing use startdate, dst, latitude, longitude and timezone only.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import org.valvirio.api.EGCalMonth;
import org.valvirio.api.IGCalObject;
import org.valvirio.api.IGCalRequest;
import org.xml.sax.Attributes;

//@formatter:off
@org.nustaq.serialization.annotations.Flat
@Keep
final class GCalXmlRequest
  implements IGCalObject, IGCalRequest {
  
  /** The class serialVersionUID. */
  private static final long serialVersionUID = 4022306534057362720L;

  /* private val */
  private final String version;
  private final String name;
  
  /* private */
  private String dst;
  /**
   * Holds year-MM-dd when the startdate value splits into three words; otherwise it holds the raw
   * value.
   */
  private String startdate;
  /**
   * Masa, paksa and tithi are parsed as plain bytes from their arg values.
   */
  private byte masa;
  private byte paksa;
  private byte tithi;
  
  private float longitude;
  private float timezone;
  private float latitude;
  
  /**
   * Parsed with Short.parseShort, which throws outside -32768 to 32767.
   */
  private short daycount;
  
  @Override
  public final String getName() {
    return this.name;
  }

  @Override
  public final String getDst() {
    return this.dst;
  }

  @Override
  public final float getLongitude() {
    return this.longitude;
  }

  @Override
  public final float getLatitude() {
    return this.latitude;
  }
  
  @Override
  public final short getDaycount() {
    return this.daycount;
  }
  
  @Override
  public final float getTimezone() {
    return this.timezone;
  }  
  
  @Override
  public final String getStartdate() {
    return this.startdate;
  }
  
  @Override
  public final String getVersion() {
    return this.version;
  }
  
  @Override
  public final byte getMasa() {
    return this.masa;
  }
  
  @Override
  public final byte getPaksa() {
    return this.paksa;
  }
  
  @Override
  public final byte getTithi() {
    return this.tithi;
  }
  
  /**
   * Only version and name come from the request element itself; everything else comes from arg
   * children.
   */
  GCalXmlRequest(final Attributes att) {
    this.version = att.getValue("version");
    this.name = att.getValue("name");
  }
  
  @Override
  public final boolean isItYou(final String name) {
	  return "request".equals(name);
  }
  
	/** Reads <code>&lt;arg name="..." val="..."/&gt;</code> elements. */
	@Override
	public final void setAttributes(final String qName, final Attributes att) {
		// Elements other than arg are ignored, and so are arg names that no branch matches.
		if ("arg".equals(qName)) {
			final String name = att.getValue("name");
			final String val = att.getValue("val");
			if ("longitude".equals(name)) {
				// Float.parseFloat throws on a null or non-numeric value.
				this.longitude = Float.parseFloat(val);
			} else if ("latitude".equals(name)) {
				this.latitude = Float.parseFloat(val);
			} else if ("timezone".equals(name)) {
				this.timezone = Float.parseFloat(val);
			} else if ("startdate".equals(name)) {
				// transform "day month year" into yyyy-MM-dd if possible
				final String[] dateArr = val.split(" ");
				if (dateArr != null && dateArr.length == 3) {
					final byte month = EGCalMonth.getId(dateArr[1]);
					this.startdate = String.format("%d-%02d-%02d",
							Integer.valueOf(dateArr[2]), month,
							Integer.valueOf(dateArr[0]));
				} else {
					this.startdate = val;
				}
			} else if ("daycount".equals(name)) {
				this.daycount = Short.parseShort(val);
			} else if ("dst".equals(name)) {
				// Kept as the raw string, unlike the numeric args.
				this.dst = val;
			} else if ("masa".equals(name)) {
				this.masa = Byte.parseByte(val);
			} else if ("paksa".equals(name)) {
				this.paksa = Byte.parseByte(val);
			} else if ("tithi".equals(name)) {
				this.tithi = Byte.parseByte(val);
			}
		}
	}
	
	@Override
	public final String toString() {
		return "GCalXmlRequest [startdate=" + startdate + ", version="
				+ version + ", name=" + name + ", dst=" + dst + ", longitude="
				+ longitude + ", latitude=" + latitude + ", daycount="
				+ daycount + ", timezone=" + timezone + ", masa=" + masa
				+ ", paksa=" + paksa + ", tithi=" + tithi + "]";
	}
	
	@Override
	public int hashCode() {
		// Covers the same fields as equals, so masa, paksa, tithi, daycount, name and version play
		// no part.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((startdate == null) ? 0 : startdate.hashCode());
		result = prime * result + ((dst == null) ? 0 : dst.hashCode());
		result = prime * result + Float.floatToIntBits(this.latitude);
		result = prime * result + Float.floatToIntBits(this.longitude);
		result = prime * result + Float.floatToIntBits(this.timezone);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GCalXmlRequest other = (GCalXmlRequest) obj;
		if (startdate == null) {
			if (other.startdate != null) {
				return false;
			}
		} else if (!startdate.equals(other.startdate)) {
			return false;
		}
		if (dst == null) {
			if (other.dst != null) {
				return false;
			}
		} else if (!dst.equals(other.dst)) {
			return false;
		}
		// floatToIntBits treats NaN as equal to NaN and keeps 0.0 apart from -0.0.
		if (Float.floatToIntBits(this.latitude) != Float
				.floatToIntBits(other.latitude)) {
			return false;
		}
		if (Float.floatToIntBits(this.longitude) != Float
				.floatToIntBits(other.longitude)) {
			return false;
		}
		return Float.floatToIntBits(this.timezone) == Float
				.floatToIntBits(other.timezone);
	}
	
}
//@formatter:on
