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
     * The value at x on the line through (xA, yA) and (xB, yB); the first argument is not used.
     * Worked example: x = 0, xA = 10, yA = 8, xB = 5, yB = 6 gives 8 - (10 / 5) * (8 - 6) = 4.
     */
    public static double getInterpolation( double unused,
                                    double x, double xA,
                                    double yA, double xB,
                                    double yB  ){
        // для 2х значений интерполируемой переменной
        return (yA - ((xA-x) / (xA - xB) * ( yA - yB )));
    }

    /**
     * The value at (x, y) between the lines y = yA and y = yB, each known at x0 and x1: vA0 and
     * vA1 on yA, vB0 and vB1 on yB.
     */
    public static double getInterpolation( double x,
                                    double y, double x1,
                                    double yA, double vA1,
                                    double x0,
                                    double yB,
                                    double vB0, double vA0,
                                    double vB1  ){
        // для 3х значений интерполируемой переменной
        double t = (x - x0) / (x1 - x0);
        // t is 0 when x equals x0 and 1 when x equals x1; vA moves linearly from vA0 toward vA1
        // with it.
        double vA = (vA1 - vA0) * t + vA0;
        // Shifts vA by its gap to the line from vB0 to vB1 at the same t, scaled by (yA - y) / (yA
        // - yB). Equal yA and yB divide by zero.
        return vA - (yA - y) / (yA - yB) * (vA - (t * (vB1 - vB0) + vB0));
    }
}
