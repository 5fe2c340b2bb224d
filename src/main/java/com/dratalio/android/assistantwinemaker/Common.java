/*
 * Shared static helpers for numeric rounding and display formatting, number-field error text,
 * enabling or disabling view trees, and theme and language selection from default
 * SharedPreferences. The format pattern constants are reused by the formatX helpers and by
 * AlcoholFluid. Screens call getTheme and setLanguage before inflating layouts, so the preferences
 * take effect for that activity's resources.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.util.Locale;

//          Общие процедуры и функции


public class Common {
    public static   final String KEY_FLUID1 = "fluid1";
    public static   final String KEY_FLUID2 = "fluid2";
    /**
     * Alpha that enableView applies to a disabled view.
     */
    private static final float DISABLED_ALPHA = 0.3F;
    private static final String  TAG = "Common___ ";

    /**
     * In these DecimalFormat patterns '#' omits trailing zeros, so 12.5 with "#.##" prints "12.5".
     */
    public static final String fmtTemperature="#.#";
    public static final String fmtPercent="#.##";
    public static final String fmtDensity="#.#####";
    public static final String fmtVolume="#.###";

    /**
     * LogD writes only while DEBUG is true, and the flag starts false.
     */
    private static boolean DEBUG;

    public static void LogD(String tag, String msg) {
        if(DEBUG) { Log.d(tag, msg); }
    }

    public static double round(double value, int places) {
        // Locale.US keeps '.' as decimal separator so Double.valueOf can parse it
        return Double.valueOf(String.format(Locale.US, "%." + places + "f", value));
    }

    public static double trunc(double value, int places){
        double multiplier = Math.pow(10, places);
        // The int cast cuts toward zero: trunc(1.239, 2) gives 123.9 → 123 → 1.23, and −1.239
        // gives −1.23. Scaled values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        return  (int)(multiplier * value) / multiplier;
    }


    public static String formatDouble(double value, String pattern){
        // A new DecimalFormat is built on each call and uses the default locale's separators,
        // unlike round, which forces '.'.
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(value);
    }

    public static String formatPercent(double value){
        return formatDouble(value, fmtPercent);
    }

    public static String formatDensity(double value){
        return formatDouble(value, fmtDensity);
    }

    public static String formatVolume(double value){
        return formatDouble(value, fmtVolume);
    }

    public static String  formatTemperature(double value){
        return formatDouble(value, fmtTemperature);
    }


    /**
     * ERROR_MIN shows the minimum and ERROR_MAX the maximum; any other value shows no limit message.
     */
    public static void showNumberError(Context ctx, NumberErrorEdit edit, int errorType){
        String errStr="";
        double errNumber=Double.NaN;

        switch (errorType){
            case NumberErrorEdit.ERROR_MIN:
                errStr=ctx.getString(R.string.err_min);
                errNumber=edit.getValueMin();
                break;
            case NumberErrorEdit.ERROR_MAX:
                errStr=ctx.getString(R.string.err_max);
                errNumber=edit.getValueMax();
                break;
        }
        // errStr is a resource format holding the limit, printed with up to three decimals. For
        // other error types the empty format makes the error text empty.
        edit.setErrorText(String.format(errStr,new DecimalFormat(fmtVolume).format(errNumber)));
    }

    // view - disable/enable all child to details
    public static void enableView(View view, boolean enable)
    {
        view.setEnabled(enable);
        view.setAlpha(enable ? 1.0f : DISABLED_ALPHA);
        if (view instanceof ViewGroup) {
            // Only direct children get setEnabled, and deeper descendants keep their state. The
            // parent's alpha still dims the whole subtree visually.
            for (int idx = 0; idx < ((ViewGroup)view).getChildCount(); ++idx) {
                ((ViewGroup)view).getChildAt(idx).setEnabled(enable);
            }
        }
    }

    // получить цвет из текущей темы по id аттрибута
    public static int getThemeColor(Context ctx, int attrID){
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference attribute is followed to its final value before data
        // is read.
        ctx.getTheme().resolveAttribute(attrID, typedValue, true);
        return typedValue.data;
    }

    /**
     * Maps a stored theme key to a style: an empty key, the light key and any unknown key give the
     * light wood style, and only the dark key gives the dark style.
     */
    public static int getTheme(Context ctx,String sTheme){
        if(sTheme.isEmpty())return R.style.AppTheme_WoodLight;      // default
        if(sTheme.equals(ctx.getString(R.string.theme_light_wood_key)))return R.style.AppTheme_WoodLight;
        if(sTheme.equals(ctx.getString(R.string.theme_dark_wood_key)))return R.style.AppTheme_WoodDark;

        return R.style.AppTheme_WoodLight; // default
    }

    /**
     * Any style id other than the two wood themes returns "unknown".
     */
    public static String  getThemeName(Context ctx,int nTheme){
        String themeName="unknown";
        switch (nTheme) {
            case R.style.AppTheme_WoodLight:
                themeName = ctx.getString(R.string.theme_light_wood_name);
                break;
            case R.style.AppTheme_WoodDark:
                themeName = ctx.getString(R.string.theme_dark_wood_name);
                break;
        }
        return themeName;
    }

    public static int getTheme(Context ctx){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // When no theme is saved, the light wood key is used.
        return  getTheme(ctx, sharedPref.getString(ctx.getString(R.string.pref_theme_key),ctx.getString(R.string.theme_light_wood_key)));
    }

    public static String  getThemeName(Context ctx,String sTheme){
        return getThemeName(ctx,getTheme(ctx,sTheme));
    }

    /**
     * Same check and locale update as setLanguage. It returns true when the saved language,
     * default "en", differs from sLanguage, and only then updates the resources.
     */
    public static boolean isLanguageChanged(Context ctx,String sLanguage){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String sPrefLang =sharedPref.getString(ctx.getString(R.string.pref_language_key),"en");
        if(!sPrefLang.equals(sLanguage)){
            Resources resources=ctx.getResources();
            DisplayMetrics metrics=resources.getDisplayMetrics();
            Configuration configuration=resources.getConfiguration();
            configuration.locale=new Locale(sPrefLang.toLowerCase());
            resources.updateConfiguration(configuration,metrics);
        }

        return !sPrefLang.equals(sLanguage);
    }

    public static boolean setLanguage(Context ctx,String sLanguage){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String sPrefLang =sharedPref.getString(ctx.getString(R.string.pref_language_key),"en");

        if(!sPrefLang.equals(sLanguage)){  // язык изменился, меняем locale и обновляем ресурсы
            Resources resources=ctx.getResources();
            DisplayMetrics metrics=resources.getDisplayMetrics();
            Configuration configuration=resources.getConfiguration();
            // The saved code is lower-cased into a Locale, and updateConfiguration applies it to
            // this context's resources, so later getString calls use that language.
            configuration.locale=new Locale(sPrefLang.toLowerCase());
            resources.updateConfiguration(configuration,metrics);
            return true;
        }

        return false;
    }

    public static String getLanguage(Context ctx){
        Resources resources=ctx.getResources();
        // Returns the current locale's string form, for example "en" or "en_US".
        return resources.getConfiguration().locale.toString();
    }

    public static String formatTemperatureDescription(String sFluidName, double temperature){
        // sFluidName must be a format string with one %s. A NaN temperature shows "?", and 18.27
        // shows "18.3".
        return String.format(sFluidName,!Double.isNaN(temperature)?formatTemperature(temperature):"?");
    }

    public static String removeCR(String srcIN){
        // Removes every line feed character.
        return srcIN.replaceAll("\\n","");
    }
}
