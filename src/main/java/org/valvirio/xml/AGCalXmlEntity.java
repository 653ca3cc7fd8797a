/*
 * Base for the entities parsed from calendar XML. It creates a request object on the first request
 * tag and routes that tag to it, and it returns itself for any other tag. setAttributes forwards
 * to the request once one exists. Equality and hashCode depend on the request alone. endObject
 * does nothing here, and subclasses may override it for work after parsing.
 */
package org.valvirio.xml;

import android.support.annotation.Keep;

import org.valvirio.api.IGCalEntity;
import org.valvirio.api.IGCalObject;
import org.valvirio.api.IGCalRequest;
import org.xml.sax.Attributes;

@org.nustaq.serialization.annotations.Flat
@Keep
abstract class AGCalXmlEntity implements IGCalEntity, IGCalObject {
	private static final long serialVersionUID=-338043314416694047L;
	/**
	 * Package-visible so that subclasses assign it directly. It stays null until a request tag
	 * arrives.
	 */
	@org.nustaq.serialization.annotations.Flat GCalXmlRequest request;
	@Override
	public void endObject() {
	}
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj==null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		final AGCalXmlEntity other = (AGCalXmlEntity)obj;
		if (this.request == null) {
			if (other.request != null)
				return false;
		} else if (!this.request.equals(other.request))
			return false;
		return true;
	}
	@Override
	public IGCalObject getObject(final String qName, final Attributes attributes) {
		if (REQUEST.equalsIgnoreCase(qName)) {
			// The first request tag wins; later ones return the existing object and do not read
			// their attributes.
			if (this.request == null)
				this.request = new GCalXmlRequest(attributes);
			return this.request;
		}
		return this;
	}
	public IGCalRequest getRequest() {
		return this.request;
	}
	@Override
	public int hashCode() {
		int result = 1;
		result = (31 * result) + ((this.request == null) ? 0 : this.request.hashCode());
		return result;
	}
	@Override
	public boolean isItYou(final String who) {
		return REQUEST.equals(who);
	}
	@Override
	public void setAttributes(final String qName, final Attributes attributes) {
		// Attributes that arrive before any request exists are dropped.
		if (this.request != null)
			this.request.setAttributes(qName, attributes);
	}
	@Override
	public String toString() {
		return "AGCalXmlEntity [request=" + this.request + "]";
	}
}
