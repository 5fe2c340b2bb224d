/*
 * Unit tests that open the bundled winemaker database and check its lookups against fixed table
 * values. The lookups covered are the areometer temperature correction and its reverse, density,
 * mass and volume percent conversions, mixing volumes, contraction and the reachable ranges. Each
 * test first gets the shared instance through a helper that initializes the database, so no lookup
 * runs before initialization. Failing lookups are checked by the exact message of the WException
 * they throw, through a small interface that lets lambdas throw that checked exception.
 */
package com.dratalio.android.assistantwinemaker;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WinemakerDBTest extends AppTestBase {

    /**
     * Every test calls this before its first lookup; initialization runs on each call, on whatever
     * instance getInstance returns.
     */
    private WinemakerDB database() {
        WinemakerDB db = WinemakerDB.getInstance(app);
        db.initializeDataBase();
        return db;
    }

    @Test
    public void bundledTablesGiveThePublishedCheckValues() throws WException {
        WinemakerDB db = database();
        assertTrue(app.getDatabasePath("winemaker.wmsdb").exists());
        // The 0.05 tolerance matches printed values to the raw cell: 30 °C and reading 40 hold
        // 35.976, which rounds to 36.0.
        assertEquals(36.0, db.ac_AreometerCelsius(30, 40), 0.05);
        assertEquals(44.0, db.ac_AreometerCelsius(10, 40), 0.05);
        // The array order is density, mass percent, volume percent, as the round trips below rely
        // on.
        assertArrayEquals(new double[]{0.94805, 33.30, 40}, db.dmv_byPercentVolume(40), 0.005);
        // Density needs its own tight check because the array tolerance of 0.005 is too loose for
        // five decimals.
        assertEquals(0.94805, db.dmv_byPercentVolume(40)[0], 0.00001);
        assertArrayEquals(new double[]{0.80742, 93.84, 96}, db.dmv_byPercentVolume(96), 0.005);
        assertEquals(775, db.fm_getSecondLiquidVolume(70, 40), 0.5);
        assertEquals(0.78924, db.dcv_DensityByTemperaturePercent(20, 100), 0.00001);
        // the reverse lookup: 36 % at 30 °C reads 40 on the alcoholometer
        assertEquals(40.0, db.ac_PercentByTemperaturePercent20(30, 36), 0.05);
    }

    @Test
    public void areometerLookupInterpolatesBetweenRowsAndColumns() throws WException {
        WinemakerDB db = database();
        // cells: reading 40 -> 35.976 at 30 °C, 35.571 at 31 °C; reading 41 -> 36.995, 36.591
        assertEquals(35.976, db.ac_AreometerCelsius(30, 40), 1e-9);
        // A temperature within 0.05 of a whole degree is read as that degree rather than
        // interpolated.
        assertEquals(35.976, db.ac_AreometerCelsius(30.05, 40), 1e-9);
        // Linear midpoint between the 30 °C and 31 °C columns: (35.976 + 35.571) / 2 = 35.7735.
        assertEquals((35.976 + 35.571) / 2, db.ac_AreometerCelsius(30.5, 40), 1e-6);
        assertEquals((35.976 + 36.995) / 2, db.ac_AreometerCelsius(30, 40.5), 1e-6);
        // Both axes halfway gives the mean of four cells: 145.133 / 4 = 36.28325.
        assertEquals((35.976 + 35.571 + 36.995 + 36.591) / 4, db.ac_AreometerCelsius(30.5, 40.5), 1e-6);
        // 29.95 °C takes the 30 °C column, between rows as on a whole degree
        assertEquals((35.976 + 36.995) / 2, db.ac_AreometerCelsius(29.95, 40.5), 1e-6);
        assertEquals(db.dcv_DensityByTemperaturePercent(30, 40.5), db.dcv_DensityByTemperaturePercent(29.95, 40.5), 1e-9);
        // density and mass percent between the rows of 0.5 % vol
        double[] dmv = db.dmv_byPercentVolume(40.25);
        // Mass-percent and density lookups must invert the volume-percent lookup, including
        // between rows.
        assertEquals(dmv[0], db.dmv_byPercentMass(dmv[1])[0], 1e-6);
        assertEquals(40.25, db.dmv_byDensity(dmv[0])[2], 0.001);
    }

    @Test
    @Config(qualifiers = "ru")
    public void lookupsWorkWhereTheDecimalSeparatorIsAComma() throws WException {
        // Results must not change under a locale whose decimal separator is a comma.
        WinemakerDB db = database();
        assertEquals(35.976, db.ac_AreometerCelsius(30, 40), 1e-9);
        assertEquals((35.976 + 36.995) / 2, db.ac_AreometerCelsius(30, 40.5), 1e-6);
        assertEquals(40.0, db.ac_PercentByTemperaturePercent20(30, 36), 0.05);
    }

    @Test
    public void lookupsRejectValuesOutsideTheTables() {
        WinemakerDB db = database();
        assertThrows("Temperature above the maximum 40.0", () -> db.ac_AreometerCelsius(41, 40));
        // NaN is reported as below the minimum rather than passing through.
        assertThrows("Temperature below the minimum 8.0", () -> db.ac_AreometerCelsius(Double.NaN, 40));
        assertThrows("Percent above the maximum 100.00", () -> db.ac_AreometerCelsius(30, 101));
        // water at 40 °C reads above 0: that cell is blank
        assertThrows(app.getString(R.string.e_areometer_celsius_null), () -> db.ac_AreometerCelsius(40, 0));
        assertThrows("Destination percent out of bounds", () -> WinemakerDB.fm_nearestDstPercent(92));
        // This lookup wraps the WException as the cause of a RuntimeException instead of throwing
        // it.
        try {
            db.dmv_byPercentVolume(101);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof WException);
        }
        // Out-of-range mixing inputs give NaN rather than an exception.
        assertTrue(Double.isNaN(db.fm_getSecondLiquidVolume(96, 40)));
        assertTrue(Double.isNaN(db.fm_getSecondLiquidVolume(70, 29)));
    }

    @Test
    public void limitsFollowTheBlankCells() throws WException {
        WinemakerDB db = database();
        // 98 % is out of reach below 9 °C, 0 % above 20 °C
        assertArrayEquals(new double[]{9, 40}, db.getMinMaxTemperatureByAreometer(98), 0);
        assertArrayEquals(new double[]{8, 20}, db.getMinMaxTemperatureByAreometer(0), 0);
        assertArrayEquals(new double[]{9, 40}, db.getMinMaxTemperatureByAreometer(97.5), 0);
        assertArrayEquals(new double[]{0, 97}, db.getMinMaxAreometerByTemperature(8), 0);
        assertArrayEquals(new double[]{4, 100}, db.getMinMaxAreometerByTemperature(36.6), 0);
        // Results bracket the value with the 5 % steps around it: 47 gives 45 and 50, and an exact
        // step gives itself twice.
        assertArrayEquals(new int[]{45, 50}, WinemakerDB.fm_nearestDstPercent(47));
        assertArrayEquals(new int[]{45, 45}, WinemakerDB.fm_nearestDstPercent(45));
        assertArrayEquals(new int[]{45, 50}, WinemakerDB.fm_nearestDstPercent(45.5));
    }

    @Test
    public void contractionBringsBothVolumesTo20Degrees() {
        WinemakerDB db = database();
        // The result is {contraction fraction, volume}: 40 + 60 = 100 L, and 100 × (1 − 0.03349) =
        // 96.651 L.
        assertArrayEquals(new double[]{0.03349, 96.651}, db.fc_contraction(40, 60), 1e-9);
        assertArrayEquals(new double[]{0.03349, 96.651}, db.fc_contraction(40, 60, 20, 20), 1e-9);
        // warm liquids shrink on cooling: 40 L of ethanol at 30 °C is 39.56 L at 20 °C
        assertEquals(96.230, db.fc_contraction(40, 60, 30, 20)[1], 0.001);
        // Warming only the second liquid shrinks the total less than warming the 40 L.
        assertEquals(96.503, db.fc_contraction(40, 60, 20, 30)[1], 0.001);
    }

    /**
     * Needed because Runnable cannot throw the checked WException.
     */
    private interface Lookup {
        void run() throws WException;
    }

    /**
     * Only WException is caught, so any other exception fails the test by propagating.
     */
    private static void assertThrows(String message, Lookup lookup) {
        try {
            lookup.run();
            fail("no WException: " + message);
        } catch (WException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
