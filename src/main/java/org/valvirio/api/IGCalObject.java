/*
 * Contract for objects that take the attributes of start tags while the calendar XML is parsed,
 * plus the tag names, attribute names and text fragments that the parsers share.
 * IGCalEntity.getObject hands out IGCalObject instances, and setAttributes gives them the
 * attributes of a tag; isItYou tells whether a tag name belongs to the object.
 */
package org.valvirio.api;

import android.support.annotation.Keep;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Defines the names used in the calendar XML.
 */
@Keep
public interface IGCalObject extends Serializable {
    /**
     * Interface fields are implicitly public static final. BRC, WSC, FAST2 and the fasting phrases
     * hold spaces or brackets, so they are text fragments, not tag names.
     */
    String AFTER="after", ARG="arg", ARUNODAYA="arunodaya";
    char BRC='(';
    String CATURMASYA="caturmasya", CELEBRATION="celebration", CLASS="class", DATE="date", DAY="day",
        DAYCOUNT="daycount", DAYWEEK="dayweek", DAYWEEKID="dayweekid", DST="dst", ELAPSE="elapse",
        ENDDATE="enddate", ENDTIME="endtime", FAST="fast", FAST2="(Fast ", FASTING_FOR="Fasting for ",
        FESTIVAL="festival", FROM="from", GYEAR="gyear", ID="id", INDEX="index", KSAYA="ksaya",
        LATITUDE="latitude", LONGITUDE="longitude", MARK="mark", MASA="masa", MASANAME="masaname",
        MASASTART="masastart", MOON="moon", NAKSATRA="naksatra", NAME="name", NOON="noon",
        NOT_SUITABLE_FOR_FASTING="(not suitable for fasting)", OFFSET="offset", OMASA="omasa", OPAKSA="opaksa",
        OTITHI="otithi", PAKSA="paksa", PARANA="parana", RASI="rasi", REQUEST="request", RESULT="result",
        RISE="rise", RMASA="rmasa", RPAKSA="rpaksa", RTITHI="rtithi", SANKRANTI="sankranti", SD="sd", SET="set",
        STARTDATE="startdate", STARTTIME="starttime", SUITABLE_FOR_FASTING="(suitable for fasting)",
        SUNRISE="sunrise", SUNSET="sunset", SYSTEM="system", TIME="time", TIMEZONE="timezone", TITHI="tithi",
        TO="to", TYPE="type", VAL="val", VERSION="version", VRIDDHI="vriddhi", WSC=" (", YOGA="yoga", _1="-1";

    /**
     * Implementations in this package compare exactly; for example, AGCalXmlEntity answers true
     * only for "request".
     */
    boolean isItYou(String who);

    /**
     * All attributes and the value belonging to the attribute are handled here...
     *
     * @param qName to identify the object
     * @param attributes all attributes of the object.
     */
    void setAttributes(String qName, Attributes attributes);
}
