/*
 * Maps a nakshatra name to a display colour, a drawable id, a title string id, a raw-resource base
 * name and description text. Every lookup is a switch over the same 27 case-sensitive spellings,
 * such as "Purva-phalguni", and each has its own fallback for any other name: Color.LTGRAY, 0,
 * R.string.notAvailable or an empty string. loadDescription first looks for a per-language text
 * file under the app's "Naksatras" directory and, when there is none, reads the bundled raw
 * resource through readRawText. Only colorId reads the shared colors field, which the static block
 * fills when the class is first used.
 */
package org.aldedex.ekadasi.astro;

import java.io.File;
import java.util.Locale;

import android.graphics.Color;

import org.apache.commons.io.FileUtils;
import org.valvirio.almanac.Nakshatra;
import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;

/**
 * Holder of static lookups only; the private constructor below keeps it from being instantiated.
 */
public final class Naksatra implements IntentKeys {
   
    /**
     * Assigned once in the static block at the end, so the first use of this class needs
     * AldedexApplication.getInstance() to be ready already.
     */
    final static LocaleResources colors;

    private Naksatra() {
    }

    /**
     * Names are grouped so that several share one colour, resolved through colors on each call.
     * For example, "Bharani" and "Magha" both return win8_brown. Because Java switches on a String
     * by calling its hashCode, a null name throws NullPointerException rather than reaching the
     * default.
     */
    public static int  colorId(final String nakshatra) {
        int  result;
        switch (nakshatra) {
            case "Asvini":
            case "Pusyami":
            case "Hasta":
                result = colors.getColor(R.color.win8_blue);
                break;
            case "Bharani":
            case "Magha":
            case "Purva-phalguni":
            case "Purva-asadha":
            case "Purva-bhadra":
                result = colors.getColor(R.color.win8_brown);
                break;
            case "Krittika":
            case "Visakha":
                result = colors.getColor(R.color.win8_magenta);
                break;
            case "Rohini":
            case "Uttara-phalguni":
            case "Uttara-asadha":
            case "Uttara-bhadra":
                result = colors.getColor(R.color.RoyalBlue);
                break;
            case "Mrigasira":
            case "Citra":
            case "Anuradha":
            case "Revati":
                result = colors.getColor(R.color.win8_green);
                break;
            case "Ardra":
            case "Aslesa":
            case "Jyestha":
            case "Mula":
                result = colors.getColor(R.color.win8_red);
                break;
            case "Punarvasu":
            case "Swati":
            case "Sravana":
            case "Dhanista":
            case "Satabhisa":
                result = colors.getColor(R.color.win8_orange);
                break;
            // Unknown names, including case variants such as "asvini", get a fixed platform colour
            // that is not resolved through colors.
            default:
                result = Color.LTGRAY;
        }
        return result;
    }

    /**
     * Gives exactly one drawable per name and 0 for any other name. Since 0 is never a valid
     * Android resource id, callers must test the result before using it as an image.
     */
    public static int drawableId(String nakshatra) {
        int result;
        switch (nakshatra) {
            case "Asvini":
                result = R.drawable.ashwini;
                break;
            case "Bharani":
                result = R.drawable.bharani;
                break;
            case "Krittika":
                result = R.drawable.krittika;
                break;
            case "Rohini":
                result = R.drawable.rohini;
                break;
            case "Mrigasira":
                result = R.drawable.mrigashira;
                break;
            case "Ardra":
                result = R.drawable.ardra;
                break;
            case "Punarvasu":
                result = R.drawable.punarvasu;
                break;
            case "Pusyami":
                result = R.drawable.pushya;
                break;
            case "Aslesa":
                result = R.drawable.ashlesha;
                break;
            case "Magha":
                result = R.drawable.magha;
                break;
            case "Purva-phalguni":
                result = R.drawable.purva_phalguni;
                break;
            case "Uttara-phalguni":
                result = R.drawable.uttara_phalguni;
                break;
            case "Hasta":
                result = R.drawable.hasta;
                break;
            case "Citra":
                result = R.drawable.chitra;
                break;
            case "Swati":
                result = R.drawable.swati;
                break;
            case "Visakha":
                result = R.drawable.vishakha;
                break;
            case "Anuradha":
                result = R.drawable.anuradha;
                break;
            case "Jyestha":
                result = R.drawable.jyeshtha;
                break;
            case "Mula":
                result = R.drawable.mula;
                break;
            case "Purva-asadha":
                result = R.drawable.purvashada;
                break;
            case "Uttara-asadha":
                result = R.drawable.uttarashada;
                break;
            case "Sravana":
                result = R.drawable.shravana;
                break;
            case "Dhanista":
                result = R.drawable.dhanishta;
                break;
            case "Satabhisa":
                result = R.drawable.shatabisha;
                break;
            case "Purva-bhadra":
                result = R.drawable.purvabhadrapada;
                break;
            case "Uttara-bhadra":
                result = R.drawable.uttarabhadrapada;
                break;
            case "Revati":
                result = R.drawable.revati;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Unlike drawableId, the fallback here is a real string resource, so the result can always be
     * passed on to be displayed. Hyphenated names map to ids without the hyphen, so
     * "Uttara-asadha" gives R.string.Uttaraasadha.
     */
    public static int titleId(String nakshatra) {
        int result;
        switch (nakshatra) {
            case "Asvini":
                result = R.string.Asvini;
                break;
            case "Bharani":
                result = R.string.Bharani;
                break;
            case "Krittika":
                result = R.string.Krittika;
                break;
            case "Rohini":
                result = R.string.Rohini;
                break;
            case "Mrigasira":
                result = R.string.Mrigasira;
                break;
            case "Ardra":
                result = R.string.Ardra;
                break;
            case "Punarvasu":
                result = R.string.Punarvasu;
                break;
            case "Pusyami":
                result = R.string.Pusyami;
                break;
            case "Aslesa":
                result = R.string.Aslesa;
                break;
            case "Magha":
                result = R.string.Magha;
                break;
            case "Purva-phalguni":
                result = R.string.Purvaphalguni;
                break;
            case "Uttara-phalguni":
                result = R.string.Uttaraphalguni;
                break;
            case "Hasta":
                result = R.string.Hasta;
                break;
            case "Citra":
                result = R.string.Citra;
                break;
            case "Swati":
                result = R.string.Swati;
                break;
            case "Visakha":
                result = R.string.Visakha;
                break;
            case "Anuradha":
                result = R.string.Anuradha;
                break;
            case "Jyestha":
                result = R.string.Jyestha;
                break;
            case "Mula":
                result = R.string.Mula;
                break;
            case "Purva-asadha":
                result = R.string.Purvaasadha;
                break;
            case "Uttara-asadha":
                result = R.string.Uttaraasadha;
                break;
            case "Sravana":
                result = R.string.Sravana;
                break;
            case "Dhanista":
                result = R.string.Dhanista;
                break;
            case "Satabhisa":
                result = R.string.Satabhisa;
                break;
            case "Purva-bhadra":
                result = R.string.Purvabhadra;
                break;
            case "Uttara-bhadra":
                result = R.string.Uttarabhadra;
                break;
            case "Revati":
                result = R.string.Revati;
                break;
            default:
                result = R.string.notAvailable;
        }
        return result;
    }

    /**
     * The returned names are the same identifiers that readRawText uses as R.raw fields, so "Mula"
     * gives "naksatra_moola", which matches R.raw.naksatra_moola. When a nakshatra is added or
     * renamed, both switches must change together. Unknown names give an empty string.
     */
    public static String resourceName(String nakshatra) {
        String result;
        switch (nakshatra) {
            case "Asvini":
                result = "naksatra_ashwini";
                break;
            case "Bharani":
                result = "naksatra_bharani";
                break;
            case "Krittika":
                result = "naksatra_krittika";
                break;
            case "Rohini":
                result = "naksatra_rohini";
                break;
            case "Mrigasira":
                result = "naksatra_mrigasira";
                break;
            case "Ardra":
                result = "naksatra_ardra";
                break;
            case "Punarvasu":
                result = "naksatra_punarvasu";
                break;
            case "Pusyami":
                result = "naksatra_pushya";
                break;
            case "Aslesa":
                result = "naksatra_ashlesha";
                break;
            case "Magha":
                result = "naksatra_magha";
                break;
            case "Purva-phalguni":
                result = "naksatra_poorva_phalguni";
                break;
            case "Uttara-phalguni":
                result = "naksatra_uttara_phalguni";
                break;
            case "Hasta":
                result = "naksatra_hasta";
                break;
            case "Citra":
                result = "naksatra_chitra";
                break;
            case "Swati":
                result = "naksatra_swati";
                break;
            case "Visakha":
                result = "naksatra_vishakha";
                break;
            case "Anuradha":
                result = "naksatra_anuradha";
                break;
            case "Jyestha":
                result = "naksatra_jyeshtha";
                break;
            case "Mula":
                result = "naksatra_moola";
                break;
            case "Purva-asadha":
                result = "naksatra_poorva_ashadha";
                break;
            case "Uttara-asadha":
                result = "naksatra_uttara_ashadha";
                break;
            case "Sravana":
                result = "naksatra_shravana";
                break;
            case "Dhanista":
                result = "naksatra_dhanishta";
                break;
            case "Satabhisa":
                result = "naksatra_shatabhishaka";
                break;
            case "Purva-bhadra":
                result = "naksatra_poorva_bhadrapada";
                break;
            case "Uttara-bhadra":
                result = "naksatra_uttara_bhadrapada";
                break;
            case "Revati":
                result = "naksatra_revati";
                break;
            default:
                result = "";
        }
        return result;
    }
	/**
	 * Looks for the file <Naksatras dir>/<language>/event<number> and reads it as UTF-8. It falls
	 * back to the bundled raw text if the directory or the file is missing or unreadable, and
	 * returns an empty string if anything inside the try throws.
	 */
	public static String loadDescription(String nakshatra) {
	    // The number lookup and getInstance run before the try, so anything they throw goes to the
	    // caller instead of being logged.
	    final int num = Nakshatra.getNakshatraNumber(nakshatra);
		// If the library returns 5 for the name, the file looked for is called "event5".
		final String filename = "event" + num;
		final AldedexApplication appHost = AldedexApplication.getInstance();

        try {
            // If the directory cannot be obtained or does not exist, the packaged text is the only
            // source.
            File baseDir = appHost.getAppDirectories().getSubDirectory("Naksatras", false);
            if (baseDir == null || !baseDir.exists()) {
                return readRawText(nakshatra);
            }
            // Only the language code is used, not the country, so for example pt_BR and pt_PT both
            // read the file under "pt".
            File descriptionFile = new File(baseDir, Locale.getDefault().getLanguage() + File.separator + filename);
            // A file that exists but cannot be read is treated the same as a missing one and falls
            // through to the raw resource.
            if (descriptionFile.exists() && descriptionFile.canRead()) {
                return FileUtils.readFileToString(descriptionFile, "UTF-8");
            } else {
                return readRawText(nakshatra);
            }
        } catch (Exception ex) {
            appHost.getErrorReporter().logError(Naksatra.class, ex);
            return "";
        }
	}

    /**
     * Resolves the bundled description for a name. Its ids must stay in step with the names
     * returned by resourceName, and 0 is left as the marker for a name that matched no case.
     */
    private static String readRawText(final String nakshatra) {
      int id = 0;
        switch (nakshatra) {
            case "Asvini":
                id = R.raw.naksatra_ashwini;
                break;
            case "Bharani":
                id = R.raw.naksatra_bharani;
                break;
            case "Krittika":
                id = R.raw.naksatra_krittika;
                break;
            case "Rohini":
                id = R.raw.naksatra_rohini;
                break;
            case "Mrigasira":
                id = R.raw.naksatra_mrigasira;
                break;
            case "Ardra":
                id = R.raw.naksatra_ardra;
                break;
            case "Punarvasu":
                id = R.raw.naksatra_punarvasu;
                break;
            case "Pusyami":
                id = R.raw.naksatra_pushya;
                break;
            case "Aslesa":
                id = R.raw.naksatra_ashlesha;
                break;
            case "Magha":
                id = R.raw.naksatra_magha;
                break;
            case "Purva-phalguni":
                id = R.raw.naksatra_poorva_phalguni;
                break;
            case "Uttara-phalguni":
                id = R.raw.naksatra_uttara_phalguni;
                break;
            case "Hasta":
                id = R.raw.naksatra_hasta;
                break;
            case "Citra":
                id = R.raw.naksatra_chitra;
                break;
            case "Swati":
                id = R.raw.naksatra_swati;
                break;
            case "Visakha":
                id = R.raw.naksatra_vishakha;
                break;
            case "Anuradha":
                id = R.raw.naksatra_anuradha;
                break;
            case "Jyestha":
                id = R.raw.naksatra_jyeshtha;
                break;
            case "Mula":
                id = R.raw.naksatra_moola;
                break;
            case "Purva-asadha":
                id = R.raw.naksatra_poorva_ashadha;
                break;
            case "Uttara-asadha":
                id = R.raw.naksatra_uttara_ashadha;
                break;
            case "Sravana":
                id = R.raw.naksatra_shravana;
                break;
            case "Dhanista":
                id = R.raw.naksatra_dhanishta;
                break;
            case "Satabhisa":
                id = R.raw.naksatra_shatabhishaka;
                break;
            case "Purva-bhadra":
                id = R.raw.naksatra_poorva_bhadrapada;
                break;
            case "Uttara-bhadra":
                id = R.raw.naksatra_uttara_bhadrapada;
                break;
            case "Revati":
                id = R.raw.naksatra_revati;
                break;
            default:
        }
        // Returning early here means RawResourceReader is never called with an invalid id.
        if (id == 0) {
            return "";
        }
        return RawResourceReader.loadRawResource(id, true);
    }

    static {
        // colorId is the only reader of this field. Even so, calling any static method of the
        // class runs this block first, so loadDescription and the other plain lookups also need
        // the application instance to be available.
        colors = AldedexApplication.getInstance().getLocaleResources();
	}
}
