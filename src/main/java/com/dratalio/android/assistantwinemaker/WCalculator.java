package com.dratalio.android.assistantwinemaker;

// Правило Пирсона (конверт Пирсона) для смешивания двух спиртовых жидкостей по массе

public class WCalculator {

    /**
     * Mass percent of ethanol in the mix of both fluids as given: (m1·p1 + m2·p2) / (m1 + m2).
     */
    public static double pearsonSquare(AlcoholFluid af1, AlcoholFluid af2) {
        double m1 = af1.getMass();
        double m2 = af2.getMass();
        return (m1 * af1.getPercentMass() + m2 * af2.getPercentMass()) / (m1 + m2);
    }

    /**
     * Parts by mass for reaching percentMassMix: [0] of fluid 1 = |p2 - pmix|, [1] of fluid 2 = |p1 - pmix|.
     */
    public static double[] pearsonSquare(AlcoholFluid af1, AlcoholFluid af2, double percentMassMix) {
        return new double[]{Math.abs(af2.getPercentMass() - percentMassMix),
                Math.abs(af1.getPercentMass() - percentMassMix)};
    }
}
