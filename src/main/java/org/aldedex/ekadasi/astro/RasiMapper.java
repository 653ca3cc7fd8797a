package org.aldedex.ekadasi.astro;

import org.aldedex.api.city.ComponentAdapter;
import org.aldedex.ekadasi.R;

public final class RasiMapper extends ComponentAdapter {
	
	/**
	 * @param rasiNumber Rasi number from API
	 * @return BW Image of corresponding Rasi
	 */
	public static int rasiDrawable(final byte rasiNumber) {
		// Rasi numbers run from 1 to 12. Any other value, including 0 or a negative byte, returns
		// 0 to signal no drawable.
		switch (rasiNumber) {
		case 1: 
			return R.drawable.bw_mesa;
		case 2: 
			return R.drawable.bw_vrsabha;
		case 3: 
			return R.drawable.bw_mithuna;
		case 4: 
			return R.drawable.bw_karka;
		case 5: 
			return R.drawable.bw_simha;
		case 6: 
			return R.drawable.bw_kanya;
		case 7: 
			return R.drawable.bw_tula;
		case 8: 
			return R.drawable.bw_vrscika;
		case 9: 
			return R.drawable.bw_dhanus;
		case 10: 
			return R.drawable.bw_makara;
		case 11: 
			return R.drawable.bw_kumbha;
		case 12: 
			return R.drawable.bw_mina;

		default:
			break;
		}
		return 0;
	}

	/**
	 * @param rasiNumber
	 *            the rasi number
	 * @return Name of the rasi to be translated
	 */
	public static String rasiName(final byte rasiNumber) {
		// Returns a translation key, not display text. Out-of-range numbers return "" instead of
		// 0. The numbering must match rasiDrawable.
		switch (rasiNumber) {
		case 1:
			return "rasi_mesa"; //$NON-NLS-1$
		case 2:
			return "rasi_vrsabha"; //$NON-NLS-1$
		case 3:
			return "rasi_mithuna"; //$NON-NLS-1$
		case 4:
			return "rasi_karka"; //$NON-NLS-1$
		case 5:
			return "rasi_simha"; //$NON-NLS-1$
		case 6:
			return "rasi_kanya"; //$NON-NLS-1$
		case 7:
			return "rasi_tula"; //$NON-NLS-1$
		case 8:
			return "rasi_vrscika"; //$NON-NLS-1$
		case 9:
			return "rasi_dhanus"; //$NON-NLS-1$
		case 10:
			return "rasi_makara"; //$NON-NLS-1$
		case 11:
			return "rasi_kumbha"; //$NON-NLS-1$
		case 12:
			return "rasi_mina"; //$NON-NLS-1$

		default:
			return ""; //$NON-NLS-1$
		}
	}
}
