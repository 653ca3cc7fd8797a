package org.valvirio.almanac;

/**
 * Maps a tithi and which half of it is current to a karana name. The first flag is true for the
 * first half of the tithi, the last one true in Krsna paksa. An unlisted tithi name yields "", and
 * so does Purnima in Krsna paksa or Amavasya in Gaura paksa.
 */
public final class Karana {
    /**
     * tithiName must not be null, since a switch on a null String throws NullPointerException.
     * Names match exactly, case included.
     */
    public static String getKaranaName(boolean firstHalf, String tithiName, boolean krsnaPaksa) {
    	String karana = "";
    	
    	// Gaura paksa. Purnima appears only in this table.
    	if (!krsnaPaksa) {
    		switch (tithiName) {
    		case "Pratipat":
    			if (firstHalf) karana = "kinstughna";
    			else karana = "bava";
    			break;
    		case "Dvitiya":
    			if (firstHalf) karana = "balava";
    			else karana = "kaulava";
				break;
    		case "Tritiya":
    			if (firstHalf) karana = "taitila";
    			else karana = "gara";
				break;
    		case "Caturthi":
    			if (firstHalf) karana = "vanija";
    			else karana = "vishti";
				break;
    		case "Pancami":
    			if (firstHalf) karana = "bava";
    			else karana = "balava";
				break;
    		case "Sasti":
    			if (firstHalf) karana = "kaulava";
    			else karana = "taitila";
				break;
    		case "Saptami":
    			if (firstHalf) karana = "gara";
    			else karana = "vanija";
				break;
    		case "Astami":
    			if (firstHalf) karana = "vishti";
    			else karana = "bava";
				break;
    		case "Navami":
    			if (firstHalf) karana = "balava";
    			else karana = "kaulava";
				break;
    		case "Dasami":
    			if (firstHalf) karana = "taitila";
    			else karana = "gara";
				break;
    		case "Ekadasi":
    			if (firstHalf) karana = "vanija";
    			else karana = "vishti";
				break;
    		case "Dvadasi":
    			if (firstHalf) karana = "bava";
    			else karana = "balava";
				break;
    		case "Trayodasi":
    			if (firstHalf) karana = "kaulava";
    			else karana = "taitila";
				break;
    		case "Caturdasi":
    			if (firstHalf) karana = "gara";
    			else karana = "vanija";
				break;
    		case "Purnima":
    			if (firstHalf) karana = "vishti";
    			else karana = "bava";
				break;
    		}
    	} else {
    		// Krsna paksa. Amavasya appears only here, and so do shakuni, chatushpada and naaga.
    		switch (tithiName) {
    		case "Pratipat":
    			if (firstHalf) karana = "balava";
    			else karana = "kaulava";
    			break;
    		case "Dvitiya":
    			if (firstHalf) karana = "taitila";
    			else karana = "gara";
				break;
    		case "Tritiya":
    			if (firstHalf) karana = "vanija";
    			else karana = "vishti";
				break;
    		case "Caturthi":
    			if (firstHalf) karana = "bava";
    			else karana = "balava";
				break;
    		case "Pancami":
    			if (firstHalf) karana = "kaulava";
    			else karana = "taitila";
				break;
    		case "Sasti":
    			if (firstHalf) karana = "gara";
    			else karana = "vanija";
				break;
    		case "Saptami":
    			if (firstHalf) karana = "vishti";
    			else karana = "bava";
				break;
    		case "Astami":
    			if (firstHalf) karana = "balava";
    			else karana = "kaulava";
				break;
    		case "Navami":
    			if (firstHalf) karana = "taitila";
    			else karana = "gara";
				break;
    		case "Dasami":
    			if (firstHalf) karana = "vanija";
    			else karana = "vishti";
				break;
    		case "Ekadasi":
    			if (firstHalf) karana = "bava";
    			else karana = "balava";
				break;
    		case "Dvadasi":
    			if (firstHalf) karana = "kaulava";
    			else karana = "taitila";
				break;
    		case "Trayodasi":
    			if (firstHalf) karana = "gara";
    			else karana = "vanija";
				break;
    		case "Caturdasi":
    			// Krsna Caturdasi's second half is the only path that yields "shakuni".
    			if (firstHalf) karana = "vishti";
    			else karana = "shakuni";
				break;
    		case "Amavasya":
    			if (firstHalf) karana = "chatushpada";
    			else karana = "naaga";
				break;
    		}
    	}
    	
    	return karana;
    }
}
