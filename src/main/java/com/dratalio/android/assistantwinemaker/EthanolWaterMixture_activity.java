/*
 * Computes what happens when two water–ethanol liquids are mixed, each given by temperature,
 * measured strength and volume. Every edit goes through one listener that narrows the paired
 * field's allowed range from WinemakerDB and then runs recalc. recalc builds an AlcoholFluid per
 * liquid, shows its strength at 20 °C, mass percent and density, and feeds both liquids to a
 * FluidMixer. In mix mode the mixture strength is the output; in percent mode the user types a
 * target strength and the second volume becomes the output. The canRecalc and recalcing flags gate
 * recalc, so fields are loaded first (from SharedPreferences in onResume, or from defaults) and
 * recalc runs once at the end; valid inputs are saved back when the activity stops or saves state.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EthanolWaterMixture_activity extends AppCompatActivity {

    private static final String TAG = "EthanolWaterMixture___";

    /**
     * Smallest volume either liquid editor accepts; recalc also raises a computed second volume
     * below it to this value, so a computed 0.0004 is shown as 0.001.
     */
    private final double liquidMinVolume = 0.001;
    /**
     * Kept false while fields are filled in bulk by restore or defaults, so recalc calls from the
     * listener return without computing from half-loaded values; it is set true just before the
     * single final recalc.
     */
    boolean canRecalc = false;
    /**
     * True while recalc runs; if writing results into editor fields calls back into recalc, the
     * nested call returns at once.
     */
    boolean recalcing = false;
    /**
     * Last mixer built by recalc; the share button reads its text, so sharing uses the most recent
     * successful computation.
     */
    private FluidMixer mixer = null;
    /**
     * Bundle from onCreate or from the latest onSaveInstanceState; onResume compares the theme and
     * language stored in it with the current settings.
     */
    private Bundle mySavedInstanceState = null;

    private WinemakerDB winemakerDB;

    private NumberErrorEdit liq1_volume_percent;   // Крепость первой жидкости
    private NumberErrorEdit liq1_temperature;      // Температура первой жидкости
    private NumberErrorEdit liq1_volume;           // Объем первой жидкости

    private NumberErrorEdit liq2_volume_percent;   // Крепость второй жидкости
    private NumberErrorEdit liq2_temperature;      // Температура второй жидкости
    private NumberErrorEdit liq2_volume;           // Объем второй жидкости

    private NumberErrorEdit result_volume_percent; // Концентрация смеси (редактируемое поле)

    private TextView percvoltemp_tv;

    private TextView        liq1_volume_percent20; // Крепость первой жидкости при 20 С
    private TextView        liq1_mass_percent;     // Массовая концентрация первой жидкости
    private TextView        liq1_density;          // Плотность первой жидкости при 20 градусах

    private TextView        liq2_volume_percent20; // Крепость второй жидкости при 20 С
    private TextView        liq2_mass_percent;     // Массовая концентрация второй жидкости
    private TextView        liq2_density;          // Плотность второй жидкости при 20 градусах

    private TextView result_temperature_balance;   // Температура смеси
    private TextView result_volume_percent_temperature; // Концентрация смеси при фактической температуре
    private TextView result_volume_tv; // Объем смеси

    /**
     * Mix mode: both volumes are inputs and the mixture strength is computed. Percent mode: the
     * target strength is an input and the second volume is computed.
     */
    private final int CALCMETHOD_MIX = 1;
    private final int CALCMETHOD_PERCENT = 2;

    private ImageButton share_bb; // Поделиться результатом

    /**
     * Starts at 0, which matches neither mode, so the first setCalcMethod call with either mode
     * passes its equality check and sets up the views.
     */
    private int calcMethod = 0;

    /**
     * Maps the checked radio button to a mode; callbacks for a button that is not checked are
     * ignored.
     */
    RadioGroup.OnCheckedChangeListener onCalcMethodChanged = new RadioGroup.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rb =  group.findViewById(checkedId);
            if (rb.isChecked()) {
                if (rb == findViewById(R.id.calcmethod_mix_rb)){
                    setCalcMethod(CALCMETHOD_MIX);
                }
                else if (rb == findViewById(R.id.calcmethod_percent_rb)){
                    setCalcMethod(CALCMETHOD_PERCENT);
                }
            }
        } };

    private NumberErrorEdit.OnSomethingChangeListener editorValueChanged = new NumberErrorEdit.OnSomethingChangeListener() {
        @Override
        public void onValueChanged(NumberErrorEdit editorView, String val, int error) {
            // Temperature and strength limit each other: a valid strength narrows that liquid's
            // temperature range to what WinemakerDB covers for it, and a valid temperature narrows
            // the strength range. After any change the results are recalculated and sharing is
            // enabled only when all seven editors are valid.
            if (editorView == result_volume_percent) {
            }
            else if (editorView == liq1_volume_percent) {
                // influence on liq1_temperature edit box Min&Max temperature
                if (editorView.isValid()) {
                    double[] minMax_temperature = winemakerDB.getMinMaxTemperatureByAreometer(editorView.getValue());
                    liq1_temperature.setMinMax(minMax_temperature);
                }
            }
            else if (editorView == liq2_volume_percent) {
                // influence on liq2_temperature edit box Min&Max temperature
                if (editorView.isValid()) {
                    double[] minMax_temperature = winemakerDB.getMinMaxTemperatureByAreometer(editorView.getValue());
                    liq2_temperature.setMinMax(minMax_temperature);
                }
            }
            else if (editorView == liq1_temperature) {
                // influence on liq1_volume_percent edit box Min&Max percentVolume
                if (editorView.isValid()) {
                    double[] minMax_percentVolume = winemakerDB.getMinMaxAreometerByTemperature(editorView.getValue());
                    liq1_volume_percent.setMinMax(minMax_percentVolume);
                }
            }
            else if (editorView == liq2_temperature) {
                // influence on liq2_volume_percent edit box Min&Max percentVolume
                if (editorView.isValid()) {
                    double[] minMax_percentVolume = winemakerDB.getMinMaxAreometerByTemperature(editorView.getValue());
                    liq2_volume_percent.setMinMax(minMax_percentVolume);
                }
            }
            else if (editorView == liq1_volume) {
            }
            else if (editorView == liq2_volume) {
            }

            recalc();
            Common.enableView(share_bb, validData());
        }

        @Override
        public void onShowError(NumberErrorEdit editorView, String val, int error) {
            Common.showNumberError(EthanolWaterMixture_activity.this, editorView, error);
            if (editorView.isError()){
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mySavedInstanceState = savedInstanceState;
        }

        // Theme and language are applied before setContentView so the layout is inflated with
        // them.
        setTheme(Common.getTheme(this));
        Common.setLanguage(this, "");
        
        setContentView(R.layout.activity_ethanol_water_mixture);

        // The database is initialized before the min/max queries below read from it.
        winemakerDB = WinemakerDB.getInstance(this);
        winemakerDB.initializeDataBase();
        
        liq1_volume_percent = findViewById(R.id.liq1_volume_percent);
        liq1_volume_percent.setListener(editorValueChanged);
        liq2_volume_percent = findViewById(R.id.liq2_volume_percent);
        liq2_volume_percent.setListener(editorValueChanged);

        liq1_temperature = findViewById(R.id.liq1_temperature);
        liq1_temperature.setListener(editorValueChanged);
        liq2_temperature = findViewById(R.id.liq2_temperature);
        liq2_temperature.setListener(editorValueChanged);

        liq1_volume = findViewById(R.id.liq1_volume);
        liq1_volume.setListener(editorValueChanged);
        liq2_volume = findViewById(R.id.liq2_volume);
        liq2_volume.setListener(editorValueChanged);

        result_volume_percent = findViewById(R.id.result_volume_percent);
        result_volume_percent.setListener(editorValueChanged);

        // Min & Max for temperatures and percent volumes
        double[] minMaxTemperature = winemakerDB.getMinMaxTemperature();
        // Both liquids start with the full table range; the listener narrows them later once the
        // paired value is valid.
        liq1_temperature.setMinMax(minMaxTemperature);
        liq2_temperature.setMinMax(minMaxTemperature);

        double[] minMaxPercent = winemakerDB.getMinMaxAreometerPercent();
        liq1_volume_percent.setMinMax(minMaxPercent);
        liq2_volume_percent.setMinMax(minMaxPercent);

        liq1_volume.setValueMin(liquidMinVolume);
        liq2_volume.setValueMin(liquidMinVolume);
        
        // @formatter:off
        liq1_volume_percent20 = findViewById(R.id.liq1_volume_percent20);
        liq2_volume_percent20 = findViewById(R.id.liq2_volume_percent20);

        liq1_mass_percent = findViewById(R.id.liq1_mass_percent);
        liq2_mass_percent = findViewById(R.id.liq2_mass_percent);

        liq1_density = findViewById(R.id.liq1_density);
        liq2_density = findViewById(R.id.liq2_density);

        result_temperature_balance = findViewById(R.id.result_temperature_balance);
        result_volume_percent_temperature = findViewById(R.id.result_volume_percent_temperature);

        result_volume_tv = findViewById(R.id.result_volume_tv);

        percvoltemp_tv = findViewById(R.id.percvoltemp_tv);

        ((RadioGroup) findViewById(R.id.calcmethod_rg)).setOnCheckedChangeListener(onCalcMethodChanged);

        share_bb = findViewById(R.id.share_bb);
        share_bb.setOnClickListener(onShareClicked);

        ImageButton menu_bb = findViewById(R.id.menu_bb);
        menu_bb.setOnClickListener(onMenuClicked);
        // @formatter:on

    }

    private String formatPercent(double value){
        return Common.formatDouble(value, Common.fmtPercent);
    }

    private String formatDensity(double value){
        return Common.formatDouble(value, Common.fmtDensity);
    }

    private String formatVolume(double value){
        return Common.formatDouble(value, Common.fmtVolume);
    }

    private String formatTemperature(double value){
        return Common.formatDouble(value, Common.fmtTemperature);
    }

    public int getCalcMethod() {
        return calcMethod;
    }

    public void setCalcMethod(int value) {
        // Same mode means nothing to do. This also ends the loop when the setChecked calls below
        // fire onCalcMethodChanged, which calls back here with the value already stored.
        if (calcMethod == value) {
            return;
        }
        calcMethod = value;
        // The locked theme color marks the block holding the computed field, whose editor is
        // disabled and not focusable; the input field of the same mode is unlocked.
        int lockedColor = Common.getThemeColor(this, R.attr.locked_cell);
        View result_percent_ll = findViewById(R.id.result_percent_ll);
        View l2_volume_ll = findViewById(R.id.l2_volume_ll);
        switch (calcMethod){
               case CALCMETHOD_MIX :
                    result_percent_ll.setBackgroundColor(lockedColor);
                    l2_volume_ll.setBackgroundColor(Color.TRANSPARENT);
                    result_volume_percent.setEnabled(false);
                    result_volume_percent.setFocusable(false);
                    result_volume_percent.setFocusableInTouchMode(false);
                    liq2_volume.setEnabled(true);
                    liq2_volume.setFocusable(true);
                    liq2_volume.setFocusableInTouchMode(true);
                    ((RadioButton) findViewById(R.id.calcmethod_mix_rb)).setChecked(true);
                    ((RadioButton) findViewById(R.id.calcmethod_percent_rb)).setChecked(false);
                   break;
               case CALCMETHOD_PERCENT :
                   result_percent_ll.setBackgroundColor(Color.TRANSPARENT);
                   l2_volume_ll.setBackgroundColor(lockedColor);
                   result_volume_percent.setEnabled(true);
                   result_volume_percent.setFocusable(true);
                   result_volume_percent.setFocusableInTouchMode(true);
                   liq2_volume.setEnabled(false);
                   liq2_volume.setFocusable(false);
                   liq2_volume.setFocusableInTouchMode(false);
                   ((RadioButton) findViewById(R.id.calcmethod_mix_rb)).setChecked(false);
                   ((RadioButton) findViewById(R.id.calcmethod_percent_rb)).setChecked(true);
                   break;
        }
        // Refreshes results for the new mode; during restore or defaults canRecalc is false, so
        // this returns without computing.
        recalc();
    }

    /**
     * Fills the derived fields of each liquid whose temperature and strength are valid and clears
     * those of an invalid one. It stops with results cleared if either liquid is incomplete or the
     * first volume has an error, and every exit resets recalcing.
     */
    private void recalc(){

        boolean liq1_data_ok = false;
        boolean liq2_data_ok = false;
        AlcoholFluid fluid1 = null;
        AlcoholFluid fluid2 = null;

        if (!canRecalc) {
            return;
        }
        if (recalcing) {
            return;
        }
        recalcing = true;

        // Check an entered data and print result
        // For fluid 1
        if (liq1_temperature.isValid() && liq1_volume_percent.isValid()){
            fluid1 = new AlcoholFluid(this, liq1_temperature.getValue(), liq1_volume_percent.getValue());
            liq1_volume_percent20.setText(formatPercent(fluid1.getPercentVolumeReal()));
            liq1_mass_percent.setText(formatPercent(fluid1.getPercentMass()));
            liq1_density.setText(formatDensity(fluid1.getDensity()));
            liq1_data_ok = true;
        }
        else{
            clearErrorValues(1);
        }

        // For fluid 2
        if (liq2_temperature.isValid() && liq2_volume_percent.isValid()){
            fluid2 = new AlcoholFluid(this, liq2_temperature.getValue(), liq2_volume_percent.getValue());
            liq2_volume_percent20.setText(formatPercent(fluid2.getPercentVolumeReal()));
            liq2_mass_percent.setText(formatPercent(fluid2.getPercentMass()));
            liq2_density.setText(formatDensity(fluid2.getDensity()));
            liq2_data_ok = true;
        }
        else{
            clearErrorValues(2);
        }

        // A mixture result needs both liquids, so results are cleared and the method stops.
        if (!liq1_data_ok || !liq2_data_ok){
            clearErrorValues(0);
            recalcing = false;
            return;
        }

        // Set volumes of fluid1 and fluid2
        if (liq1_volume.isError()){
            clearErrorValues(0);
            recalcing = false;
            return;
        }
        fluid1.setVolume(liq1_volume.getValue());

        // In percent mode an error in the second volume does not stop the method, since that
        // volume is the output and is overwritten below.
        if (liq2_volume.isError()){
            if (getCalcMethod() == CALCMETHOD_MIX){
                clearErrorValues(0);
                recalcing = false;
                return;
            }
        }
        else{
            fluid2.setVolume(liq2_volume.getValue());
        }


        double[] minMaxPercents;

        switch (getCalcMethod()){
            case CALCMETHOD_MIX : // calculate result_volume_percent
                // Set min&max 
                minMaxPercents = new double[] {winemakerDB.getMinMaxAreometerPercent()[0], winemakerDB.getMinMaxAreometerPercent()[1]};
                result_volume_percent.setMinMax(minMaxPercents);
                mixer = new FluidMixer(this, fluid1, fluid2);
                result_temperature_balance.setText(formatTemperature(mixer.getTemperatureMix()));
                percvoltemp_tv.setText(String.format(getString(R.string.percent_volume_temperature),
                        formatTemperature(mixer.getTemperatureMix())));
                result_volume_percent_temperature.setText(formatPercent(mixer.getPercentVolumeMix()));
                // The editable field receives the strength at 20 °C, while the TextView above
                // shows the strength at the mixture temperature.
                result_volume_percent.setValue(formatPercent(mixer.getPercentVolumeMix20()));
                result_volume_tv.setText(formatVolume(mixer.getVolumeMix()));
                break;
            case CALCMETHOD_PERCENT : //calculate liq2_volume
                // Set min&max 
                minMaxPercents = new double[] {Math.min(fluid1.getPercentVolumeReal(), fluid2.getPercentVolumeReal()), 
                                               Math.max(fluid1.getPercentVolumeReal(), fluid2.getPercentVolumeReal()) };
                // A mix of two liquids can only land between their strengths at 20 °C, so the
                // target is limited to that span; with 40 and 60, a target of 70 is invalid and
                // the results are cleared.
                result_volume_percent.setMinMax(minMaxPercents);
                // Fluid 2 is given fluid 1's volume before the four-argument FluidMixer computes
                // the second volume from the target strength.
                fluid2.setVolume(fluid1.getVolume());
                if (result_volume_percent.isValid()){
                    mixer = new FluidMixer(this, fluid1, fluid2, result_volume_percent.getValue());
                    // @formatter:off
                    double volume = mixer.getFluid2Volume();
                    if (volume < liquidMinVolume) {
                        volume = liquidMinVolume;
                    }
                    // The computed volume is written into the locked second-volume editor, so
                    // validData and the save code see it like a typed value.
                    liq2_volume.setValue(formatVolume(volume));
                    result_temperature_balance.setText(formatTemperature(mixer.getTemperatureMix()));
                    percvoltemp_tv.setText(String.format(getString(R.string.percent_volume_temperature),
                            formatTemperature(mixer.getTemperatureMix())));
                    result_volume_percent_temperature.setText(formatPercent(mixer.getPercentVolumeMix()));

                    result_volume_tv.setText(formatVolume(mixer.getVolumeMix()));
                    // @formatter:on
                }
                else{
                    clearErrorValues(0);
                }

                break;
        }

        recalcing = false;
    }

    /**
     * 0 clears only the results; 1 or 2 also clears that liquid's strength at 20 °C, mass percent
     * and density. In every case the computed editor of the current mode is emptied, so a stale
     * output never counts as valid.
     */
    private void clearErrorValues(int liqNumber){
        // @formatter:off
        if (liqNumber == 1){
            liq1_volume_percent20.setText("");
            liq1_mass_percent.setText("");
            liq1_density.setText("");
        }
        else if (liqNumber == 2){
            liq2_volume_percent20.setText("");
            liq2_mass_percent.setText("");
            liq2_density.setText("");
        }

        result_temperature_balance.setText("");
        result_volume_percent_temperature.setText("");

        result_volume_tv.setText("");

        switch (getCalcMethod()) {
            case CALCMETHOD_MIX:
                result_volume_percent.setValue("");
                break;
            case CALCMETHOD_PERCENT:
                liq2_volume.setValue("");
                break;
        }
        // @formatter:on
    }

    /**
     * True only when all seven editors hold valid values, including the computed one; this gates
     * both sharing and saving.
     */
    private boolean validData() {
        return (liq1_temperature.isValid() && liq1_volume_percent.isValid() && liq1_volume.isValid() &&
                liq2_temperature.isValid() && liq2_volume_percent.isValid() && liq2_volume.isValid() &&
                result_volume_percent.isValid());
    }

    // @formatter:off
    private static final String KEY_CALCMETHOD = "calcmethod";
    /**
     * Preference keys for the mode and for the input that belongs to it; the fluids themselves go
     * under Common's keys as JSON.
     */
    private static final String KEY_MIXPERCENT = "mixpercent";
    private static final String KEY_VOLUME = "mixvolume";
    // @formatter:on


    private void activityParameters_Save() {
        // Each liquid is stored as AlcoholFluid JSON. Besides that, only the input of the current
        // mode is saved: the second volume in mix mode or the target strength in percent mode.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        AlcoholFluid fluid1 = new AlcoholFluid(this, liq1_temperature.getValue(),
                liq1_volume_percent.getValue(),
                liq1_volume.getValue());
        editor.putString(Common.KEY_FLUID1, fluid1.toJSON().toString());
        AlcoholFluid fluid2 = new AlcoholFluid(this, liq2_temperature.getValue(),
                liq2_volume_percent.getValue(),
                liq2_volume.getValue());
        editor.putString(Common.KEY_FLUID2, fluid2.toJSON().toString());

        editor.putInt(KEY_CALCMETHOD, getCalcMethod());
        switch (getCalcMethod()){
            case CALCMETHOD_MIX :
                editor.putFloat(KEY_VOLUME, (float) liq2_volume.getValue());
                break;
            case CALCMETHOD_PERCENT :
                editor.putFloat(KEY_MIXPERCENT, (float) result_volume_percent.getValue());
                break;
        }

        editor.apply();
    }

    private void activityParameters_Restore() {
        // Recalc is held off while every field is filled, then run once at the end.
        canRecalc = false;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        AlcoholFluid fluid1 = AlcoholFluid.fromJSON(this, sp.getString(Common.KEY_FLUID1, ""));
        // A missing or unreadable fluid record falls back to defaults.
        if (fluid1 == null) {
            activityParameters_Defaults();
            return;
        }
        liq1_temperature.setValue(fluid1.getTemperature());
        liq1_volume_percent.setValue(fluid1.getPercentVolume());
        liq1_volume.setValue(fluid1.getVolume());

        AlcoholFluid fluid2 = AlcoholFluid.fromJSON(this, sp.getString(Common.KEY_FLUID2, ""));
        if (fluid2 == null) {
            activityParameters_Defaults();
            return;
        }
        liq2_temperature.setValue(fluid2.getTemperature());
        liq2_volume_percent.setValue(fluid2.getPercentVolume());
        liq2_volume.setValue(fluid2.getVolume());

        // The mode defaults to mix when none was saved. The mode's own input is then reloaded,
        // with 1.0 when its key is absent; in mix mode this overwrites the second volume read from
        // the fluid record.
        int method = sp.getInt(KEY_CALCMETHOD, CALCMETHOD_MIX);
        switch (method){
            case CALCMETHOD_MIX :
                liq2_volume.setValue(sp.getFloat(KEY_VOLUME, 1.0f));
                break;
            case CALCMETHOD_PERCENT :
                result_volume_percent.setValue(sp.getFloat(KEY_MIXPERCENT, 1.0f));
                break;
        }
        setCalcMethod(method);

        // Saved values may fail the editors' current limits, in which case everything is reset to
        // defaults.
        if (!validData()){
            activityParameters_Defaults();
        }
        else {
            canRecalc = true;
            recalc();
        }
    }

    private void activityParameters_Defaults() {
        // Starts from 40% at 36.6 °C and 60% at 20 °C, one unit of each, in mix mode; recalc is
        // gated off until all of these are set.
        canRecalc = false;
        liq1_temperature.setValue(36.6);
        liq1_volume_percent.setValue(40.0);
        liq1_volume.setValue(1.0);
        liq2_temperature.setValue(20.0);
        liq2_volume_percent.setValue(60.0);
        liq2_volume.setValue(1.0);
        setCalcMethod(CALCMETHOD_MIX);
        canRecalc = true;
        recalc();
    }

    private MkPopupMenu mkPopupMenu;
    /**
     * Each menu item opens another activity and closes the popup.
     */
    private View.OnClickListener onMenuTablesClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EthanolWaterMixture_activity.this, Tables_activity.class);
            startActivity(intent);
            mkPopupMenu.dismiss();
        }
    };

    private View.OnClickListener onMenuSettingsClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EthanolWaterMixture_activity.this, Settings_activity.class);
            startActivity(intent);
            mkPopupMenu.dismiss();
        }
    };

    private View.OnClickListener onMenuAboutClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EthanolWaterMixture_activity.this, About_activity.class);
            startActivity(intent);
            mkPopupMenu.dismiss();
        }
    };

    private void prepareAppMenu(){
        mkPopupMenu = new MkPopupMenu(this, R.layout.menu_container_1);
        mkPopupMenu.addItem(R.layout.menu_item, R.string.appmenu_tables, R.drawable.ic_table, null, onMenuTablesClicked);
        mkPopupMenu.addItem(R.layout.menu_item, R.string.appmenu_settings, R.drawable.ic_settings, null, onMenuSettingsClicked);
        mkPopupMenu.addItem(R.layout.menu_item, R.string.appmenu_about, R.drawable.ic_info, null, onMenuAboutClicked);
    }


    private View.OnClickListener onMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fresh popup is built on each click and then shown anchored to the menu button.
            prepareAppMenu();
            mkPopupMenu.show(findViewById(R.id.menu_bb));
        }
    };

    private View.OnClickListener onShareClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text comes from the last mixer; the share button is enabled only while
            // validData holds.
            sendIntent.putExtra(Intent.EXTRA_TEXT, mixer.shareString());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // If the language or theme differs from what was stored with the instance state, the
        // activity is relaunched with the same intent so that they take effect.
        if (mySavedInstanceState != null) {
            String current_lang = mySavedInstanceState.getString(getString(R.string.pref_language_key));
            int current_theme = mySavedInstanceState.getInt(getString(R.string.pref_theme_key));

            String lang = Common.getLanguage(this);
            int theme = Common.getTheme(this);
            if ( !current_lang.equals(lang) || current_theme != theme){
                Common.LogD(TAG, "onResume: restart intent");
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }

        // Inputs are reloaded from preferences on every resume.
        activityParameters_Restore();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only complete, valid inputs are persisted, so the state that restore reads from here is
        // never partly filled.
        if (validData()) {
            activityParameters_Save();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme and language are stored so onResume can detect a settings change; the language
        // falls back to "en" when it is unset.
        outState.putInt(getString(R.string.pref_theme_key), Common.getTheme(this));
        outState.putString(getString(R.string.pref_language_key), sp.getString(getString(R.string.pref_language_key), "en"));

        if (validData()){
            activityParameters_Save();
        }
        // Kept for the comparison in onResume.
        mySavedInstanceState = outState;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


}
