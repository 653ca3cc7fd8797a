/*
 * Turns a masa name into its number from 1 to 13, and gives 0 for any name not listed.
 */
package org.valvirio.almanac;

public final class MasaNumbers {
    /**
     * A "(Second half)" spelling gets the same number as its plain name, so "Vamana Masa (Second
     * half)" gives 3; only names with such a case accept it. A null name throws
     * NullPointerException, as any switch on a String does.
     */
    public static byte getMasaNumber(String masaName) {
    	byte masaNumber = 0;
        switch (masaName) {
          case "Madhusudana Masa":
          case "Madhusudana Masa (Second half)":
            return 1;
          case "Trivikrama Masa":
          case "Trivikrama Masa (Second half)":
            return 2;
          case "Vamana Masa":
          case "Vamana Masa (Second half)":
            return 3;
          case "Sridhara Masa":
          case "Sridhara Masa (Second half)":
            return 4;
          case "Hrsikesa Masa":
          case "Hrsikesa Masa (Second half)":
            return 5;
          case "Padmanabha Masa":
          case "Padmanabha Masa (Second half)":
            return 6;
          case "Damodara Masa":
            return 7;
          case "Kesava Masa":
            return 8;
          case "Narayana Masa":
            return 9;
          case "Madhava Masa":
            return 10;
          case "Govinda Masa":
            return 11;
          case "Visnu Masa":
          case "Visnu Masa (Second half)":
            return 12;
          case "Purusottama-adhika Masa":
            return 13;
        }
        return masaNumber;
    }
}
