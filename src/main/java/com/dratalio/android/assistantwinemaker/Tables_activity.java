/*
 * Presents four collapsible calculator tables, each a header row above a content panel, and keeps
 * at most one panel open at a time. A header click goes through setActive_table, which closes and
 * saves the open table, then restores and opens the newly chosen one from the default shared
 * preferences. Every editor reports to one listener, which narrows dependent ranges, reruns the
 * matching calculation through WinemakerDB or AlcoholFluid and updates shareString. The share
 * button is enabled or disabled by validValues after each change. onPause stores which table was
 * open along with its inputs, and onResume reopens that table.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Tables_activity extends AppCompatActivity {
    /**
     * Preference keys: the first stores the open table's header id, the AC key holds a JSON
     * string, and the rest each hold the float value of one editor.
     */
    private static final String ACTIVE_TABLE_RESOURCE_KEY = "activetableresource";
    private static final String AC_TABLE_KEY = "actable";
    private static final String AVT_PERCENT_KEY = "avtpercent";
    private static final String AVT_TEMPERATURE_KEY = "avttemperature";
    private static final String CONTR_ETHANOL_TEMP_KEY = "contr_ethanol_temperature";
    private static final String CONTR_ETHANOL_VOL_KEY = "contr_ethanol_volume";
    private static final String CONTR_WATER_TEMP_KEY = "contr_water_temperature";
    private static final String CONTR_WATER_VOL_KEY = "contr_water_volume";
    private static final String FM_DEST_VOLPERC_KEY = "fm_dest_volumeperc";
    private static final String FM_SOURCE_VOLPERC_KEY = "fm_source_volperc";
    private static final String FM_SOURCE_VOLUME_KEY = "fm_source_volume";
    /**
     * Each row pairs a header id (index 0) with its content panel id (index 1). viewResourceID,
     * both getTableViews overloads and initializeTableViews walk this array, so a new table needs
     * a row here plus a case in each switch below.
     */
    private final static int[][] tableViewsRes = {
            {R.id.areometer_celsius_title_ll, R.id.areometer_celsius_ll},
            {R.id.areometer_volume_celsius_title_ll, R.id.areometer_volume_celsius_ll},
            {R.id.contraction_title_ll, R.id.contraction_ll},
            {R.id.fertmanmix_title_ll, R.id.fertmanmix_ll}
    };
    /**
     * Header of the open table, or null when every panel is collapsed; validValues and
     * tableParamsSave read it, so it decides which table's editors count.
     */
    private View activeTableHeader = null;
    /**
     * Shared by all four headers; a click either toggles the clicked table or switches to it.
     */
    private View.OnClickListener headerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setActive_table(view);
        }
    };
    /**
     * Text last produced by a calculation for sharing; the share click does nothing while it is
     * empty.
     */
    private String shareString = "";
    /**
     * One listener serves every editor and picks the table by comparing the sender's identity, so
     * a new editor must be added to this chain or its edits recalculate nothing.
     */
    private NumberErrorEdit.OnSomethingChangeListener editorValueChanged = new NumberErrorEdit.OnSomethingChangeListener() {
        @Override
        public void onValueChanged(NumberErrorEdit nee, String sValue, int err_code) {
            // The two AC inputs constrain each other: a valid reading sets the temperature range
            // the database allows for it, and a valid temperature sets the allowed reading range.
            if (nee == ac_volume_percent) {
                if (nee.isValid()) {
                    ac_temperature.setMinMax(winemakerDB.getMinMaxTemperatureByAreometer(nee.getValue()));
                }
                recalc_AC();
            } else if (nee == ac_temperature) {
                if (nee.isValid()) {
                    ac_volume_percent.setMinMax(winemakerDB.getMinMaxAreometerByTemperature(nee.getValue()));
                }
                recalc_AC();
            } else if (nee == avt_volume_percent) {
                // Either AVT input reruns the whole AVT calculation; unlike the AC pair, they do
                // not narrow each other's ranges.
                recalc_AVT();
            } else if (nee == avt_temperature) {
                recalc_AVT();
            } else if (nee == contr_ethanol_temperature || nee == contr_ethanol_volume
                    || nee == contr_water_temperature || nee == contr_water_volume) {
                // A change to any of the four contraction inputs reruns the contraction
                // calculation.
                recalc_Contraction();
            } else if (nee == fm_source_volperc) {
                // The destination strength cannot be edited until the source strength is valid.
                fm_dest_volumeperc.setEnabled(fm_source_volperc.isValid());
                if (fm_source_volperc.isValid()) {
                    // the result strength must stay below the source strength
                    double[] minMax = WinemakerDB.fm_getMinMaxResultPercent();
                    // For example, a source strength of 70 caps the destination at 69.9, while the
                    // lower bound keeps the value from fm_getMinMaxResultPercent.
                    minMax[1] = fm_source_volperc.getValue() - 0.1;
                    fm_dest_volumeperc.setMinMax(minMax);
                }
                recalc_mixFertman();
            } else if (nee == fm_source_volume || nee == fm_dest_volumeperc) {
                recalc_mixFertman();
            }
            // Runs after every edit, so the share button follows the validity of the open table,
            // whichever editor changed.
            Common.enableView(share_bb, validValues());
        }

        @Override
        public void onShowError(NumberErrorEdit sender, String sValue, int err_code) {
            Common.showNumberError(Tables_activity.this, sender, err_code);
        }
    };
    private WinemakerDB winemakerDB;
    private NumberErrorEdit ac_volume_percent;
    private NumberErrorEdit ac_temperature;
    private NumberErrorEdit avt_volume_percent;
    private NumberErrorEdit avt_temperature;
    private NumberErrorEdit contr_ethanol_temperature;
    private NumberErrorEdit contr_ethanol_volume;
    private NumberErrorEdit contr_water_temperature;
    private NumberErrorEdit contr_water_volume;
    private ImageButton share_bb;
    private View headerAreometerCelsius;
    private View headerAreometerVolumeCelsius;
    private NumberErrorEdit fm_source_volperc;
    private NumberErrorEdit fm_source_volume;
    private NumberErrorEdit fm_dest_volumeperc;
    private View.OnClickListener onShareClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing is sent while shareString is empty, which recalc_AC and recalc_AVT leave
            // behind when their input is invalid.
            if (shareString.isEmpty()) return;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            sendIntent.setType("text/plain");
            // Wraps the send intent in the system chooser, titled with the share string resource.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        }
    };
    private View.OnClickListener onBackClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, as Android needs for the inflated views to
        // use it.
        setTheme(Common.getTheme(this));
        Common.setLanguage(this, "");

        setContentView(R.layout.activity_tables);
        winemakerDB = WinemakerDB.getInstance(this);
        // The database is initialized here, before any lookup through winemakerDB below.
        winemakerDB.initializeDataBase();

        ac_volume_percent = findViewById(R.id.ac_volume_percent);
        ac_volume_percent.setListener(editorValueChanged);
        ac_temperature = findViewById(R.id.ac_temperature);
        ac_temperature.setListener(editorValueChanged);

        avt_volume_percent = findViewById(R.id.avt_volume_percent);
        avt_volume_percent.setListener(editorValueChanged);
        avt_temperature = findViewById(R.id.avt_temperature);
        avt_temperature.setListener(editorValueChanged);

        contr_ethanol_temperature = findViewById(R.id.contr_ethanol_temperature);
        contr_ethanol_temperature.setListener(editorValueChanged);
        contr_ethanol_volume = findViewById(R.id.contr_ethanol_volume);
        contr_ethanol_volume.setListener(editorValueChanged);
        contr_water_temperature = findViewById(R.id.contr_water_temperature);
        contr_water_temperature.setListener(editorValueChanged);
        contr_water_volume = findViewById(R.id.contr_water_volume);
        contr_water_volume.setListener(editorValueChanged);

        fm_source_volperc = findViewById(R.id.fm_source_volperc);
        fm_source_volperc.setListener(editorValueChanged);
        fm_source_volume = findViewById(R.id.fm_source_volume);
        fm_source_volume.setListener(editorValueChanged);
        fm_dest_volumeperc = findViewById(R.id.fm_dest_volumeperc);
        fm_dest_volumeperc.setListener(editorValueChanged);

        // One temperature range from the database is shared by all four temperature editors; the
        // AC temperature range is narrowed later for each valid reading.
        double[] min_max = winemakerDB.getMinMaxTemperature();
        ac_temperature.setMinMax(min_max);
        avt_temperature.setMinMax(min_max);
        contr_ethanol_temperature.setMinMax(min_max);
        contr_water_temperature.setMinMax(min_max);

        min_max = winemakerDB.getMinMaxAreometerPercent();
        ac_volume_percent.setMinMax(min_max);
        avt_volume_percent.setMinMax(min_max);

        // Volumes accept 0.01 to 100000, so zero and negative volumes fall outside the range.
        min_max = new double[]{0.01, 100000};
        contr_ethanol_volume.setMinMax(min_max);
        contr_water_volume.setMinMax(min_max);

        // The destination range set here is replaced once a valid source strength is entered, with
        // its maximum set to the source minus 0.1.
        fm_source_volperc.setMinMax(WinemakerDB.fm_getMinMaxSourcePercent());
        fm_dest_volumeperc.setMinMax(WinemakerDB.fm_getMinMaxResultPercent());
        fm_source_volume.setMinMax(new double[]{0.01, 100000});

        findViewById(R.id.areometer_celsius_ll).setVisibility(View.GONE);
        findViewById(R.id.areometer_volume_celsius_ll).setVisibility(View.GONE);

        share_bb = findViewById(R.id.share_bb);
        share_bb.setOnClickListener(onShareClicked);

        ImageButton back_bb = findViewById(R.id.back_bb);
        back_bb.setOnClickListener(onBackClicked);
        // Wires every header and hides every panel, so the activity starts fully collapsed until
        // onResume reopens a stored table.
        initializeTableViews();
    }

    /**
     * Writes the inputs of the table with this header to preferences, but only when validValues
     * passes. validValues checks activeTableHeader rather than header, so both callers pass
     * activeTableHeader, and an invalid input never overwrites the last stored values.
     */
    private void tableParamsSave(View header) {
        if (!validValues()) return;
        switch (viewResourceID(header)) {
            case R.id.areometer_celsius_title_ll:
                ac_saveParameters();
                break;
            case R.id.areometer_volume_celsius_title_ll:
                avt_saveParameters();
                break;
            case R.id.contraction_title_ll:
                contraction_saveParameters();
                break;
            case R.id.fertmanmix_title_ll:
                mixFertman_saveParameters();
                break;
        }

    }

    /**
     * Loads stored or default inputs into the editors of the table with this header; a header that
     * matches no case changes nothing.
     */
    private void tableParamsRestore(View header) {
        switch (viewResourceID(header)) {
            case R.id.areometer_celsius_title_ll:
                ac_restoreParameters();
                break;
            case R.id.areometer_volume_celsius_title_ll:
                avt_restoreParameters();
                break;
            case R.id.contraction_title_ll:
                contraction_restoreParameters();
                break;
            case R.id.fertmanmix_title_ll:
                mixFertman_restoreParameters();
                break;
        }
    }

    /**
     * True only when a table is open and every editor of that table is valid; recalc_AC,
     * recalc_Contraction, recalc_mixFertman and the share button all depend on it.
     */
    private boolean validValues() {
        if (activeTableHeader == null) return false;
        switch (viewResourceID(activeTableHeader)) {
            case R.id.areometer_celsius_title_ll:
                return ac_volume_percent.isValid() && ac_temperature.isValid();
            case R.id.areometer_volume_celsius_title_ll:
                return avt_volume_percent.isValid() && avt_temperature.isValid();
            case R.id.contraction_title_ll:
                return contr_ethanol_temperature.isValid()
                        && contr_ethanol_volume.isValid()
                        && contr_water_temperature.isValid()
                        && contr_water_volume.isValid();
            case R.id.fertmanmix_title_ll:
                return fm_source_volperc.isValid() && fm_source_volume.isValid()
                        && fm_dest_volumeperc.isValid();
            default:
                return false;
        }

    }

    /**
     * Maps a header view back to its resource id by comparing it with each header returned by
     * findViewById. null, or a view that is not a header, gives -1, which matches no switch case;
     * it is also what onPause stores when nothing is open.
     */
    private int viewResourceID(View root) {
        if (root == null) return -1;
        for (int i = 0; i < tableViewsRes.length; i++)
            if (findViewById(tableViewsRes[i][0]) == root) return tableViewsRes[i][0];
        return -1;
    }

    private void initializeTableViews() {
        for (int i = 0; i < tableViewsRes.length; i++) {
            // Every header toggles through the same listener, and every content panel starts
            // hidden.
            findViewById(tableViewsRes[i][0]).setOnClickListener(headerClicked);
            findViewById(tableViewsRes[i][1]).setVisibility(View.GONE);
        }
    }

    /**
     * Returns {header, content} for the given header view, or {null, null} when it is not one of
     * the headers.
     */
    private View[] getTableViews(View header) {
        View[] views = {null, null};
        for (int i = 0; i < tableViewsRes.length; i++) {
            View h = findViewById(tableViewsRes[i][0]);
            if (h == header) {
                views[0] = h;
                views[1] = findViewById(tableViewsRes[i][1]);
                return views;
            }
        }
        return views;
    }

    /**
     * The same lookup keyed by header resource id, used by onResume with the stored id.
     */
    private View[] getTableViews(int header_r_id) {
        View[] views = {null, null};
        for (int i = 0; i < tableViewsRes.length; i++) {
            if (tableViewsRes[i][0] == header_r_id) {
                views[0] = findViewById(tableViewsRes[i][0]);
                views[1] = findViewById(tableViewsRes[i][1]);
                return views;
            }
        }
        return views;
    }

    /**
     * With nothing open, the given table opens and its inputs are restored. With a table open,
     * that table is closed and saved; if a different header was clicked, the method calls itself
     * once more, now with activeTableHeader null, to open the new table. Clicking the open header
     * therefore just closes it.
     */
    private void setActive_table(View header) {
        boolean active_table_changed;
        View[] views = getTableViews(header);
        if (activeTableHeader == null) {
            views[1].setVisibility(View.VISIBLE);
            // Assigned before the restore so that validValues, used at the end and by the
            // calculations, refers to the table being opened.
            activeTableHeader = header;
            tableParamsRestore(header);
        } else {
            views = getTableViews(activeTableHeader);
            views[1].setVisibility(View.GONE);
            // Must run before activeTableHeader is cleared: tableParamsSave validates through
            // validValues, which returns false for a null header and would skip the save.
            tableParamsSave(activeTableHeader);
            active_table_changed = activeTableHeader != header;
            activeTableHeader = null;
            if (active_table_changed) setActive_table(header);
        }
        // After a plain close, activeTableHeader is null, so validValues is false and the button
        // is disabled.
        Common.enableView(share_bb, validValues());
    }

    /**
     * shareString is cleared first so an invalid input leaves nothing to share. All three results
     * come from one AlcoholFluid built from the temperature and the reading, and its shareString
     * becomes the text to share.
     */
    private void recalc_AC() {
        shareString = "";
        TextView ac_volumepercent20 = findViewById(R.id.ac_volumepercent20);
        TextView ac_masspercent = findViewById(R.id.ac_masspercent);
        TextView ac_density = findViewById(R.id.ac_density);
        if (!validValues()) {
            ac_volumepercent20.setText("");
            ac_masspercent.setText("");
            ac_density.setText("");
            return;
        }
        AlcoholFluid alcoholFluid = new AlcoholFluid(this, ac_temperature.getValue(), ac_volume_percent.getValue());
        ac_volumepercent20.setText(Common.formatPercent(alcoholFluid.getPercentVolumeReal()));
        ac_masspercent.setText(Common.formatPercent(alcoholFluid.getPercentMass()));
        ac_density.setText(Common.formatDensity(alcoholFluid.getDensity()));
        shareString = alcoholFluid.shareString();
    }

    /**
     * Stores the AC inputs as the JSON of an AlcoholFluid built from them, under a single key
     * rather than as separate floats.
     */
    private void ac_saveParameters() {
        AlcoholFluid alcoholFluid = new AlcoholFluid(this, ac_temperature.getValue(), ac_volume_percent.getValue());

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(AC_TABLE_KEY, alcoholFluid.toJSON().toString());
        editor.apply();
    }


    private void ac_restoreParameters() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the stored JSON back into an AlcoholFluid; the temperature and reading are taken
        // from it when fromJSON returns an object.
        AlcoholFluid alcoholFluid = AlcoholFluid.fromJSON(this, sharedPreferences.getString(AC_TABLE_KEY, ""));
        if (alcoholFluid != null) {
            ac_temperature.setValue(alcoholFluid.getTemperature());
            ac_volume_percent.setValue(alcoholFluid.getPercentVolume());
        } else {
            // Defaults used when fromJSON gives null: a temperature of 36.6 and a reading of 40.
            ac_temperature.setValue(36.6);
            ac_volume_percent.setValue(40);
        }

    }

    /**
     * Checks editors directly instead of calling validValues: the mass percent and density need
     * only a valid volume percent, while the areometer reading also needs a valid temperature.
     * avt_area starts as NaN, stays NaN when the temperature is invalid or the lookup fails, and
     * that value goes into the share text.
     */
    private void recalc_AVT() {
        double avt_area = Double.NaN;
        shareString = "";
        TextView avt_mass_percent = findViewById(R.id.avt_mass_percent);
        TextView avt_density = findViewById(R.id.avt_density);
        TextView avt_areometer = findViewById(R.id.avt_areometer);
        TextView avt_temperature_percent = findViewById(R.id.avt_areometer_temp);
        if (!avt_volume_percent.isValid()) {
            avt_mass_percent.setText("");
            avt_density.setText("");
            avt_areometer.setText("");
            return;
        }

        // dmv holds the density at index 0 and the mass percent at index 1, both looked up for the
        // given volume percent.
        double[] dmv = winemakerDB.dmv_byPercentVolume(avt_volume_percent.getValue());
        avt_mass_percent.setText(Common.formatPercent(dmv[1]));
        avt_density.setText(Common.formatDensity(dmv[0]));
        if (avt_temperature.isValid()) {
            try {
                // Converts the volume percent into the reading for the entered temperature; a
                // failed lookup arrives as WException.
                avt_area = winemakerDB.ac_PercentByTemperaturePercent20(avt_temperature.getValue(),
                        avt_volume_percent.getValue());
                avt_areometer.setText(Common.formatPercent(avt_area));
                avt_temperature_percent.setText(Common.formatTemperatureDescription(getString(R.string.percent_areometer_temp),
                        avt_temperature.getValue()));
            } catch (WException e) {
                // On a lookup failure the areometer reading is cleared and avt_area stays NaN.
                avt_areometer.setText("");
                e.printStackTrace();
            }
        } else {
            // With no valid temperature, the caption is formatted with NaN in place of a
            // temperature.
            avt_temperature_percent.setText(Common.formatTemperatureDescription(getString(R.string.percent_areometer_temp),
                    Double.NaN));
            avt_areometer.setText("");
        }
        // The volume percent and the temperature are written with two decimals; the areometer
        // value goes through Common.formatPercent.
        shareString = String.format("%s\n%s:%.2f\n%s:%.2f\n%s:%s", getString(R.string.table_title_areometer_volume20_celsius),
                getString(R.string.percent_volume_20), avt_volume_percent.getValue(),
                getString(R.string.temperature), avt_temperature.getValue(),
                Common.formatTemperatureDescription(getString(R.string.percent_areometer_temp),
                        avt_temperature.getValue()), Common.formatPercent(avt_area));
    }

    private void avt_saveParameters() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Values are stored as floats, so saved inputs come back at float precision.
        editor.putFloat(AVT_PERCENT_KEY, (float) avt_volume_percent.getValue());
        editor.putFloat(AVT_TEMPERATURE_KEY, (float) avt_temperature.getValue());
        editor.apply();
    }


    private void avt_restoreParameters() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults of 42 and 36.6 apply when nothing has been stored yet.
        avt_volume_percent.setValue(sharedPreferences.getFloat(AVT_PERCENT_KEY, 42));
        avt_temperature.setValue(sharedPreferences.getFloat(AVT_TEMPERATURE_KEY, 36.6f));
    }

    /**
     * Passes the four contraction inputs to WinemakerDB.fc_contraction, whose result holds the
     * factor at index 0 and the resulting volume at index 1. Both values feed the labels and the
     * share text.
     */
    private void recalc_Contraction() {
        TextView contr_factor = findViewById(R.id.contraction_factor_tv);
        TextView contr_result = findViewById(R.id.contraction_resultVol_tv);
        if (!validValues()) {
            contr_factor.setText("");
            contr_result.setText("");
            return;
        }

        // The arguments are both volumes first, ethanol before water, then both temperatures in
        // the same order.
        double[] result = winemakerDB.fc_contraction(contr_ethanol_volume.getValue(),
                contr_water_volume.getValue(),
                contr_ethanol_temperature.getValue(),
                contr_water_temperature.getValue());
        contr_factor.setText(Common.formatDensity(result[0]));
        contr_result.setText(Common.formatVolume(result[1]));
        shareString = shareStringContractionFertman(contr_ethanol_volume.getValue(),
                contr_water_volume.getValue(),
                contr_ethanol_temperature.getValue(),
                contr_water_temperature.getValue(),
                result);

    }

    private void contraction_saveParameters() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putFloat(CONTR_ETHANOL_TEMP_KEY, (float) contr_ethanol_temperature.getValue());
        editor.putFloat(CONTR_ETHANOL_VOL_KEY, (float) contr_ethanol_volume.getValue());
        editor.putFloat(CONTR_WATER_TEMP_KEY, (float) contr_water_temperature.getValue());
        editor.putFloat(CONTR_WATER_VOL_KEY, (float) contr_water_volume.getValue());
        editor.apply();
    }

    private void contraction_restoreParameters() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults when nothing is stored: 20 and 40 for the ethanol side, 20 and 60 for the water
        // side.
        contr_ethanol_temperature.setValue(sharedPreferences.getFloat(CONTR_ETHANOL_TEMP_KEY, 20));
        contr_ethanol_volume.setValue(sharedPreferences.getFloat(CONTR_ETHANOL_VOL_KEY, 40));
        contr_water_temperature.setValue(sharedPreferences.getFloat(CONTR_WATER_TEMP_KEY, 20));
        contr_water_volume.setValue(sharedPreferences.getFloat(CONTR_WATER_VOL_KEY, 60));
    }

    /**
     * fm_getSecondLiquidVolume takes the source strength, the destination strength and the source
     * volume. It returns the volume shown as the destination volume, which is also used in the
     * share text.
     */
    private void recalc_mixFertman() {
        TextView fm_dest_volume = findViewById(R.id.fm_dest_volume);
        if (!validValues()) {
            fm_dest_volume.setText("");
            return;
        }

        double v = winemakerDB.fm_getSecondLiquidVolume(fm_source_volperc.getValue(), fm_dest_volumeperc.getValue(),
                fm_source_volume.getValue());
        fm_dest_volume.setText(Common.formatVolume(v));
        // The calculated v appears as the destination volume beside the destination strength, and
        // strengths and volumes pass through Common.formatPercent and Common.formatVolume.
        shareString = String.format("%s\n%s --- %s:%s, %s:%s\n%s --- %s:%s, %s:%s",
                getString(R.string.table_title_fertman_mix),
                getString(R.string.source),
                getString(R.string.percent_volume_20), Common.formatPercent(fm_source_volperc.getValue()),
                getString(R.string.volume), Common.formatVolume(fm_source_volume.getValue()),
                getString(R.string.destination),
                getString(R.string.percent_volume_20), Common.formatPercent(fm_dest_volumeperc.getValue()),
                getString(R.string.volume), Common.formatVolume(v));
    }

    private void mixFertman_saveParameters() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putFloat(FM_SOURCE_VOLPERC_KEY, (float) fm_source_volperc.getValue());
        editor.putFloat(FM_SOURCE_VOLUME_KEY, (float) fm_source_volume.getValue());
        editor.putFloat(FM_DEST_VOLPERC_KEY, (float) fm_dest_volumeperc.getValue());
        editor.apply();
    }

    private void mixFertman_restoreParameters() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults are 70, 1000 and 40; the default destination of 40 lies below the default
        // source of 70, inside the cap the listener sets.
        fm_source_volperc.setValue(sharedPreferences.getFloat(FM_SOURCE_VOLPERC_KEY, 70));
        fm_source_volume.setValue(sharedPreferences.getFloat(FM_SOURCE_VOLUME_KEY, 1000));
        fm_dest_volumeperc.setValue(sharedPreferences.getFloat(FM_DEST_VOLPERC_KEY, 40));
    }

    /**
     * The arguments are ethanol volume, water volume, ethanol temperature, water temperature and
     * the fc_contraction result. Temperatures print with one decimal, volumes with two, the factor
     * with four and the resulting volume with three, and two labels pass through Common.removeCR.
     */
    private String shareStringContractionFertman(double v1, double v2, double t1, double t2, double[] result) {
        return String.format("%s\n%s %s:%.1f, %s:%.2f\n%s %s:%.1f, %s:%.2f\n%s:%.4f\n%s:%.3f",
                getString(R.string.table_title_contraction),
                getString(R.string.ethanol), getString(R.string.temperature), t1, getString(R.string.volume), v1,
                getString(R.string.wather), getString(R.string.temperature), t2, getString(R.string.volume), v2,
                Common.removeCR(getString(R.string.contraction_factor)), result[0],
                Common.removeCR(getString(R.string.contraction_result_volume)), result[1]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 is what onPause writes when no table is open.
        int header_r_id = PreferenceManager.getDefaultSharedPreferences(this).getInt(ACTIVE_TABLE_RESOURCE_KEY, -1);
        // A table still open in this instance stays open: a header click on it would close it.
        if (header_r_id != -1 && activeTableHeader == null) {
            try {
                // An id not found in tableViewsRes yields a null header, and setActive_table then
                // throws on the null content panel; the catch absorbs that.
                setActive_table(getTableViews(header_r_id)[0]);
            } catch (Exception e) {
                // a stored table id that no longer matches a header is ignored
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the open table's id first and then its inputs. activeTableHeader stays set, so the
        // check in onResume keeps the same table open on return.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(ACTIVE_TABLE_RESOURCE_KEY, viewResourceID(activeTableHeader));
        editor.apply();
        tableParamsSave(activeTableHeader);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
