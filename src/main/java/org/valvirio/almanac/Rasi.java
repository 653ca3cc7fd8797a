/*
 * Maps the twelve rasi names to numbers 1 to 12 and back, in the same order both ways.
 */
package org.valvirio.almanac;

public final class Rasi {
    /**
     * An unknown name gives 0, which getRasiName turns into ""; a null name throws
     * NullPointerException.
     */
    public static byte getRasiNumber(String rashiName) {
        switch (rashiName) {
          case "Mesa":    return 1;
          case "Vrsabha": return 2;
          case "Mithuna": return 3;
          case "Karka":   return 4;
          case "Simha":   return 5;
          case "Kanya":   return 6;
          case "Tula":    return 7;
          case "Vrscika": return 8;
          case "Dhanus":  return 9;
          case "Makara":  return 10;
          case "Kumbha":  return 11;
          case "Mina":    return 12;
        }
        return 0;
    }

    /**
     * Any number outside 1 to 12, including 0 and negative bytes, leaves rasiName at "". So
     * getRasiName(getRasiNumber(x)) gives back x for each listed name.
     */
    public static String getRasiName(byte number) {
        String rasiName = "";
        switch (number) {
          case 1: rasiName = "Mesa"; break;
          case 2: rasiName = "Vrsabha"; break;
          case 3: rasiName = "Mithuna"; break;
          case 4: rasiName = "Karka"; break;
          case 5: rasiName = "Simha"; break;
          case 6: rasiName = "Kanya"; break;
          case 7: rasiName = "Tula"; break;
          case 8: rasiName = "Vrscika"; break;
          case 9: rasiName = "Dhanus"; break;
          case 10: rasiName = "Makara"; break;
          case 11: rasiName = "Kumbha"; break;
          case 12: rasiName = "Mina"; break;
        }
        return rasiName;
    }
}
