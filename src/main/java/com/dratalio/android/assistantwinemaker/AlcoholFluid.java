/*
 * Models a water–alcohol liquid from an areometer reading and its temperature, and derives the 20
 * °C alcohol percentage, density and mass percentage from lookup tables in WinemakerDB. The value
 * constructors round their inputs and run the derivation at once. getMass and getVolume then
 * convert between volume and mass through the stored density. toJSON and fromJSON store only
 * temperature, reading and volume, and the derived values are recomputed on load.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

// Жидкость, заключающая в себе данные Температура, Процент спирта, Объем, Масса, Плотность.
// Данный класс используется для расчета реального процента спирта, плотности и массы жидкости.


public class AlcoholFluid {
    private static final String TAG="AlcoholFluid___";

    /**
     * These keys are shared by toJSON and fromJSON, so renaming one makes earlier saved JSON
     * unreadable.
     */
    static final String joTemperature="temperature";
    static final String joPercentVolume="percentvolume";
    static final String joVolume="volume";

    private final Context context;
    private final WinemakerDB winemakerDB;

    private double temperature;             // температура фактическая при которой произведено измерение
    private double percentVolume;           // процент спирта по объему фактический при температуре temperature
    private double percentVolumeReal;       // процент спирта по объему фактический при температуре 20 градусов
    private double percentMass;             // процент спирта по массе фактический
    private double density;                 // плотность спирта
    private double volume;                  // введенный объем


    /**
     * NaN marks a value as not measured yet, and checkValidData relies on it. volume is not
     * assigned here, so it keeps Java's default 0.0 until setVolume is called. The database is
     * initialized before any lookup runs.
     */
    public AlcoholFluid(Context context){
        this.temperature = Double.NaN;
        this.percentVolume = Double.NaN;
        this.percentVolumeReal = Double.NaN;
        this.percentMass = Double.NaN;
        this.density = Double.NaN;
        this.context=context;
        this.winemakerDB=WinemakerDB.getInstance(context);
        winemakerDB.initializeDataBase();
    }

    // без установки объема volume
    public AlcoholFluid(Context ctx, double temperature, double percentVolume){
        this(ctx);
        // Inputs are rounded before lookup, for example 12.3456 % becomes 12.35. NaN survives
        // Common.round, makes checkValidData fail, and surfaces here as a RuntimeException.
        this.temperature = Common.round(temperature,1);
        this.percentVolume = Common.round(percentVolume,2);
        try{
            calcRealMassDensity();
        } catch (WException e) {
            throw new RuntimeException(e);
        }
    }

    public AlcoholFluid(Context ctx, double temperature, double percentVolume, double volume){
        this(ctx,temperature, percentVolume);
        // Volume is set after the calculation and has no effect on density or percentages.
        setVolume(volume);
    }

    // для определенной temperature и percentVolume рассчитываются percentVolumeReal, density и percentMass
    private void calcRealMassDensity() throws WException {
        checkValidData();
        this.percentVolumeReal = winemakerDB.ac_AreometerCelsius(this.temperature,this.percentVolume);
        this.density=winemakerDB.dmv_byPercentVolume(this.percentVolumeReal)[0];
        this.percentMass=winemakerDB.dmv_byDensity(this.density)[1];
    }

    public double getDensity(){ return this.density;}

    public double getPercentMass(){ return this.percentMass;}

    public double getPercentVolumeReal(){ return this.percentVolumeReal;}

    public double getTemperature(){ return this.temperature;}

    public double getPercentVolume(){ return this.percentVolume;}

    /**
     * mass = volume × density, for example 2 × 0.98 = 1.96 in the table's units. It returns NaN
     * instead of throwing when temperature or reading is missing.
     */
    public double getMass(double volume){
        double mass;
        try{
            checkValidData();
            mass=volume * this.density;
        } catch (WException e) {
            mass= Double.NaN;
        }
        return mass;
    }

    /**
     * Gives NaN only when the stored volume is NaN. An unset volume is 0.0, so the result is 0.
     */
    public double getMass(){
        if(Double.isNaN(this.volume)) { return Double.NaN;}
        else {return getMass(this.volume);}
    }

    /**
     * The inverse of getMass: volume = mass ÷ density, with the same NaN result for missing
     * inputs.
     */
    public double getVolume(double mass){
        double volume;
        try{
            checkValidData();
            volume=mass/this.density;
        } catch (WException e) {
            volume= Double.NaN;
        }
        return volume;
    }

    public double getVolume(){
        return volume;
    }

    public void setVolume(double volume){
        this.volume=volume;
    }

    private void checkValidData() throws WException {
        if(Double.isNaN(temperature) || Double.isNaN(percentVolume)) {
            // Code 101 identifies missing fluid parameters in WException.
            throw new WException(context.getString(R.string.e_fluid_parameters), 101);
        }
    }

    /**
     * JSONObject.put rejects NaN doubles with a JSONException. That is caught, so a fluid without
     * a temperature yields an object with no keys at all.
     */
    public JSONObject toJSON(){
        JSONObject jsObj=new JSONObject();
        try {
            jsObj.put(joTemperature,getTemperature());
            jsObj.put(joPercentVolume,getPercentVolume());
            jsObj.put(joVolume,getVolume());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj;
    }

    public static AlcoholFluid fromJSON(Context ctx, String sJSON){
        // It stays null when the string is malformed or any of the three keys is missing or not
        // numeric.
        AlcoholFluid af=null;
        try {
         JSONObject jsonObject= new JSONObject(sJSON);
            af=new AlcoholFluid(ctx,
                    jsonObject.getDouble(joTemperature),jsonObject.getDouble(joPercentVolume),jsonObject.getDouble(joVolume));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return af;
    }

    /**
     * Produces six "label: value" lines, each ending in a newline. The values use the Common
     * display patterns, so trailing zeros are dropped.
     */
    public String shareString() {
       return String.format("%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n",
               context.getString(R.string.percent_areometer), Common.formatDouble(getPercentVolume(),Common.fmtPercent),
               context.getString(R.string.temperature), Common.formatDouble(getTemperature(),Common.fmtTemperature),
               context.getString(R.string.percent_volume_20), Common.formatDouble(getPercentVolumeReal(), Common.fmtPercent),
               context.getString(R.string.percent_mass), Common.formatDouble(getPercentMass(),Common.fmtPercent),
               context.getString(R.string.density), Common.formatDouble(getDensity(),Common.fmtDensity),
               context.getString(R.string.volume), Common.formatDouble(getVolume(),Common.fmtVolume));
    }

    @Override
    public String toString() {
        return String.format("percVolume:%.2f temperature:%.1f percVolume20:%.2f percMass:%.5f density:%.5f volume:%.3f",
                getPercentVolume(),
                getTemperature(),getPercentVolumeReal(),getPercentMass(),getDensity(),getVolume());
    }
}
