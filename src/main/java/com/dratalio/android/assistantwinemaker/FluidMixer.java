package com.dratalio.android.assistantwinemaker;

import android.content.Context;

/**
 * Mixes two alcohol fluids. The first constructor takes both volumes as given; the second finds
 * the volume of fluid 2 for a target strength at 20°C. Every result field stays NaN until the
 * calculation assigns it.
 */
public class FluidMixer {
    // Смешиваем 2 жидкости

    private static final String TAG = "FluidMixer___";

    private final Context context;
    private final WinemakerDB winemakerDB; // Класс для получения данных из базы

    AlcoholFluid af1;       // Жидкость_1
    AlcoholFluid af2;       // Жидкость_2

    double percentMassMix = Double.NaN;       // среднее процентное соотношение массы смеси
    double densityMassMix = Double.NaN;       // среднее плотность при смешивании
    double percentVolumeMix = Double.NaN;     // Процент объема в смеси
    double temperatureMix = Double.NaN;       // Температура смеси при смешивании
    double percentVolumeMix20 = Double.NaN;   // Процент объема в смеси пересчитанный к температуре 20С

    double fluid2Volume = Double.NaN;   // Объем 2 жидкости, если найден по % при смешивании

    public FluidMixer(Context context, AlcoholFluid af1, AlcoholFluid af2) {
        this.context = context;

        winemakerDB = WinemakerDB.getInstance(context);
        // The database is initialized before calculateMix, because both calculations read its
        // tables.
        winemakerDB.initializeDataBase();

        this.af1 = af1;
        this.af2 = af2;

        try{
            calculateMix();
        }catch (WException e){
            e.printStackTrace();
        }
    }

    /**
     * af2's volume is overwritten with the volume this calculation finds.
     */
    public FluidMixer(Context context, AlcoholFluid af1, AlcoholFluid af2,  double percentVolume20) {
        // при смешивании нужно учесть температуру, но
        // как это сделать, если температура смеси задается % объема ?
        this.context = context;

        winemakerDB = WinemakerDB.getInstance(context);
        winemakerDB.initializeDataBase();

        this.af1 = af1;
        this.af2 = af2;

        try{
            calculatePercent(percentVolume20);
        }catch (WException e){
            e.printStackTrace();
        }
    }

    private void calculatePercent(double percentVolume) throws WException{
        // Расчет крепости спиртной смеси при смешивании к температуре 20С
        // при смешивании нужно учесть температуру, но как это сделать, если температура смеси задается?
        // Берем %жидкости1, крепость смеси берем из таблицы процент (20С) : плотность.
        // Пояснение:
        // 1. Формула расчета не учитывает температуру, поэтому использую плотность в качестве параметра.
        // 2. Если исходные данные (крепости смешиваемых жидкостей) приведены к 20С,
        //    то и результат получаем тоже в % (20С)
        // 3. Расход 2-ой жидкости нужно посчитать по %, а температура получится автоматически.

        percentVolumeMix20 = percentVolume;

        // Here [0] is density and [1] is mass percent; dmv_byPercentMass below puts volume percent
        // in [2].
        double[] dmv = winemakerDB.dmv_byPercentVolume(percentVolumeMix20); // плотность
        densityMassMix = dmv[0];  // в этом аттрибуте лежит плотность !
        percentMassMix = dmv[1];  // процентное соотношение массы

        // находим массу второй жидкости через формулу Пирсона
        double[] pearson = WCalculator.pearsonSquare(af1,af2,percentMassMix);
        // Mass of fluid 2 from the Pearson parts, e.g. m1 = 10 with parts 3 : 2 gives m2 = 10 * 2
        // / 3 ≈ 6.67.
        double m2 = af1.getMass()*pearson[1]/pearson[0];

        fluid2Volume = m2/af2.getDensity();

        // добавляем объем найденный по % процентам
        af2.setVolume(fluid2Volume);

        // Uses the computed m2 directly, not af2.getMass(), so the balance does not depend on what
        // setVolume did to af2's mass.
        temperatureMix = temperatureBalance(af1.getTemperature(), af1.getMass(), af2.getTemperature(), m2);
        // Converts the strength from 20°C to the strength at the mix temperature.
        percentVolumeMix = winemakerDB.ac_PercentByTemperaturePercent20(temperatureMix, percentVolumeMix20);
    }

    private void calculateMix() throws WException{
        // Расчет всех параметров при смешивании жидкости при заданом объеме
        // percentMassMix - среднее процентное соотношение массы
        // temperatureMix - температура смеси при смешивании
        // densityMassMix - плотность при смешивании
        // percentVolumeMix20 - вспомогательный параметр

        // Процент спирта в смеси :
        // Расчитываем по Пирсону массовый процент и переводим в % по объему (используя алко таблицу)
        percentMassMix = WCalculator.pearsonSquare(af1, af2); // получаем массовый процент

        // Mass-weighted temperature; both fluids are treated as having the same heat capacity.
        temperatureMix = temperatureBalance(af1.getTemperature(), af1.getMass(), af2.getTemperature(), af2.getMass());

        double[] dmv = winemakerDB.dmv_byPercentMass(percentMassMix);

        densityMassMix = dmv[0];            // Плотность
        percentVolumeMix20 = dmv[2];        // % объема жидкости, который получился бы при 20С

        percentVolumeMix = winemakerDB.ac_PercentByTemperaturePercent20(temperatureMix, percentVolumeMix20);

    }


    public double getPercentMassMix() {
        return percentMassMix;
    }

    public double getTemperatureMix() {
        return temperatureMix;
    }

    public double getDensityMassMix() {
        return densityMassMix;
    }

    public double getPercentVolumeMix() {
        return percentVolumeMix;
    }

    public double getPercentVolumeMix20() {
        return percentVolumeMix20;
    }

    public double getMassMix() {
        return af1.getMass() + af2.getMass();
    }

    public double getVolumeMix() {
        // Mass over the mix density; NaN if the density was never computed.
        return getMassMix() / densityMassMix;
    }

    public double getFluid2Volume() {
        return fluid2Volume;
    }

    @Override
    public String toString() {
        // The temperature is passed twice because the format uses it both as a label and as the
        // first value.
        return String.format("temperatureMix:%.1f " +
                        "percentMassMix:%.2f " +
                        "percentVolumeMix(%.1f):%.2f  " +
                        "getPercentVolumeMix(20):%.2f  " +
                        "getDensityMassMix():%.5f",
                getTemperatureMix(),
                getPercentMassMix(),
                getTemperatureMix(),
                getPercentVolumeMix(),
                getPercentVolumeMix20(),
                getDensityMassMix()
        );
    }

    public String shareString() {
        /* Вид сообщения примерно такой
            1-ая жидкость
            Темп.: 6,0°C Кр.: 40,0% Об.:25,5l
            2-ая жидкость
            Темп.: 22,0°C Кр.: 95,0% Об.: 6,5l (по %: 7.8)
            Смесь
            Температура: 11,1C
            %алко в смеси: 31,48% при тем. 11,1
            %алко в смеси: 27,20% при тем. 20С
         */
        AlcoholFluid af = new AlcoholFluid(context,
                                    af2.getTemperature(),
                                    af2.getPercentVolume(),
                                    Double.isNaN(getFluid2Volume()) ? af2.getVolume() : getFluid2Volume() );

        // Nine %s slots, filled in this order: three captions with the fluid texts, then
        // label/value pairs for temperature, percent at that temperature and percent at 20°C.
        return String.format(   "%s\n%s\n%s\n%s\n%s\n%s: %s\n%s: %s\n%s: %s\n",

                context.getString(R.string.liquid_1), af1.shareString(),

                context.getString(R.string.liquid_2), af.shareString(),

                context.getString(R.string.mixture),

                context.getString(R.string.temperature),
                Common.formatTemperature(getTemperatureMix()),

                String.format(context.getString(R.string.percent_volume_temperature), Common.formatTemperature(getTemperatureMix()) ),
                Common.formatPercent(getPercentVolumeMix()),

                context.getString(R.string.percent_volume_20),
                Common.formatPercent(getPercentVolumeMix20())
        );
    }

    /**
     * Weighted mean, e.g. 25.5 at 6°C and 6.5 at 22°C: (153 + 143) / 32 = 9.25. If both masses are
     * zero the result is 0/0 = NaN.
     */
    private double temperatureBalance(double t1, double m1, double t2, double m2){
        // метод для расчета средней температуры
        return (t1 * m1 + t2 * m2) / (m1 + m2);

    }

}
