package com.dratalio.android.assistantwinemaker;

/**
 * Static helpers only; no state is kept.
 */
public class LInterpolation {
    // Двумерная и трехмерная линейная интерполяция и экстраполяция
    // учитывая с какой скоростью, увеличивается x,
    // в той же пропорции увеличивается y, при условии,
    // что пропорция изменения x1-y1 и x2-y2 остается одинаковой
    // пересчитываем - по x, далее сдвигаем, масштабируем по y
    private static final String TAG = "LInterpolation___";

    /**
     * Worked example: x1 = 0, x2 = 10, y1 = 8, y2 = 5, y = 6 gives 8 - (10 / 5) * (8 - 6) = 4.
     */
    public static double getInterpolation( double x,
                                    double x1, double x2,
                                    double y1, double y2,
                                    double y  ){
        // для 2х значений интерполируемой переменной
        return (y1 - ((x2-x1) / (x2 - y2) * ( y1 - y )));
    }

    public static double getInterpolation( double x,
                                    double x1, double x2,
                                    double y1, double y2,
                                    double y,
                                    double y3,
                                    double z1, double z2,
                                    double z3  ){
        // для 3х значений интерполируемой переменной
        double t = (x - y) / (x2 - y);
        // t is 0 when x equals y and 1 when x equals x2; y_ moves linearly from z2 toward y2 with
        // it.
        double y_ = (y2 - z2) * t + z2;
        // Shifts y_ by its gap to the line from z1 to z3 at the same t, scaled by (y1 - x1) / (y1
        // - y3). Equal y1 and y3 divide by zero.
        double z_ = y_ - (y1 - x1) / (y1 - y3) * (y_ - (t * (z3 - z1) + z1));
        return z_;
    }
}
