/*
 * Maps tithi names, spelled exactly as in the case labels below, to localized name strings, asset
 * base names and descriptive text. getNameResId and getAssetName are plain lookups. readTithiText
 * builds an "event" file name from the name and the isKrishna flag and first tries a per-language
 * file under the app's "Tithis" directory; otherwise it falls back to readRawTithi, which picks a
 * bundled raw resource from the same name and flag. Every method switches on the exact,
 * case-sensitive name, so an unknown spelling yields a fallback value rather than an error, while
 * a null name throws NullPointerException from the string switch.
 */
package org.aldedex.ekadasi.astro;

import java.io.File;
import java.util.Locale;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.IntentKeys;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.RawResourceReader;

public final class TithiResources implements IntentKeys {

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private TithiResources() {
    }

    /**
     * Returns the R.string id for a tithi name from one table shared by both fortnights, so the
     * flag is not needed; for example "Ekadasi" gives R.string.Ekadasi. Any other non-null string,
     * including a different capitalization such as "ekadasi", gives R.string.notAvailable.
     */
    public static int getNameResId(final String tithiName) {

        switch (tithiName) {
            case "Pratipat":
                return R.string.Pratipat;
            case "Dvitiya":
                return R.string.Dvitiya;
            case "Tritiya":
                return R.string.Tritiya;
            case "Caturthi":
                return R.string.Caturthi;
            case "Pancami":
                return R.string.Pancami;
            case "Sasti":
                return R.string.Sasti;
            case "Saptami":
                return R.string.Saptami;
            case "Astami":
                return R.string.Astami;
            case "Navami":
                return R.string.Navami;
            case "Dasami":
                return R.string.Dasami;
            case "Ekadasi":
                return R.string.Ekadasi;
            case "Dvadasi":
                return R.string.Dvadasi;
            case "Trayodasi":
                return R.string.Trayodasi;
            case "Caturdasi":
                return R.string.Caturdasi;
            case "Amavasya":
                return R.string.Amavasya;
            case "Purnima":
                return R.string.Purnima;
            default:
                return R.string.notAvailable;
        }
    }

    /**
     * Returns the base asset name, prefixed "krishna_" when isKrishna is true and "shukla_"
     * otherwise; for example ("Dvitiya", true) gives "krishna_dwitiya". The returned spellings
     * differ from the input labels, so callers must pass the label form (such as "Sasti") and not
     * a returned name.
     */
    public static String getAssetName(final String tithiName, final boolean isKrishna) {
        if (isKrishna) {
            switch (tithiName) {
                case "Pratipat":
                    return "krishna_pratipad";
                case "Dvitiya":
                    return "krishna_dwitiya";
                case "Tritiya":
                    return "krishna_tritya";
                case "Caturthi":
                    return "krishna_chaturthi";
                case "Pancami":
                    return "krishna_panchami";
                case "Sasti":
                    return "krishna_shashti";
                case "Saptami":
                    return "krishna_saptami";
                case "Astami":
                    return "krishna_ashtami";
                case "Navami":
                    return "krishna_navami";
                case "Dasami":
                    return "krishna_dashami";
                case "Ekadasi":
                    return "krishna_ekadashi";
                case "Dvadasi":
                    return "krishna_dwadashi";
                case "Trayodasi":
                    return "krishna_trayodashi";
                case "Caturdasi":
                    return "krishna_chaturdashi";
                case "Amavasya":
                    return "krishna_amavasya";
                // Purnima has no entry in this branch, so ("Purnima", true) returns the empty
                // string, as does any unknown name.
                default:
                    return "";
            }
        } else {
            switch (tithiName) {
                case "Pratipat":
                    return "shukla_pratipad";
                case "Dvitiya":
                    return "shukla_dwitiya";
                case "Tritiya":
                    return "shukla_tritya";
                case "Caturthi":
                    return "shukla_chaturthi";
                case "Pancami":
                    return "shukla_panchami";
                case "Sasti":
                    return "shukla_shashti";
                case "Saptami":
                    return "shukla_saptami";
                case "Astami":
                    return "shukla_ashtami";
                case "Navami":
                    return "shukla_navami";
                case "Dasami":
                    return "shukla_dashami";
                case "Ekadasi":
                    return "shukla_ekadashi";
                case "Dvadasi":
                    return "shukla_dwadashi";
                case "Trayodasi":
                    return "shukla_trayodashi";
                case "Caturdasi":
                    return "shukla_chaturdashi";
                case "Purnima":
                    return "shukla_poornima";
                // Amavasya appears only in the true branch, so ("Amavasya", false) also returns
                // the empty string.
                default:
                    return "";
            }
        }
    }

    /**
     * Returns the tithi's text, preferring a file on storage over the bundled raw resource. The
     * file name is "event" plus a number and a letter chosen by the flag: ("Ekadasi", true) builds
     * "event11k", ("Ekadasi", false) builds "event11g", and unmatched names build "event0".
     */
    public static String readTithiText(final String tithiName, final boolean isKrishna) {
        StringBuilder stringBuilder = new StringBuilder("event");
        // This switch runs before the try block, so a null tithiName throws to the caller instead
        // of being logged.
        if (isKrishna) {
            switch (tithiName) {
                case "Pratipat":
                    stringBuilder.append("1k");
                    break;
                case "Dvitiya":
                    stringBuilder.append("2k");
                    break;
                case "Tritiya":
                    stringBuilder.append("3k");
                    break;
                case "Caturthi":
                    stringBuilder.append("4k");
                    break;
                case "Pancami":
                    stringBuilder.append("5k");
                    break;
                case "Sasti":
                    stringBuilder.append("6k");
                    break;
                case "Saptami":
                    stringBuilder.append("7k");
                    break;
                case "Astami":
                    stringBuilder.append("8k");
                    break;
                case "Navami":
                    stringBuilder.append("9k");
                    break;
                case "Dasami":
                    stringBuilder.append("10k");
                    break;
                case "Ekadasi":
                    stringBuilder.append("11k");
                    break;
                case "Dvadasi":
                    stringBuilder.append("12k");
                    break;
                case "Trayodasi":
                    stringBuilder.append("13k");
                    break;
                case "Caturdasi":
                    stringBuilder.append("14k");
                    break;
                case "Amavasya":
                    stringBuilder.append("15k");
                    break;
                // Purnima with isKrishna true lands here, so its lookup uses "event0", and the raw
                // fallback then returns the empty string.
                default:
                    stringBuilder.append("0");
            }
        } else {
            switch (tithiName) {
                case "Pratipat":
                    stringBuilder.append("1g");
                    break;
                case "Dvitiya":
                    stringBuilder.append("2g");
                    break;
                case "Tritiya":
                    stringBuilder.append("3g");
                    break;
                case "Caturthi":
                    stringBuilder.append("4g");
                    break;
                case "Pancami":
                    stringBuilder.append("5g");
                    break;
                case "Sasti":
                    stringBuilder.append("6g");
                    break;
                case "Saptami":
                    stringBuilder.append("7g");
                    break;
                case "Astami":
                    stringBuilder.append("8g");
                    break;
                case "Navami":
                    stringBuilder.append("9g");
                    break;
                case "Dasami":
                    stringBuilder.append("10g");
                    break;
                case "Ekadasi":
                    stringBuilder.append("11g");
                    break;
                case "Dvadasi":
                    stringBuilder.append("12g");
                    break;
                case "Trayodasi":
                    stringBuilder.append("13g");
                    break;
                case "Caturdasi":
                    stringBuilder.append("14g");
                    break;
                case "Purnima":
                    stringBuilder.append("15g");
                    break;
                default:
                    stringBuilder.append("0");
            }
        }
        String assetName = stringBuilder.toString();
        // The application singleton supplies both the directory tree and the error reporter used
        // in the catch below.
        AldedexApplication app = AldedexApplication.getInstance();
        try {
            // Everything from the directory lookup onward, including the raw-resource fallback,
            // runs inside the try, so any exception is logged and the method returns the empty
            // string.
            File directory = app.getAppDirectories().getSubDirectory("Tithis", false);
            if (directory != null && directory.exists()) {
                // The path is <language>/<assetName> inside the returned directory, using the
                // default locale's language code; under an English locale the example above
                // resolves to en/event11k.
                File textFile = new File(directory, Locale.getDefault().getLanguage() + File.separator + assetName);
                // canRead is also false for a missing file, so a language without a text file
                // falls back to the bundled resource instead of failing.
                if (textFile.canRead()) {
                    return org.apache.commons.io.FileUtils.readFileToString(textFile, "UTF-8");
                } else {
                    // The fallback repeats the lookup from the name and flag rather than from
                    // assetName, because raw resources are named like getAssetName's output, not
                    // like the event file names.
                    return readRawTithi(tithiName, isKrishna);
                }
            } else {
                return readRawTithi(tithiName, isKrishna);
            }
        } catch (Exception e) {
            app.getErrorReporter().logError(TithiResources.class, e);
            return "";
        }
    }

    /**
     * Selects the raw resource whose identifier matches getAssetName's output for the same
     * arguments; for example ("Caturthi", false) selects R.raw.shukla_chaturthi. That resource is
     * then loaded as text through RawResourceReader.
     */
    private static String readRawTithi(final String tithiName, final boolean isKrishna) {
        int resourceId = 0;
        if (isKrishna) {
            switch (tithiName) {
                case "Pratipat":
                    resourceId = R.raw.krishna_pratipad;
                    break;
                case "Dvitiya":
                    resourceId = R.raw.krishna_dwitiya;
                    break;
                case "Tritiya":
                    resourceId = R.raw.krishna_tritya;
                    break;
                case "Caturthi":
                    resourceId = R.raw.krishna_chaturthi;
                    break;
                case "Pancami":
                    resourceId = R.raw.krishna_panchami;
                    break;
                case "Sasti":
                    resourceId = R.raw.krishna_shashti;
                    break;
                case "Saptami":
                    resourceId = R.raw.krishna_saptami;
                    break;
                case "Astami":
                    resourceId = R.raw.krishna_ashtami;
                    break;
                case "Navami":
                    resourceId = R.raw.krishna_navami;
                    break;
                case "Dasami":
                    resourceId = R.raw.krishna_dashami;
                    break;
                case "Ekadasi":
                    resourceId = R.raw.krishna_ekadashi;
                    break;
                case "Dvadasi":
                    resourceId = R.raw.krishna_dwadashi;
                    break;
                case "Trayodasi":
                    resourceId = R.raw.krishna_trayodashi;
                    break;
                case "Caturdasi":
                    resourceId = R.raw.krishna_chaturdashi;
                    break;
                case "Amavasya":
                    resourceId = R.raw.krishna_amavasya;
                    break;
                default:
                    resourceId = 0;
            }
        } else {
            switch (tithiName) {
                case "Pratipat":
                    resourceId = R.raw.shukla_pratipad;
                    break;
                case "Dvitiya":
                    resourceId = R.raw.shukla_dwitiya;
                    break;
                case "Tritiya":
                    resourceId = R.raw.shukla_tritya;
                    break;
                case "Caturthi":
                    resourceId = R.raw.shukla_chaturthi;
                    break;
                case "Pancami":
                    resourceId = R.raw.shukla_panchami;
                    break;
                case "Sasti":
                    resourceId = R.raw.shukla_shashti;
                    break;
                case "Saptami":
                    resourceId = R.raw.shukla_saptami;
                    break;
                case "Astami":
                    resourceId = R.raw.shukla_ashtami;
                    break;
                case "Navami":
                    resourceId = R.raw.shukla_navami;
                    break;
                case "Dasami":
                    resourceId = R.raw.shukla_dashami;
                    break;
                case "Ekadasi":
                    resourceId = R.raw.shukla_ekadashi;
                    break;
                case "Dvadasi":
                    resourceId = R.raw.shukla_dwadashi;
                    break;
                case "Trayodasi":
                    resourceId = R.raw.shukla_trayodashi;
                    break;
                case "Caturdasi":
                    resourceId = R.raw.shukla_chaturdashi;
                    break;
                case "Purnima":
                    resourceId = R.raw.shukla_poornima;
                    break;
                default:
                    resourceId = 0;
            }
        }
        // Zero marks no match, so an unknown name or a tithi absent from the chosen branch returns
        // the empty string without calling the reader.
        if (resourceId == 0) {
            return "";
        }
        return RawResourceReader.loadRawResource(resourceId, true);
    }
}
