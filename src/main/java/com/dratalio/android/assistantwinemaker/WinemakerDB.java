/*
 * Serves wine-making conversion tables from a bundled SQLite file through one shared helper
 * instance, copying the file from the app assets to the database path whenever the helper reports
 * a create or upgrade. initializeDataBase must run first: it opens the database, performs the copy
 * if onCreate or onUpgrade set the flag, and loads the value ranges that the check methods and
 * lookups compare against. Lookups format the input with Locale.US and use findNearest to get the
 * one or two table rows around it. They then pick one of four branches, depending on whether the
 * temperature maps to one or two c_NN columns and whether one or two rows came back, and either
 * read a cell directly or interpolate through LInterpolation. percentByTemperatureDensity runs the
 * conversion the other way, from density to percent, and the Fertman methods compute contraction
 * and mixing volumes from their own tables.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class WinemakerDB extends SQLiteOpenHelper
{
    /**
     * The asset copied by copyDataBase has this same name, so the helper opens exactly the file
     * that was overwritten.
     */
    private static final String DATABASE_NAME = "winemaker.wmsdb";
    /**
     * Raising this number makes the helper call onUpgrade on the next open, which sets
     * createDatabase and so recopies the bundled file.
     */
    public static final int DATABASE_VERSION = 3;

    /**
     * Absolute path of the database file, filled by the constructor from Context.getDatabasePath;
     * copyDataBase writes over this file.
     */
    private static String DB_PATH;

    /**
     * Shared helper built on the first getInstance call; later calls return it whatever context
     * they pass.
     */
    private static WinemakerDB mInstance = null;
    private final Context context;

    /**
     * Log tag passed to Common.LogD.
     */
    private static final String TAG = "database___";

    private static boolean initialized = false;

    /**
     * Set by onCreate or onUpgrade during the first open and read by initializeDataBase; nothing
     * in the class resets it.
     */
    private boolean createDatabase = false;

    private  WinemakerDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Always the application context, since only getInstance calls this private constructor;
        // it supplies string resources for error messages and the assets for the copy.
        this.context = context;
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
    }

    public static WinemakerDB getInstance(Context ctx) {
        if (mInstance == null)
            mInstance = new WinemakerDB(ctx.getApplicationContext());
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are made here; the flag tells initializeDataBase to replace the new file with
        // the bundled copy.
        createDatabase = true;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        // An upgrade is handled the same way as a create: the whole file is replaced from the
        // assets.
        createDatabase = true;
    }


    // -------------------------------------------------------------
    // ------------       Areometer Celsius     ---------------------
    // -------------------------------------------------------------

    private final static double FC_PERCENT_SOURCE_MIN = 35.;
    /**
     * Percent bounds for the Fertman mixing methods, source 35 to 95 and result 30 to 90;
     * fm_getSecondLiquidVolume returns NaN outside either.
     */
    private final static double FC_PERCENT_SOURCE_MAX = 95.;

    private final static double FC_PERCENT_RESULT_MIN = 30.;
    private final static double FC_PERCENT_RESULT_MAX = 90.;

    /**
     * Fixed temperature bounds in degrees, shared by the areometer and density-volume checks and
     * used as the floor in getMinMaxTemperatureByAreometer.
     */
    private final static double TEMPERATURE_MIN = 8.;
    private final static double TEMPERATURE_MAX = 40.;

    /**
     * These ranges are read from the tables by initializeDataBase and stay 0 until it runs, so the
     * check methods compare against 0 before then.
     */
    private double ac_areometer_perc_MIN;
    private double ac_areometer_perc_MAX;

    private double dcv_volumeperc_MIN;
    private double dcv_volumeperc_MAX;

    private double dmv_density_MAX;
    private double dmv_density_MIN;
    private double dmv_mass_percent_MAX;
    private double dmv_mass_percent_MIN;
    private double dmv_volume_percent_MAX;
    private double dmv_volume_percent_MIN;


    private Cursor ac_findByAreometer(double percent)
    {
        // Out-of-range input returns null rather than a cursor.
        if  (percent<ac_areometer_perc_MIN || percent>ac_areometer_perc_MAX) return null;

        String strSql = "SELECT * FROM areometer_celsius WHERE areometer_perc = ?";
        // Locale.US keeps a decimal point in the text whatever the device locale, e.g. 40.5
        // becomes 40.500000.
        Cursor mCursor = getReadableDatabase().rawQuery(strSql, new String[]{String.format(Locale.US, "%f", percent)});
        // No row has exactly this percentage, so the rows just above and below are fetched
        // instead; the caller then gets one or two rows.
        if (mCursor.getCount()==0) {
            mCursor.close();
            mCursor = findNearest("areometer_celsius", "areometer_perc", percent);
        }
        return mCursor;
    }

    /**
     * Verify if the columns in the cursor has no empty values
     */
    private boolean isValidValues(Cursor c, String[] fields)
    {
        // Column indices are looked up once and reused for every row; the cursor is rewound on
        // success so the caller can read from the first row.
        c.moveToFirst();
        int cols[] = new int[fields.length];

        for (int i = 0; i< fields.length; i++) cols[i] = c.getColumnIndex(fields[i]);


        do {
            for (int i=0; i<cols.length; i++) {
                String val = c.getString(cols[i]);
                // One empty text value in any requested column of any row fails the whole check.
                if (val.isEmpty()) return false;
            }
        }while (c.moveToNext());

        c.moveToFirst();
        return true;
    }

    public void ac_CheckAreometerPercent(double percent) throws WException
    {
        // Codes 101 and 102 tell a below-minimum percent from an above-maximum one.
        if (percent<ac_areometer_perc_MIN) throw new WException(String.format(context.getString(R.string.e_percent_min), ac_areometer_perc_MIN  ), 101);
        if (percent>ac_areometer_perc_MAX) throw new WException(String.format(context.getString(R.string.e_percent_max), ac_areometer_perc_MAX  ), 102);
    }

    public void ac_CheckTemperature(double temperature) throws WException
    {
        // NaN fails both comparisons below, so it is caught here explicitly and reported with the
        // minimum-temperature message.
        if (Double.isNaN(temperature)) throw new WException(String.format(context.getString(R.string.e_temperature_min), TEMPERATURE_MIN), 103);
        if (temperature<TEMPERATURE_MIN) throw new WException(String.format(context.getString(R.string.e_temperature_min), TEMPERATURE_MIN), 103);
        if (temperature>TEMPERATURE_MAX) throw new WException(String.format(context.getString(R.string.e_temperature_max), TEMPERATURE_MAX  ), 104);
    }

    public double ac_PercentByTemperaturePercent20(double t, double dens) throws WException
    {
        // Only the temperature is checked; the density is passed on unchecked.
        ac_CheckTemperature(t);
        return percentByTemperatureDensity("areometer_celsius", t, dens);
    }

    public double ac_AreometerCelsius(double temperature, double areometerPercent) throws WException
    {
        ac_CheckAreometerPercent(areometerPercent);
        ac_CheckTemperature(temperature);

        // A temperature within 0.1 of a whole degree maps to the same c_NN column twice; otherwise
        // it yields the columns of the two surrounding whole degrees.
        String[] fieldNames = nearestTemperatureFieldsName(temperature);
        Cursor mCursor = ac_findByAreometer(areometerPercent);

        // Rejects rows with empty values in the chosen temperature columns before any getDouble
        // read.
        if (!isValidValues(mCursor,fieldNames)) {
            mCursor.close();
            throw new WException(context.getString(R.string.e_areometer_celsius_null), 500);
        }

        // Rewinds to the first, lower row, since the reads below start there.
        mCursor.moveToFirst();
        double result;

        // One column and one row: the cell is returned as is.
        if (sameTemperatureFields(fieldNames) && mCursor.getCount()==1) {
            int tId = mCursor.getColumnIndex(fieldNames[0]);
            result = mCursor.getDouble(tId);
        }
        else if (!sameTemperatureFields(fieldNames) && mCursor.getCount()==2) {

            // Two columns and two rows: the four surrounding cells, with the row percentages, go
            // to the two-dimensional interpolation.
            double[] temp = nearestTemperatureFields(temperature);
            double tempUpper, value1Lower, tempLower, percent1, value1Upper;

            tempUpper = temp[1];
            tempLower = temp[0];

            int upperId = mCursor.getColumnIndex(fieldNames[1]);
            int lowerId = mCursor.getColumnIndex(fieldNames[0]);

            // Column 1 of each row is read as that row's areometer percentage.
            percent1 = mCursor.getDouble(1);
            value1Upper = mCursor.getDouble(upperId);
            value1Lower = mCursor.getDouble(lowerId);

            mCursor.moveToNext();

            double percent2 = mCursor.getDouble(1);
            double value2Lower = mCursor.getDouble(lowerId);

            result = LInterpolation.getInterpolation(temperature, areometerPercent, tempUpper, percent2, mCursor.getDouble(upperId),
                    tempLower, percent1, value1Lower,
                    value2Lower, value1Upper);
        }
        else if (sameTemperatureFields(fieldNames)) {
            // One column and two rows: interpolates along the percentage between the two rows in
            // that column.
            String fieldName = fieldNames[0];

            double percent = mCursor.getDouble(1);
            double value = mCursor.getDouble(mCursor.getColumnIndex(fieldName));
            mCursor.moveToNext();
            result = LInterpolation.getInterpolation(temperature, areometerPercent, mCursor.getDouble(1), mCursor.getDouble(mCursor.getColumnIndex(fieldName)), percent, value);
        }
        else{
            // One row and two columns: interpolates along temperature between the lower and upper
            // degree columns of that row.
            double[] tPercent = nearestTemperatureFields(temperature);
            double tx1 = tPercent[0];
            double tx2 = tPercent[1];
            double value1 = mCursor.getDouble(mCursor.getColumnIndex(fieldNames[0]));
            double value2 = mCursor.getDouble(mCursor.getColumnIndex(fieldNames[1]));
            result = LInterpolation.getInterpolation(areometerPercent, temperature, tx1, value1, tx2, value2);
        }
        // Every path that returns a value closes the cursor here.
        mCursor.close();
        return result;
    }



    // --------------------------------------------------------------------
    // ----------------- Density, Mass, Volume ----------------------------
    // --------------------------------------------------------------------

    public Cursor dmv_findNearest(String mass_volume_density, double value) throws WException
    {
       // The field name decides which range check applies; any other name is rejected before it
       // reaches the SQL text.
       if (mass_volume_density.equals("density"))
        dmv_CheckDensity(value);
       else if(mass_volume_density.equals("mass_percent"))
           dmv_CheckMassPercent(value);
       else if (mass_volume_density.equals("volume_percent"))
           dmv_CheckVolumePercent(value);
        else
           throw new WException("Unknown field", 101);

        // Returns one row on an exact match or at a table edge, otherwise the two rows around the
        // value.
        return findNearest("density_mass_volume", mass_volume_density, value);
    }

    public void dmv_CheckDensity(double density) throws WException
    {
        // These checks throw without an error code, unlike the areometer checks.
        if (density<dmv_density_MIN) throw new WException(String.format(
                context.getString(R.string.e_density_min), dmv_density_MIN) );
        if (density>dmv_density_MAX) throw new WException(String.format(
                context.getString(R.string.e_density_max), dmv_density_MAX));
    }

    public void dmv_CheckMassPercent(double percent) throws WException
    {
        if (percent<dmv_mass_percent_MIN) throw new WException(String.format(
                context.getString(R.string.e_percent_min), dmv_mass_percent_MIN) );
        if (percent>dmv_mass_percent_MAX) throw new WException(String.format(
                context.getString(R.string.e_percent_max), dmv_mass_percent_MAX  ));
    }

    public void dmv_CheckVolumePercent(double percent) throws WException
    {
        if (percent<dmv_volume_percent_MIN) throw new WException(String.format(
                context.getString(R.string.e_percent_min), dmv_volume_percent_MIN) );
        if (percent>dmv_volume_percent_MAX) throw new WException(String.format(
                context.getString(R.string.e_percent_max), dmv_volume_percent_MAX  ));
    }

    public double[] dmv_byDensity(double d)
    {
        // Result order is density, mass percent, volume percent, as filled by
        // dmv_valuesByFieldName.
        return dmv_valuesByFieldName("density", d);
    }

    public double[] dmv_byPercentMass(double p)
    {
        return dmv_valuesByFieldName("mass_percent", p);
    }

    public double[] dmv_byPercentVolume(double p)
    {
        return dmv_valuesByFieldName("volume_percent", p);
    }

    /**
     * Return the values of the density_mass_volume table for the specific
     * field name and value
     */
    public double[] dmv_valuesByFieldName(String field, double value)
    {
        // Every slot starts as NaN, so a slot left unfilled shows as not-a-number.
        double[] values = new double[3];
        for (int i=0; i<values.length; i++) values[i] = Double.NaN;
        Cursor c;
        try {
            // The checked exception from the range check is rethrown as a RuntimeException, so
            // callers get an unchecked exception for out-of-range input.
            c = dmv_findNearest(field, value);
        } catch (WException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // Indices are taken by name, so the result order does not depend on the table's column
        // order.
        int idCol = c.getColumnIndex("density");
        int imCol = c.getColumnIndex("mass_percent");
        int ivCol = c.getColumnIndex("volume_percent");
        c.moveToFirst();
        // A single row means an exact match or an edge value, so all three columns are copied
        // directly.
        if (c.getCount()==1) {
            values[0] = c.getDouble(idCol);
            values[1] = c.getDouble(imCol);
            values[2] = c.getDouble(ivCol);
        }
        else {

            // Mapping to use the same statement for all the value types

            int given[] = new int[2], first[] = new int[2], second[] = new int[2] ;
            // The known column goes to given. The other two columns are interpolated against it, in
            // first and second, and stored at their own positions, so values always holds density,
            // mass percent and volume percent in that order.
            if (field.equals("density")) {
                given = new int[]{0, idCol};
                first = new int[]{1, imCol};
                second = new int[]{2, ivCol};
            }
            else if (field.equals("mass_percent")) {
                given = new int[]{1, imCol};
                first = new int[]{0, idCol};
                second = new int[]{2, ivCol};
            }
            else if (field.equals("volume_percent")) {
                given = new int[]{2, ivCol};
                first = new int[]{0, idCol};
                second = new int[]{1, imCol};
            }

            // The given value is stored unchanged; only the other two columns are interpolated.
            values[given[0]] = value;
            c.moveToFirst();
            // Two passes over the same two rows read the given column as x, first against the
            // first target column and then against the second.
            double x0 = c.getDouble(given[1]);
            double y00 = c.getDouble(first[1]);
            c.moveToNext();
            double x1 = c.getDouble(given[1]);
            double y01 = c.getDouble(first[1]);
            values[first[0]] = LInterpolation.getInterpolation(0, value,x0,y00, x1,y01);
            c.moveToFirst();
            x0 = c.getDouble(given[1]);
            double y10 = c.getDouble(second[1]);
            c.moveToNext();
            x1 = c.getDouble(given[1]);
            double y11 = c.getDouble(second[1]);
            values[second[0]] = LInterpolation.getInterpolation(0, value,x0,y10, x1,y11);
        }
        return values;
    }


    // --------------------------------------------------------------------
    // ----------------- Density, Celsius, Volume -------------------------
    // --------------------------------------------------------------------

    public Cursor dcv_findNearest(double volNearest) throws WException
    {
        // The search runs on volume_percent only; temperature is handled afterwards by the choice
        // of column.
        return findNearest("density_celsius_volume", "volume_percent", volNearest);
    }

    public void dcv_CheckTemperature(double temperature) throws WException
    {
        // Same bounds as ac_CheckTemperature but without a NaN test or error codes.
        if (temperature<TEMPERATURE_MIN) throw new WException(String.format(
                context.getString(R.string.e_temperature_min), TEMPERATURE_MIN) );
        if (temperature>TEMPERATURE_MAX) throw new WException(String.format(
                context.getString(R.string.e_temperature_max), TEMPERATURE_MAX  ));
    }

    public void dcv_CheckVolumePercent(double volume) throws WException
    {
        if (volume<dcv_volumeperc_MIN) throw new WException(String.format(
                context.getString(R.string.e_percent_min), dcv_volumeperc_MIN) );
        if (volume>dcv_volumeperc_MAX) throw new WException(String.format(
                context.getString(R.string.e_percent_max), dcv_volumeperc_MAX  ));
    }

    public double dcv_DensityByTemperaturePercent(double temperature, double percent) throws WException
    {
        dcv_CheckTemperature(temperature);
        dcv_CheckVolumePercent(percent);
        // As in ac_AreometerCelsius, the four branches below depend on the column pair and on how
        // many rows came back.
        String fieldNames[] = nearestTemperatureFieldsName(temperature);

        Cursor mCursor = dcv_findNearest(percent);
        // The cursor is read from the first, lower volume row onward.
        mCursor.moveToFirst();
        double result;

        if (sameTemperatureFields(fieldNames) && mCursor.getCount()==1) {
            int tId = mCursor.getColumnIndex(fieldNames[0]);
            result = mCursor.getDouble(tId);
        }
        else if (!sameTemperatureFields(fieldNames) && mCursor.getCount()==2) {

            double[] temp = nearestTemperatureFields(temperature);
            double tempUpper, value1Lower, tempLower, percent1, value1Upper;

            tempUpper = temp[1];
            tempLower = temp[0];

            int upperId = mCursor.getColumnIndex(fieldNames[1]);
            int lowerId = mCursor.getColumnIndex(fieldNames[0]);

            percent1 = mCursor.getDouble(1);
            value1Upper = mCursor.getDouble(upperId);
            value1Lower = mCursor.getDouble(lowerId);

            mCursor.moveToNext();

            double percent2 = mCursor.getDouble(1);
            double value2Lower = mCursor.getDouble(lowerId);

            result = LInterpolation.getInterpolation(temperature, percent, tempUpper, percent2, mCursor.getDouble(upperId),
                    tempLower, percent1, value1Lower,
                    value2Lower, value1Upper);
        }
        else if (sameTemperatureFields(fieldNames)) {
            String fieldName = fieldNames[0];

            double percent1 = mCursor.getDouble(1);
            double density1 = mCursor.getDouble(mCursor.getColumnIndex(fieldName));

            mCursor.moveToNext();

            double percent2 = mCursor.getDouble(1);
            double density2 = mCursor.getDouble(mCursor.getColumnIndex(fieldName));

            result = LInterpolation.getInterpolation(temperature, percent, percent2, density2, percent1, density1);
        }
        else{

            double[] tPercent = nearestTemperatureFields(temperature);
            double tx1 = tPercent[0];
            double tx2 = tPercent[1];
            double y1 = mCursor.getDouble(mCursor.getColumnIndex(fieldNames[0]));
            double y2 = mCursor.getDouble(mCursor.getColumnIndex(fieldNames[1]));
            // One row, two columns: interpolation between the lower and upper degree columns at
            // the given temperature.
            result = LInterpolation.getInterpolation(temperature, temperature, tx1, y1, tx2, y2);
        }
        return result;
    }


    public double dcv_PercentByTemperatureDensity(double temperature, double density)  {
        // No range check happens here; the density goes straight to the nearest-row search.
        return percentByTemperatureDensity("density_celsius_volume", temperature, density);
    }




    // --------------------------------------------------------------------
    // ----------------- Density, Celsius, Mass ---------------------------
    // --------------------------------------------------------------------

    public Cursor dcm_findNearest(double massNearest) throws WException
    {
       return findNearest("density_celsius_mass", "mass_percent", massNearest);
    }

    public double dcm_DensityByTemperaturePercent(double temperature, double percent) throws WException {

        // Unlike dcv_DensityByTemperaturePercent, neither temperature nor percent is checked
        // before the lookup.
        String fieldNames[] = nearestTemperatureFieldsName(temperature);

        Cursor mCursor = dcm_findNearest(percent);
        mCursor.moveToFirst();
        double result;

        if (sameTemperatureFields(fieldNames) && mCursor.getCount()==1) {
            int tId = mCursor.getColumnIndex(fieldNames[0]);
            result = mCursor.getDouble(tId);
        }

        else if (!sameTemperatureFields(fieldNames) && mCursor.getCount()==2) {

            double[] temp = nearestTemperatureFields(temperature);
            double tempUpper, value1Lower, tempLower, percent1, value1Upper;

            tempUpper = temp[1];
            tempLower = temp[0];

            int upperId = mCursor.getColumnIndex(fieldNames[1]);
            int lowerId = mCursor.getColumnIndex(fieldNames[0]);

            percent1 = mCursor.getDouble(1);
            value1Upper = mCursor.getDouble(upperId);
            value1Lower = mCursor.getDouble(lowerId);

            mCursor.moveToNext();

            double percent2 = mCursor.getDouble(1);
            double value2Lower = mCursor.getDouble(lowerId);

            result = LInterpolation.getInterpolation(temperature, percent, tempUpper, percent2, mCursor.getDouble(upperId),
                    tempLower, percent1, value1Lower,
                    value2Lower, value1Upper
            );
        }


         else if (sameTemperatureFields(fieldNames)) {
            String fieldName = fieldNames[0];

            double percent1 = mCursor.getDouble(1);
            double density1 = mCursor.getDouble(mCursor.getColumnIndex(fieldName));

            mCursor.moveToNext();

            double percent2 = mCursor.getDouble(1);
            double density2 = mCursor.getDouble(mCursor.getColumnIndex(fieldName));

            result = LInterpolation.getInterpolation(temperature, percent, percent2, density2, percent1, density1);
        }

        else{
            // Logs only in this branch: one row with two temperature columns.
            Common.LogD(TAG, "mass percent found");

            double[] tPercent = nearestTemperatureFields(temperature);
            double tx1 = tPercent[0];
            double tx2 = tPercent[1];
            double y1 = mCursor.getDouble(mCursor.getColumnIndex(fieldNames[0]));
            double y2 = mCursor.getDouble(mCursor.getColumnIndex(fieldNames[1]));
            result = LInterpolation.getInterpolation(temperature, temperature, tx1, y1, tx2, y2);
        }
        return result;

    }

    public double dcm_PercentByTemperatureDensity(double temperature, double density)
    {
        // Same density-to-percent search, run on the mass table.
        return percentByTemperatureDensity("density_celsius_mass", temperature, density);
    }

    public double[] getMinMaxTemperature()
    {
        return new double[] {TEMPERATURE_MIN, TEMPERATURE_MAX};
    }
    public double[] getMinMaxVolumePercent()
    {
        return new double[] {dcv_volumeperc_MIN, dcv_volumeperc_MAX};
    }
    public double[] getMinMaxAreometerPercent()
    {
        return new double[] {ac_areometer_perc_MIN, ac_areometer_perc_MAX};
    }

    public double[] getMinMaxAreometerByTemperature(double temp)
    {
        double min_max[] = new double[]{Double.NaN,Double.NaN};

        String fieldNames[] = nearestTemperatureFieldsName(temp);
        Cursor mCursor;
        // One readable handle serves every query below.
        SQLiteDatabase  mDb = getReadableDatabase();
        if (sameTemperatureFields(fieldNames))
        {
            // Rows whose cell for this temperature is an empty string are left out of the range.
            mCursor = mDb.rawQuery(String.format("SELECT min(areometer_perc), max(areometer_perc) FROM areometer_celsius WHERE %s != \"\"", fieldNames[0]), null);
            mCursor.moveToFirst();

            min_max[0] = mCursor.getDouble(0);
            min_max[1] = mCursor.getDouble(1);
        }
        else
        {
            double[] min_max1 = new double[] {Double.NaN,Double.NaN};
            double[] min_max2 = new double[] {Double.NaN,Double.NaN};

            mCursor = mDb.rawQuery(String.format("SELECT min(areometer_perc), max(areometer_perc) FROM areometer_celsius WHERE %s != \"\"", fieldNames[0]), null);
            mCursor.moveToFirst();

            min_max1[0] = mCursor.getDouble(0);
            min_max1[1] = mCursor.getDouble(1);

            mCursor.close();
            // The first cursor is closed before the second query reuses the variable.
            mCursor = mDb.rawQuery(String.format("SELECT min(areometer_perc), max(areometer_perc) FROM areometer_celsius WHERE %s != \"\"", fieldNames[1]), null);
            mCursor.moveToFirst();

            min_max2[0] = mCursor.getDouble(0);
            min_max2[1] = mCursor.getDouble(1);

            // With two columns the range is their overlap, the higher minimum and the lower
            // maximum; e.g. 40 to 90 and 42 to 88 give 42 to 88.
            min_max[0] = Math.max(min_max1[0], min_max2[0]);
            min_max[1] = Math.min(min_max1[1], min_max2[1]);

        }
        return min_max;
    }

    public double[] getMinMaxTemperatureByAreometer(double areometer_perc)
    {

        double min_max[] = new double[]{Double.NaN,Double.NaN};

        // The one or two areometer rows around the percentage supply the temperature columns to
        // scan.
        Cursor mCursor = findNearest("areometer_celsius", "areometer_perc", areometer_perc);
        mCursor.moveToFirst();

        // One row means an exact or edge match, so its own columns give the range.
        if (mCursor.getCount()==1)
            min_max = getMinMaxTemperatureByAreometer(mCursor);
        else
        {
            // search for the index of the last column
            // respect to areometer min and max percent

            double[] min_max1 = getMinMaxTemperatureByAreometer(mCursor);
            mCursor.moveToNext();
            double[] min_max2 = getMinMaxTemperatureByAreometer(mCursor);

            // Two rows are intersected the same way as in getMinMaxAreometerByTemperature.
            min_max[0] = Math.max(min_max1[0], min_max2[0]);
            min_max[1] = Math.min(min_max1[1], min_max2[1]);
        }

        // The lower bound never ends below TEMPERATURE_MIN, which also lifts the default of 6 set
        // by the row scan.
        min_max[0] = (min_max[0]<TEMPERATURE_MIN) ? TEMPERATURE_MIN : min_max[0];
        return min_max;
    }

    /**
     * Search for the max min values near to the boundaries of the case min max temperatures
     */
    private double[] getMinMaxTemperatureByAreometer(Cursor c)
    {
        double min_max[] = new double[]{Double.NaN, Double.NaN};

        // Scans from 40 down to 6. The first non-empty column met sets the maximum. After that, an
        // empty column at temp whose neighbour one index lower in the cursor is non-empty sets the
        // minimum to temp+1, and a later, lower hit overwrites an earlier one.
        for (int temp = 40; temp>5; temp--)
        {
            // Column names come from temperatureFieldName, so temp 9 looks up c_09.
            int tempId = c.getColumnIndex(temperatureFieldName(temp));
            if (Double.isNaN(min_max[1]))
            {
                if (!emptyField(c, tempId))
                    min_max[1] = temp;
            }
            else if (emptyField(c, tempId))
            {
                // tempId - 1 is the column just before this one in the cursor's column order.
                if (!emptyField(c, tempId-1)) min_max[0] = temp+1;
            }

            // After the first pass the minimum is 6 unless the branch above has already set it, so
            // it is never NaN on return.
            if (Double.isNaN(min_max[0])) min_max[0] = 6;
        }
        return min_max;
    }


    private boolean emptyField(Cursor c, int id)
    {
        // Cells are read as text, so an empty string is the marker tested here.
        return c.getString(id).isEmpty();
    }

    public int recordCount()
    {
        // Counts rows of the density-volume table only.
        Cursor c = getReadableDatabase().rawQuery("SELECT count(*) FROM density_celsius_volume", null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return  v;
    }


    private Cursor findNearest(String tableName, String columnType, double p)
    {
        // Nearest row at or above the value, and nearest row at or below it, each limited to one
        // row.
        String greaterEq = String.format("SELECT * FROM (SELECT * FROM %s  WHERE %s >= ? ORDER BY %s LIMIT 1)", tableName, columnType, columnType);
        String lesserEq = String.format("SELECT * FROM (SELECT * FROM %s  WHERE %s <= ? ORDER BY %s DESC LIMIT 1)", tableName, columnType, columnType);
        // UNION drops duplicate rows, so an exact match yields a single row; a value beyond either
        // end of the table also yields one row, and an empty table none. Ordering by the column
        // puts the lower row first.
        String sql = String.format("%s UNION %s ORDER BY %s", greaterEq, lesserEq, columnType);
        // Both placeholders get the same Locale.US text, e.g. 12.3 becomes 12.300000.
        String value = String.format(Locale.US, "%f", p);
        return getReadableDatabase().rawQuery(sql, new String[]{value, value});
    }

    // -----------------------------------------------------------------
    // --------------     General Density    ---------------------------
    // -----------------------------------------------------------------

    /**
     *
     * Search in the different table for the combination temperature percentage_density which gives the minimum distance
     * to the input density
     */
    private Cursor findNearestByDensity(String table, double t, double target)
    {

        String columnType;
        // Each supported table is mapped to its percent column; any other table name returns null,
        // so callers must pass one of these three.
        if (table.equals("density_celsius_mass")) columnType = "mass_percent";
        else if(table.equals("density_celsius_volume")) columnType = "volume_percent";
        else if(table.equals("areometer_celsius")) columnType = "areometer_perc";
        else return null;

        // Only the first of the pair is used, so callers pass a temperature that maps to a single
        // column.
        String fieldNames[] = nearestTemperatureFieldsName(t);
        // Selects the percent, the density in that temperature column and its distance to the
        // target, keeping the two closest rows, nearest first.
        String sql = String.format("SELECT %s, %s, abs(%s - ?) as delta FROM %s ORDER BY abs(%s - ?) LIMIT 2",
                columnType, fieldNames[0],
                fieldNames[0], table,
                fieldNames[0] );
        String value = String.format(Locale.US, "%f", target);
        // The target is bound twice, once for the delta column and once for the ordering.
        return getReadableDatabase().rawQuery(sql, new String[]{value, value});
    }

    /**
     * Interpolate the percentage of the given table for the temperature t and the density target
     */
    public double percentByTemperatureDensity(String table, double t, double target)
    {
        double percent = Double.NaN;
        String fieldNames[] = nearestTemperatureFieldsName(t);

        // For a single column the two rows closest in density are used; for two columns the method
        // calls itself at each whole degree and interpolates in temperature.
        if (sameTemperatureFields(fieldNames)) {
            Cursor c = findNearestByDensity(table, t, target);
            c.moveToFirst();


            double delta = c.getDouble(2);

            // A distance under 1e-6 counts as an exact density match, and that row's percent is
            // returned without interpolation.
            if (delta<1e-6) percent = c.getDouble(0);
            else {
                double d1 = c.getDouble(1);
                double p1 = c.getDouble(0);

                c.moveToNext();
                double d2 = c.getDouble(1);
                double p2 = c.getDouble(0);

                // Straight line through the two closest rows, which may lie on the same side of
                // the target. Example: d1 0.990 at 5 percent, d2 0.985 at 10 percent, target 0.988
                // give (-0.002)(5)/(-0.005)+5 = 7.
                percent = (target - d1) * (p2 - p1) / (d2 - d1) + p1;
            }
            c.close();

        }
        else{
            // The pair comes back as lower and upper whole degrees, which differ in this branch.
            double[] tPercent = nearestTemperatureFields(t);
            double tmin = tPercent[0];
            double tmax = tPercent[1];

            // tmin and tmax are whole degrees, so each recursive call maps to a single column and
            // ends without further recursion.
            double pmin = percentByTemperatureDensity(table, tmin, target);
            double pmax = percentByTemperatureDensity(table, tmax, target);

            // Example: t 20.5 with 7 at 20 degrees and 7.4 at 21 degrees gives 0.5 × 0.4 + 7 =
            // 7.2.
            percent = (t - tmin)*(pmax - pmin)/(tmax - tmin) + pmin;
        }
        return percent;
    }

    private double[] findMaxMinValues(String table, String columnType) {
        double[] values = new double[2];
        // Table and column names are formatted into the SQL text; initializeDataBase passes fixed
        // names here.
        Cursor c = getReadableDatabase().rawQuery(String.format("SELECT min(%s), max(%s) FROM %s", columnType, columnType, table), null);
        c.moveToFirst();
        values[0] = c.getDouble(0);
        values[1] = c.getDouble(1);
        c.close();
        return values;
    }




    private String temperatureFieldName(int temperature)
    {
        // Two-digit zero padding, e.g. 8 gives c_08 and 20 gives c_20.
        return String.format("c_%02d", temperature);
    }

    private  String[] nearestTemperatureFieldsName(double temperature)
    {
        String v[] = new String[2];
        double values[] = nearestTemperatureFields(temperature);
        // Casting the doubles back to int is exact, since nearestTemperatureFields only produces
        // whole numbers.
        v[0] = temperatureFieldName((int)values[0]);
        v[1] = temperatureFieldName((int)values[1]);
        return v;
    }

    /**
     * Return the pair of temperatures corresponding to the nearest temperature column
     * fields for the given temperature
     */
    private double[] nearestTemperatureFields(double v)
    {
        double vnearest[] = new double[2];

        // Try to round to the upper temperature

        int lower = (int) v;
        // Casting truncates, so 20.7 gives lower 20 and upper 21.
        int upper = lower + 1;
        // Within 0.1 above a whole degree snaps down to it: 20.05 gives lower and upper 20.
        if (v-lower<0.1) upper=lower;

        // Within 0.1 below the next degree snaps up: 20.95 gives 21 and 21, while 20.5 gives 20
        // and 21.
        vnearest[0] = (upper-v<0.1) ? upper: lower;
        vnearest[1] = upper;

        return vnearest;
    }

    private boolean sameTemperatureFields(String[] fields) {
        // Equal names mean the temperature maps to one column and needs no interpolation in
        // temperature.
        return fields[0].equals(fields[1]);
    }

    // ---------------------------------------------------------------
    // ----------------     Fertman Contraction   --------------------
    // ---------------------------------------------------------------

    public double[] fc_contraction(double vol1, double vol2)
    {
        // Percent of vol1 in the mix, rounded to a whole number to match an ethanol_l row; e.g. 40
        // and 60 give 40.
        double volperc = vol1*(100./(vol1+vol2));
        int voli = (int) Common.round(volperc,0);

        // The rounded whole number is joined into the SQL text directly.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM fertman_contraction WHERE ethanol_l = " + voli,null);
        c.moveToFirst();
        // The first two columns of the row are summed, 100 is subtracted, and the result is
        // divided by 100 into a fraction; a sum of 101.5 gives 0.015.
        double contr = Common.round(c.getDouble(0) + c.getDouble(1) - 100, 3);
        contr/=100;

        double[] contrRg = new double[2];
        contrRg[0] = contr;
        // Mixed volume after contraction is total × (1 − fraction), e.g. 100 × 0.985 = 98.5,
        // rounded to three decimals.
        contrRg[1] = Common.round((vol1+vol2) - (vol1+vol2)*contr,3);
        return contrRg;
    }

    public double[] fc_contraction(double vol1, double vol2, double t1, double t2)
    {
        try {
            // Densities at 100 and at 0 volume percent, at 20 degrees and at each liquid's
            // temperature, scale each volume by the ratio of its density at its temperature to its
            // density at 20.
            double d20_1 = dcv_DensityByTemperaturePercent(20, 100);
            double dt1_1 = dcv_DensityByTemperaturePercent(t1, 100);
            double d20_2 = dcv_DensityByTemperaturePercent(20, 0);
            double dt2_2 = dcv_DensityByTemperaturePercent(t2, 0);

            // Volumes are reassigned only after all four lookups succeed; an out-of-range
            // temperature throws before this, the exception is ignored, and both volumes go on
            // unscaled.
            vol1 = dt1_1*vol1/d20_1;
            vol2 = dt2_2*vol2/d20_2;
        } catch (WException mWException) {
        }
        return fc_contraction(vol1, vol2);
    }

    // -----------------------------------------------------------------------------------
    // --------------------       Fertman Mixing          -----------------------------
    // -----------------------------------------------------------------------------------

    public static double[] fm_getMinMaxSourcePercent()
    {
        return new double[]{FC_PERCENT_SOURCE_MIN, FC_PERCENT_SOURCE_MAX};
    }

    public static double[] fm_getMinMaxResultPercent()
    {
        return new double[]{FC_PERCENT_RESULT_MIN, FC_PERCENT_RESULT_MAX};
    }

    private static boolean fm_checkValue(double[] extremes, double value)
    {
        // Inclusive at both ends.
        return value >= extremes[0] && value <= extremes[1];
    }

    /**
     * The fields in the database are called dstvolperc_XX
     * where XX is an integer referencing to the result percentage.
     */
    public static String fm_dstFieldName(int value)
    {
        // Two-digit padding; fm_nearestDstPercent supplies multiples of five, e.g. 45 gives
        // dstvolperc_45.
        return String.format("dstvolperc_%02d", value);
    }

    public static int[] fm_nearestDstPercent(double dstPercent) throws WException
    {
        // Holds the multiples of five at or below and at or above the percent.
        int[] nearest = new int[2];

        // 5d is the double 5.0, so n is the remainder past the last multiple of five, e.g. 47.3
        // gives 2.3 and iNear 45.
        double n = dstPercent %5d;
        int iNear = (int) ((n!=0) ? dstPercent - n : dstPercent);
        // A whole multiple keeps one column: 45 gives 45 and 45, while 47.3 gives 45 and 50.
        int iUpper = ((int)dstPercent == iNear) ? iNear : iNear + 5;

        // Covers a fraction just above a multiple: 45.5 truncates to 45, so iUpper is first 45 and
        // then raised to 50.
        if (dstPercent>iUpper) iUpper+=5;

        // Both multiples must lie within the result bounds of 30 to 90.
        if (!fm_checkValue(fm_getMinMaxResultPercent(), iNear) ||
                !fm_checkValue(fm_getMinMaxResultPercent(), iUpper))
            throw new WException("Destination percent out of bounds");
        nearest[0] = iNear;
        nearest[1] = iUpper;
        return nearest;
    }

    public Cursor fm_findNearest(Double srcPercent)
    {
        // One row on an exact or edge match, else the two source rows around the percentage.
        return  findNearest("fertman_mix", "source_volperc", srcPercent);
    }

    /**
     * Given the source percent and the destination percent returns the volume per litre of
     * the second liquid
     */
    public double fm_getSecondLiquidVolume(double srcPercent, double dstPercent)
    {
        // Percentages outside the mixing bounds give NaN instead of an exception.
        if (!fm_checkValue(fm_getMinMaxSourcePercent(), srcPercent)) return Double.NaN;
        if (!fm_checkValue(fm_getMinMaxResultPercent(), dstPercent)) return Double.NaN;

        double volUnit = 0;
        int percentsValue[]  = new int[] {0,0};
        try {
            // The exception is swallowed, which would leave {0,0}; the range check above keeps
            // dstPercent within 30 to 90, so both multiples stay in range.
            percentsValue = fm_nearestDstPercent(dstPercent);
        } catch (WException mWException) {}


        Cursor mCursor = fm_findNearest(srcPercent);
        // Column indices are resolved before moving to the first row and stay valid for every row.
        int iPercLower = mCursor.getColumnIndex(fm_dstFieldName(percentsValue[0]));
        int iPercUpper = mCursor.getColumnIndex(fm_dstFieldName(percentsValue[1]));
        mCursor.moveToFirst();

        // Exact destination column and a single source row: the cell is the result.
        if (percentsValue[0] == percentsValue[1] && mCursor.getCount() == 1)
            volUnit = mCursor.getDouble(iPercLower);

        else if (percentsValue[0] != percentsValue[1] && mCursor.getCount() > 1) {
            // Two source rows and two destination columns: column 0 of each row is read as its
            // source percent, and the four corner cells go to the two-dimensional interpolation.
            double x0 = percentsValue[0];
            double x1 = percentsValue[1];
            double y0 = mCursor.getDouble(0);
            double y00 = mCursor.getDouble(iPercLower);
            double y01 = mCursor.getDouble(iPercUpper);

            mCursor.moveToNext();

            double y1 = mCursor.getDouble(0);
            double y10 = mCursor.getDouble(iPercLower);
            double y11 = mCursor.getDouble(iPercUpper);
            volUnit = LInterpolation.getInterpolation(srcPercent, dstPercent, y0, x0, y00, y1, x1, y11, y10, y01);
        }

        else if (percentsValue[0] == percentsValue[1] && mCursor.getCount() > 1) {

            // One destination column, two source rows: interpolates in source percent along that
            // column.
            double y0 = mCursor.getDouble(0);
            double y00 = mCursor.getDouble(iPercLower);
            mCursor.moveToNext();
            double y1 = mCursor.getDouble(0);
            double y10 = mCursor.getDouble(iPercLower);
            // Same single-column interpolation as in the density methods, with the destination
            // column fixed.
            volUnit = LInterpolation.getInterpolation(0, srcPercent, y0, y00, y1, y10);
        }

        else if (percentsValue[0] != percentsValue[1] && mCursor.getCount() == 1)
        {
            // One source row, two destination columns: interpolates in destination percent between
            // the two columns of that row.
            double x0 = percentsValue[0];
            double x1 = percentsValue[1];
            double y0 = mCursor.getDouble(iPercLower);
            double y1 = mCursor.getDouble(iPercUpper);

            volUnit = LInterpolation.getInterpolation(0, dstPercent, x0, y0, x1,y1);
        }
        else volUnit = Double.NaN;
        // The cursor is closed on every path, including the NaN one.
        mCursor.close();

        return volUnit;
    }

    public double fm_getSecondLiquidVolume(double srcPercent, double dstPercent, double liquidVolume)
    {
        // The per-unit result from the two-argument form is divided by 1000 and multiplied by
        // liquidVolume; NaN from an out-of-range percent passes through.
        return (fm_getSecondLiquidVolume(srcPercent, dstPercent)/1000)*liquidVolume;
    }

    /**
     * Copy the bundled database when it has been created or upgraded,
     * then load the value ranges of the tables
     */
    public void initializeDataBase()
    {

        // Opening the database triggers onCreate or onUpgrade when needed, which sets
        // createDatabase before it is tested.
        SQLiteDatabase tmp = getWritableDatabase();

        if (createDatabase)
        {
            try {
                // The copy replaces the file opened above; the file is then opened again and
                // closed, and later queries reopen it through getReadableDatabase.
                copyDataBase();
                tmp = getWritableDatabase();
                tmp.close();
            } catch (IOException e) {
                // An IOException during the copy is rethrown as an unchecked Error.
                throw new Error("Error copying database");
            }
        }



        // Ranges are read after any copy, so they come from the bundled tables; every range check
        // method depends on these fields.
        double[] r = findMaxMinValues("areometer_celsius", "areometer_perc");
        ac_areometer_perc_MIN = r[0];
        ac_areometer_perc_MAX = r[1];

        r = findMaxMinValues("density_mass_volume", "density");
        dmv_density_MIN = r[0];
        dmv_density_MAX = r[1];

        r = findMaxMinValues("density_mass_volume", "mass_percent");
        dmv_mass_percent_MIN = r[0];
        dmv_mass_percent_MAX = r[1];

        r = findMaxMinValues("density_mass_volume", "volume_percent");
        dmv_volume_percent_MIN = r[0];
        dmv_volume_percent_MAX = r[1];

        r = findMaxMinValues("density_celsius_volume", "volume_percent");
        dcv_volumeperc_MIN = r[0];
        dcv_volumeperc_MAX = r[1];

        initialized = true;
    }

    private void copyDataBase() throws IOException
    {
        // The helper closes its open connection before the file under it is overwritten.
        this.close();
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        OutputStream myOutput = new FileOutputStream(DB_PATH);
        // copyFile closes both streams when done.
        copyFile(myInput, myOutput);
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read reports no more bytes.
        byte[] buffer = new byte[1024];
        int read;
        try {
            while((read = in.read(buffer)) > 0){
                out.write(buffer, 0, read);
            }
        } finally {
            // Nested finally blocks flush and close the output, then close the input even when
            // flushing or closing the output throws.
            try {
                if(out != null) {
                    try {
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
    }

}
