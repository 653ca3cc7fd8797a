/*
 * Holds one shared instance of each rule, created eagerly with the class. Rule constructors are
 * package-private, so code outside this package reaches the rules through getInstance and these
 * fields.
 */
package org.aldedex.ekadasi.inauspicious;

import org.aldedex.ekadasi.DefaultEphemerisConfig;

public final class InauspiciousRules extends DefaultEphemerisConfig {

    private static final InauspiciousRules instance = new InauspiciousRules();

    private InauspiciousRules() {
    }

    public static InauspiciousRules getInstance() {
        return instance;
    }

    /**
     * Each field is final, so every caller shares the same rule objects.
     */
    public final ShoonyaNakshatra shoonyaNakshatra = new ShoonyaNakshatra();
    public final GalagrahaTithi galagrahaTithi = new GalagrahaTithi();
    public final ChandraGrahan chandraGrahan = new ChandraGrahan();
    public final ShoonyaTithi shoonyaTithi = new ShoonyaTithi();
    public final ShoonyaLagna shoonyaLagna = new ShoonyaLagna();
    public final DagdhaTithi dagdhaTithi = new DagdhaTithi();
    public final ParvaTithi parvaTithi = new ParvaTithi();
    public final SuryaGrahan suryaGrahan = new SuryaGrahan();
}
