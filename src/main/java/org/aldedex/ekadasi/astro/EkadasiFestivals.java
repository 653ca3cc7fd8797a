/*
 * Resolves an ekadasi's English name, as reported by the calendar API, into a localized title
 * resource and a descriptive text, and decides whether a day cell gets a parana mark. Three
 * switches key on the same 26 names. festivalResource gives the string id and also serves as the
 * test in isFastingWithFestival. festivalTextResource gives the bundled raw text. loadEkadasiText
 * maps the name to an ordinal for a per-language file under the app's Ekadasi directory, falling
 * back to the raw text through festivalText. isParanaDay stands apart and reads only the day's
 * fasting and parana fields.
 */
package org.aldedex.ekadasi.astro;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.valvirio.api.IGCalDay;
import org.aldedex.app.AldedexApplication;
import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;

/**
 * Text resolver for ekadasi related festivals
 * 
 */
public final class EkadasiFestivals extends ComponentAdapter {

	

	/**
	 * @param festivalName
	 *            the festival name from API
	 * @return resource id or 0
	 */
	public static int festivalResource(final String festivalName) {
		// Matching is exact and case-sensitive on the English name. Any other string, including a
		// localized one, reaches default and yields 0, which isFastingWithFestival treats as not
		// an ekadasi. A null name throws NullPointerException from the switch.
		switch (festivalName) {
		case "Putrada Ekadasi": 
			return R.string.PutradaEkadasi;
		case "Sat-tila Ekadasi": 
			return R.string.SatTilaEkadasi;
		case "Bhaimi Ekadasi": 
			return R.string.BhaimiEkadasi;
		case "Vijaya Ekadasi": 
			return R.string.VijayaEkadasi;
		case "Amalaki vrata Ekadasi": 
			return R.string.AmalakiVrataEkadasi;
		case "Papamocani Ekadasi": 
			return R.string.PapamocaniEkadasi;
		case "Kamada Ekadasi": 
			return R.string.KamadaEkadasi;
		case "Varuthini Ekadasi": 
			return R.string.VaruthiniEkadasi;
		case "Mohini Ekadasi": 
			return R.string.MohiniEkadasi;
		case "Apara Ekadasi": 
			return R.string.AparaEkadasi;
		case "Pandava Nirjala Ekadasi": 
			return R.string.PandavaNirjalaEkadasi;
		case "Yogini Ekadasi": 
			return R.string.YoginiEkadasi;
		case "Sayana Ekadasi": 
			return R.string.SayanaEkadasi;
		case "Kamika Ekadasi": 
			return R.string.KamikaEkadasi;
		case "Pavitraropana Ekadasi": 
			return R.string.PavitropanaEkadasi;
		case "Annada Ekadasi": 
			return R.string.AnnadaEkadasi;
		case "Parsva Ekadasi": 
			return R.string.ParsvaEkadasi;
		case "Indira Ekadasi": 
			return R.string.IndiraEkadasi;
		case "Pasankusa Ekadasi": 
			return R.string.PasankusaEkadasi;
		case "Rama Ekadasi": 
			return R.string.RamaEkadasi;
		case "Utthana Ekadasi": 
			return R.string.UtthanaEkadasi;
		case "Utpanna Ekadasi": 
			return R.string.UtpannaEkadasi;
		case "Moksada Ekadasi": 
			return R.string.MoksadaEkadasi;
		case "Saphala Ekadasi": 
			return R.string.SaphalaEkadasi;
		case "Padmini Ekadasi": 
			return R.string.PadminiEkadasi;
		case "Parama Ekadasi": 
			return R.string.ParamaEkadasi;

		default:
			break;
		}
		return 0;
	}

    /**
     * Maps the same 26 names as festivalResource to bundled raw text resources, returning 0 for
     * anything else. A newly added name needs an entry in both tables and in the ordinal switch of
     * loadEkadasiText.
     */
    private static int festivalTextResource(final String festivalName) {
        switch (festivalName) {
        case "Putrada Ekadasi": 
            return R.raw.ekadasi_putrada;
        case "Sat-tila Ekadasi": 
            return R.raw.ekadasi_sattila;
        case "Bhaimi Ekadasi": 
            return R.raw.ekadasi_bhaimi;
        case "Vijaya Ekadasi": 
            return R.raw.ekadasi_vijaya;
        case "Amalaki vrata Ekadasi": 
            return R.raw.ekadasi_amalaki;
        case "Papamocani Ekadasi": 
            return R.raw.ekadasi_papamocani;
        case "Kamada Ekadasi": 
            return R.raw.ekadasi_kamada;
        case "Varuthini Ekadasi": 
            return R.raw.ekadasi_varuthini;
        case "Mohini Ekadasi": 
            return R.raw.ekadasi_mohini;
        case "Apara Ekadasi": 
            return R.raw.ekadasi_apara;
        case "Pandava Nirjala Ekadasi": 
            return R.raw.ekadasi_nirjala;
        case "Yogini Ekadasi": 
            return R.raw.ekadasi_yogini;
        case "Sayana Ekadasi": 
            return R.raw.ekadasi_sayana;
        case "Kamika Ekadasi": 
            return R.raw.ekadasi_kamika;
        case "Pavitraropana Ekadasi": 
            return R.raw.ekadasi_pavitropana;
        case "Annada Ekadasi": 
            return R.raw.ekadasi_annada;
        case "Parsva Ekadasi": 
            return R.raw.ekadasi_parsva;
        case "Indira Ekadasi": 
            return R.raw.ekadasi_indira;
        case "Pasankusa Ekadasi": 
            return R.raw.ekadasi_pasankusa;
        case "Rama Ekadasi": 
            return R.raw.ekadasi_rama;
        case "Utthana Ekadasi": 
            return R.raw.ekadasi_utthana;
        case "Utpanna Ekadasi": 
            return R.raw.ekadasi_utpanna;
        case "Moksada Ekadasi": 
            return R.raw.ekadasi_moksada;
        case "Saphala Ekadasi": 
            return R.raw.ekadasi_saphala;
        case "Padmini Ekadasi": 
            return R.raw.ekadasi_padmini;
        case "Parama Ekadasi": 
            return R.raw.ekadasi_parama;

        default:
            break;
        }
        return 0;
    }

    private static String festivalText(final String festivalName, AldedexApplication app) {
        int resourceId = festivalTextResource(festivalName);
        
        // A name without bundled text yields an empty string instead of a resource lookup with id
        // 0.
        if (resourceId == 0)
            return "";
        
        // The second argument is false only when the app's locale resources report the language
        // code "uk"; it is true for every other language.
        return RawResourceReader.loadRawResource(resourceId, !"uk".equals(app.getLocaleResources().getLanguage()));
    }

	// =========================== Decisions ==================
	
	/**
	 * @param day
	 *            the current day
	 * @return true, if the day is a fasting day whose name is one of the ekadasi types
	 */
	public static boolean isFastingWithFestival(final IGCalDay day) {
		// Non-fasting days are rejected first, so getFastingName is read only on fasting days.
		if (!day.isFasting()) {
			return false;
		}
		final String fastingName = day.getFastingName();
		
		// Reuses the title table as a membership test. For example, "Kamada Ekadasi" maps to a
		// non-zero string id and gives true, while a fasting name not in the table gives 0 and
		// false.
		return festivalResource(fastingName) != 0;
	}

	/**
	 * Loads ekadasi text from the local <i>Ekadasi</i> directory for the
	 * default language. If the file is not present there, loads from
	 * resources.
	 * 
	 * @param festivalName
	 *            the festival name in English
	 * @return corresponding festival text in language or in English or empty
	 *         string if festival text does not exists at all
	 */
	public static String loadEkadasiText(final String festivalName) {
		// map festival name to ekadasi int
		final int ekadasiInt;
		// The ordinal follows the order of the cases, from 1 for Putrada to 26 for Parama, and is
		// used only to build the file name.
		switch (festivalName) {
		case "Putrada Ekadasi":
			ekadasiInt = 1;
			break;
		case "Sat-tila Ekadasi":
			ekadasiInt = 2;
			break;
		case "Bhaimi Ekadasi":
			ekadasiInt = 3;
			break;
		case "Vijaya Ekadasi":
			ekadasiInt = 4;
			break;
		case "Amalaki vrata Ekadasi":
			ekadasiInt = 5;
			break;
		case "Papamocani Ekadasi":
			ekadasiInt = 6;
			break;
		case "Kamada Ekadasi":
			ekadasiInt = 7;
			break;
		case "Varuthini Ekadasi":
			ekadasiInt = 8;
			break;
		case "Mohini Ekadasi":
			ekadasiInt = 9;
			break;
		case "Apara Ekadasi":
			ekadasiInt = 10;
			break;
		case "Pandava Nirjala Ekadasi":
			ekadasiInt = 11;
			break;
		case "Yogini Ekadasi":
			ekadasiInt = 12;
			break;
		case "Sayana Ekadasi":
			ekadasiInt = 13;
			break;
		case "Kamika Ekadasi":
			ekadasiInt = 14;
			break;
		case "Pavitraropana Ekadasi":
			ekadasiInt = 15;
			break;
		case "Annada Ekadasi":
			ekadasiInt = 16;
			break;
		case "Parsva Ekadasi":
			ekadasiInt = 17;
			break;
		case "Indira Ekadasi":
			ekadasiInt = 18;
			break;
		case "Pasankusa Ekadasi":
			ekadasiInt = 19;
			break;
		case "Rama Ekadasi":
			ekadasiInt = 20;
			break;
		case "Utthana Ekadasi":
			ekadasiInt = 21;
			break;
		case "Utpanna Ekadasi":
			ekadasiInt = 22;
			break;
		case "Moksada Ekadasi":
			ekadasiInt = 23;
			break;
		case "Saphala Ekadasi":
			ekadasiInt = 24;
			break;
		case "Padmini Ekadasi":
			ekadasiInt = 25;
			break;
		case "Parama Ekadasi":
			ekadasiInt = 26;
			break;

		// Unknown names get 0, so the lookup below asks for a file named event0. When that file is
		// absent, the raw-resource fallback returns an empty string for the same name.
		default:
			ekadasiInt = 0;
		}
		// For example, "Mohini Ekadasi" gives ordinal 9 and the file name event9.
		final String fileName = "event" + ekadasiInt;
		
		// load file
		AldedexApplication app = AldedexApplication.getInstance();
		try {
			final File srcDir = app.getAppDirectories().getSubDirectory(
					"Ekadasi", false);
			// Without an Ekadasi directory, the text comes straight from the bundled raw
			// resources.
			if (srcDir == null || !srcDir.exists()) {
				return festivalText(festivalName, app);
			} 
			
			// The language subdirectory comes from the JVM default locale, for example
			// Ekadasi/de/event9 for a German default. This can differ from the locale resources
			// checked in festivalText.
			final Locale locale = Locale
					.getDefault();
			final File ekadasiFile = new File(srcDir,
					locale.getLanguage() + File.separator
							+ fileName);
			// canRead is false both for a missing file and for an unreadable one, so either case
			// falls through to the bundled text.
			if (ekadasiFile.canRead()) {
				return FileUtils.readFileToString(ekadasiFile, "UTF-8");
			}
            return festivalText(festivalName, app);
		} catch (Exception e) {
			// Any exception thrown inside the try, from the directory lookup or the file read, is
			// logged and turned into an empty string.
			app.getErrorReporter().logError(EkadasiFestivals.class, e);
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * The cell can be visualized with parana mark or not
	 */
	public static boolean isParanaDay(final IGCalDay day) {
		// A fasting day is never a parana day, even when parana times are set on it. Otherwise
		// either a parana start time or a parana-after time marks the day.
		if (day.isFasting()) {
			return false;
		}
		if (day.getParanaFrom() != null) {
			return true;
		}
		if (day.getParanaAfter() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The private constructor keeps this static-only class from being instantiated.
	 */
	private EkadasiFestivals() {
	}
}
