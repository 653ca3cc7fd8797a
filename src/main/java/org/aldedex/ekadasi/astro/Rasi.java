/*
 * Maps the twelve rasi names, from "Mesa" to "Mina", to four sets of drawables (black-and-white
 * symbol, symbol, sign and zodiac pictures), to title strings and to description text. Each name
 * lookup returns 0 or an empty string for an unknown name, and rashiTitleId does the same by
 * number from 1 to 12 in the same order as the names. loadDescription prefers a per-language file
 * under the app's "Rasis" directory and otherwise reads the bundled raw resource through
 * readRawText. Unlike Naksatra, the class has no static state, so the application instance is
 * looked up only when loadDescription is called.
 */
package org.aldedex.ekadasi.astro;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;
import org.aldedex.app.AldedexApplication;

public final class Rasi implements IntentKeys {

    private Rasi() {
    }
    /**
     * Returns 0 for null as well as for unknown names, so callers get the same "no image" result
     * for both.
     */
    public static int bwSymbolId(String rashiN) {
    	int symbolId=0;

    	if (rashiN==null) return symbolId;

        switch (rashiN) {
            case "Mesa":
                symbolId=R.drawable.bw_mesa;
                break;
            case "Vrsabha":
                symbolId=R.drawable.bw_vrsabha;
                break;
            case "Mithuna":
                symbolId=R.drawable.bw_mithuna;
                break;
            case "Karka":
                symbolId=R.drawable.bw_karka;
                break;
            case "Simha":
                symbolId=R.drawable.bw_simha;
                break;
            case "Kanya":
                symbolId=R.drawable.bw_kanya;
                break;
            case "Tula":
                symbolId=R.drawable.bw_tula;
                break;
            case "Vrscika":
                symbolId=R.drawable.bw_vrscika;
                break;
            case "Dhanus":
                symbolId=R.drawable.bw_dhanus;
                break;
            case "Makara":
                symbolId=R.drawable.bw_makara;
                break;
            case "Kumbha":
                symbolId=R.drawable.bw_kumbha;
                break;
            case "Mina":
                symbolId=R.drawable.bw_mina;
                break;
            default:
                break;
        }
    	
    	return symbolId;
    }
    
    /**
     * Has no null check, unlike bwSymbolId, signId and zodiacDrawableId, so a null name throws
     * NullPointerException from the String switch. Unknown names give 0.
     */
    public static int symbolId(String rashiN) {
    	int symbolId=0;

        switch (rashiN) {
            case "Mesa":
                symbolId=R.drawable.mesa;
                break;
            case "Vrsabha":
                symbolId=R.drawable.vrsabha;
                break;
            case "Mithuna":
                symbolId=R.drawable.mithuna;
                break;
            case "Karka":
                symbolId=R.drawable.karka;
                break;
            case "Simha":
                symbolId=R.drawable.simha;
                break;
            case "Kanya":
                symbolId=R.drawable.kanya;
                break;
            case "Tula":
                symbolId=R.drawable.tula;
                break;
            case "Vrscika":
                symbolId=R.drawable.vrscika;
                break;
            case "Dhanus":
                symbolId=R.drawable.dhanus;
                break;
            case "Makara":
                symbolId=R.drawable.makara;
                break;
            case "Kumbha":
                symbolId=R.drawable.kumbha;
                break;
            case "Mina":
                symbolId=R.drawable.mina;
                break;
            default:
                break;
        }
    	
    	return symbolId;
    }
    
    /**
     * Same null and unknown-name behaviour as bwSymbolId, but picks from the sign_ drawables.
     */
    public static int signId(String rashiN) {
    	int symbolId=0;
    	
    	if (rashiN==null) return symbolId;

        switch (rashiN) {
            case "Mesa":
                symbolId=R.drawable.sign_mesa;
                break;
            case "Vrsabha":
                symbolId=R.drawable.sign_vrsabha;
                break;
            case "Mithuna":
                symbolId=R.drawable.sign_mithuna;
                break;
            case "Karka":
                symbolId=R.drawable.sign_karka;
                break;
            case "Simha":
                symbolId=R.drawable.sign_simha;
                break;
            case "Kanya":
                symbolId=R.drawable.sign_kanya;
                break;
            case "Tula":
                symbolId=R.drawable.sign_tula;
                break;
            case "Vrscika":
                symbolId=R.drawable.sign_vrscika;
                break;
            case "Dhanus":
                symbolId=R.drawable.sign_dhanus;
                break;
            case "Makara":
                symbolId=R.drawable.sign_makara;
                break;
            case "Kumbha":
                symbolId=R.drawable.sign_kumbha;
                break;
            case "Mina":
                symbolId=R.drawable.sign_mina;
                break;
            default:
                break;
        }
    	
    	return symbolId;
    }

    /**
     * Null and unknown names give 0; known names pick from the z-prefixed drawables.
     */
    public static int zodiacDrawableId(String rashiN) {
        int result=0;

        if (rashiN==null) return result;

        switch (rashiN) {
            case "Mesa":
                result=R.drawable.zmesa;
                break;
            case "Vrsabha":
                result=R.drawable.zvrsabha;
                break;
            case "Mithuna":
                result=R.drawable.zmithuna;
                break;
            case "Karka":
                result=R.drawable.zkarka;
                break;
            case "Simha":
                result=R.drawable.zsimha;
                break;
            case "Kanya":
                result=R.drawable.zkanya;
                break;
            case "Tula":
                result=R.drawable.ztula;
                break;
            case "Vrscika":
                result=R.drawable.zvrscika;
                break;
            case "Dhanus":
                result=R.drawable.zdhanus;
                break;
            case "Makara":
                result=R.drawable.zmakara;
                break;
            case "Kumbha":
                result=R.drawable.zkumbha;
                break;
            case "Mina":
                result=R.drawable.zmina;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Works by position rather than by name: 1 is Mesa and 12 is Mina, following the same order as
     * the name switches. Any other byte, such as 0, 13 or a negative value, gives 0. The rashi_
     * strings it returns are a different set from those returned by titleId.
     */
    public static int rashiTitleId(byte rashiNumber) {
         int titleId=0;

        switch (rashiNumber) {
            case 1:
                titleId = R.string.rashi_mesa;
                break;
            case 2:
                titleId = R.string.rashi_vrsabha;
                break;
            case 3:
                titleId = R.string.rashi_mithuna;
                break;
            case 4:
                titleId = R.string.rashi_karka;
                break;
            case 5:
                titleId = R.string.rashi_simha;
                break;
            case 6:
                titleId = R.string.rashi_kanya;
                break;
            case 7:
                titleId = R.string.rashi_tula;
                break;
            case 8:
                titleId = R.string.rashi_vrscika;
                break;
            case 9:
                titleId = R.string.rashi_dhanus;
                break;
            case 10:
                titleId = R.string.rashi_makara;
                break;
            case 11:
                titleId = R.string.rashi_kumbha;
                break;
            case 12:
                titleId = R.string.rashi_mina;
                break;
            default:
                break;
        }

        return titleId;
    }

    /**
     * Unlike Naksatra.titleId, an unknown name gives 0 rather than a fallback string, and a null
     * name throws NullPointerException from the switch.
     */
    public static int titleId(String rashiN) {
        int titleId=0;

        switch (rashiN) {
            case "Mesa":
                titleId = R.string.Mesa;
                break;
            case "Vrsabha":
                titleId = R.string.Vrsabha;
                break;
            case "Mithuna":
                titleId = R.string.Mithuna;
                break;
            case "Karka":
                titleId = R.string.Karka;
                break;
            case "Simha":
                titleId = R.string.Simha;
                break;
            case "Kanya":
                titleId = R.string.Kanya;
                break;
            case "Tula":
                titleId = R.string.Tula;
                break;
            case "Vrscika":
                titleId = R.string.Vrscika;
                break;
            case "Dhanus":
                titleId = R.string.Dhanus;
                break;
            case "Makara":
                titleId = R.string.Makara;
                break;
            case "Kumbha":
                titleId = R.string.Kumbha;
                break;
            case "Mina":
                titleId = R.string.Mina;
                break;
            default:
                titleId = 0;
        }


        return titleId;
    }

    /**
     * Reads <Rasis dir>/<language>/event<number> as UTF-8 and falls back to the bundled raw text
     * when the directory or file is unavailable. Both the number lookup and getInstance run
     * outside the try, so exceptions from them reach the caller.
     */
    public static String loadDescription(final String rashi) {
        // The full name is needed because this class is itself called Rasi; the library class
        // supplies the number used in the file name, such as "event3".
        final int num=org.valvirio.almanac.Rasi.getRasiNumber(rashi);
        final String filename = "event" + num;
        final AldedexApplication appHost = AldedexApplication.getInstance();
        try {
            File baseDir = appHost.getAppDirectories().getSubDirectory("Rasis", false);
            if (baseDir == null || !baseDir.exists()) {
                return readRawText(rashi);
            }
            // Only the language code of the default locale is used, so, for example, en_US and
            // en_GB share the "en" folder.
            File descriptionFile = new File(baseDir, Locale.getDefault().getLanguage() + File.separator + filename);
            // File.canRead also returns false when the file does not exist, so this single check
            // covers both a missing and an unreadable file.
            if (!descriptionFile.canRead()) {
                return readRawText(rashi);
            }
            return FileUtils.readFileToString(descriptionFile, "UTF-8");
        } catch (Exception ex) {
            appHost.getErrorReporter().logError(Rasi.class, ex);
        }
        return "";
    }

    /**
     * Maps each name to its rasi_ raw resource and keeps 0 as the marker for an unmatched name. A
     * null name throws NullPointerException from the switch before that check is reached.
     */
    private static String readRawText(final String rashi) {
        int id = 0;
        switch (rashi) {
            case "Mesa":
                id = R.raw.rasi_mesa;
                break;
            case "Vrsabha":
                id = R.raw.rasi_vrsabha;
                break;
            case "Mithuna":
                id = R.raw.rasi_mithuna;
                break;
            case "Karka":
                id = R.raw.rasi_karka;
                break;
            case "Simha":
                id = R.raw.rasi_simha;
                break;
            case "Kanya":
                id = R.raw.rasi_kanya;
                break;
            case "Tula":
                id = R.raw.rasi_tula;
                break;
            case "Vrscika":
                id = R.raw.rasi_vrscika;
                break;
            case "Dhanus":
                id = R.raw.rasi_dhanus;
                break;
            case "Makara":
                id = R.raw.rasi_makara;
                break;
            case "Kumbha":
                id = R.raw.rasi_kumbha;
                break;
            case "Mina":
                id = R.raw.rasi_mina;
                break;
            default:
        }
        // This skips the raw reader for names that matched no case, so an empty string is the
        // result for an unknown rasi.
        if (id == 0) {
            return "";
        }
        return RawResourceReader.loadRawResource(id, true);
    }
}
