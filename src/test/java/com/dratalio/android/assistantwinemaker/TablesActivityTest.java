/*
 * Tests the tables screen, whose title rows open four tables: an areometer reading corrected to 20
 * °C, a strength at 20 °C turned into a reading, the contraction of ethanol and water, and a
 * dilution with water. Only one table is open at a time. The open table and its typed values
 * outlive pause and restart, and share sends the open table.
 */
package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TablesActivityTest extends AppTestBase {

    /**
     * Taps the title row given, which opens its table, and returns the activity.
     */
    private Activity openTable(int header) {
        Activity tables = Robolectric.buildActivity(Tables_activity.class).setup().get();
        tables.findViewById(header).performClick();
        return tables;
    }

    @Test
    public void areometerReadingIsCorrectedTo20Degrees() {
        Activity tables = openTable(R.id.areometer_celsius_title_ll);
        type(tables, R.id.ac_volume_percent, "40");
        type(tables, R.id.ac_temperature, "30");
        // A 40 % reading at 30 °C is only 35.98 % at 20 °C; at 10 °C the same reading corrects up
        // to 43.98 %.
        assertEquals(35.98, number(tables, R.id.ac_volumepercent20), 0.01);
        assertEquals(29.76, number(tables, R.id.ac_masspercent), 0.01);
        assertEquals(0.95419, number(tables, R.id.ac_density), 0.00002);

        type(tables, R.id.ac_temperature, "10");
        assertEquals(43.98, number(tables, R.id.ac_volumepercent20), 0.01);
    }

    @Test
    public void strengthAt20DegreesGivesTheAreometerReading() {
        Activity tables = openTable(R.id.areometer_volume_celsius_title_ll);
        type(tables, R.id.avt_volume_percent, "36");
        type(tables, R.id.avt_temperature, "30");
        // The inverse of the table above: 36 % at 20 °C reads 40.02 at 30 °C, close to the 40 that
        // gave 35.98.
        assertEquals(40.02, number(tables, R.id.avt_areometer), 0.02);
        assertEquals("Areometer at 30 °C, % vol", text(tables, R.id.avt_areometer_temp));
        assertEquals(29.78, number(tables, R.id.avt_mass_percent), 0.01);
        assertEquals(0.95415, number(tables, R.id.avt_density), 0.00002);

        // 45 °C is outside this table's temperatures, so the reading is blank and its label shows
        // "?", while mass percent and density, taken from the 36 % at 20 °C, stay.
        type(tables, R.id.avt_temperature, "45");
        assertEquals("", text(tables, R.id.avt_areometer));
        assertEquals("Areometer at ? °C, % vol", text(tables, R.id.avt_areometer_temp));
        assertEquals(29.78, number(tables, R.id.avt_mass_percent), 0.01);
    }

    @Test
    public void contractionOfEthanolAndWater() {
        Activity tables = openTable(R.id.contraction_title_ll);
        type(tables, R.id.contr_ethanol_volume, "40");
        type(tables, R.id.contr_water_volume, "60");
        // 40 L of ethanol with 60 L of water give 100 × (1 − 0.03349) = 96.651 L.
        assertEquals(0.03349, number(tables, R.id.contraction_factor_tv), 0.00001);
        assertEquals(96.651, number(tables, R.id.contraction_resultVol_tv), 0.001);

        // warm ethanol takes 1.1 % more room than at 20 °C: 39.56 L of it in 99.56 L
        type(tables, R.id.contr_ethanol_temperature, "30");
        // The factor stays the same at 30 °C; only the resulting volume changes.
        assertEquals(0.03349, number(tables, R.id.contraction_factor_tv), 0.00001);
        assertEquals(96.230, number(tables, R.id.contraction_resultVol_tv), 0.001);
    }

    @Test
    public void fertmanDilutionGivesTheWaterToAdd() {
        Activity tables = openTable(R.id.fertmanmix_title_ll);
        type(tables, R.id.fm_source_volperc, "70");
        type(tables, R.id.fm_source_volume, "1000");
        type(tables, R.id.fm_dest_volumeperc, "40");
        // 1000 L of 70 % need 774.9 L of water to reach 40 %, and twice the source needs about
        // twice the water.
        assertEquals(774.9, number(tables, R.id.fm_dest_volume), 0.1);

        type(tables, R.id.fm_source_volume, "2000");
        assertEquals(1549.8, number(tables, R.id.fm_dest_volume), 0.2);
        // between the tabulated strengths, 72.5 % down to 42 %, from the four cells around it
        // (the formula itself gives 752.9)
        type(tables, R.id.fm_source_volume, "1000");
        type(tables, R.id.fm_source_volperc, "72.5");
        type(tables, R.id.fm_dest_volumeperc, "42");
        assertEquals(758.57, number(tables, R.id.fm_dest_volume), 0.01);

        // the target must stay below the source
        type(tables, R.id.fm_dest_volumeperc, "75");
        assertEquals("Maximum 72.4", shownError(edit(tables, R.id.fm_dest_volumeperc)));
        assertEquals("", text(tables, R.id.fm_dest_volume));
    }

    @Test
    public void oneTableOpensAtATimeAndItsStateOutlivesPauseAndRestart() {
        ActivityController<Tables_activity> controller = Robolectric.buildActivity(Tables_activity.class).setup();
        Activity tables = controller.get();
        View share = tables.findViewById(R.id.share_bb);
        // With no table open, share must start nothing.
        share.performClick();   // nothing open: nothing to share
        assertNull(shadowOf(tables).getNextStartedActivity());

        tables.findViewById(R.id.areometer_celsius_title_ll).performClick();
        assertTrue(tables.findViewById(R.id.areometer_celsius_ll).isShown());
        // Opening a second table closes the first.
        tables.findViewById(R.id.areometer_volume_celsius_title_ll).performClick();
        assertFalse(tables.findViewById(R.id.areometer_celsius_ll).isShown());
        assertTrue(tables.findViewById(R.id.areometer_volume_celsius_ll).isShown());

        type(tables, R.id.avt_volume_percent, "36");
        type(tables, R.id.avt_temperature, "30");
        // Share is enabled only while the open table has valid input; its text starts with the
        // table title and ends with "label:value", with no space after the colon.
        assertTrue(share.isEnabled());
        share.performClick();
        String text = sharedText(tables);
        assertTrue(text, text.startsWith(app.getString(R.string.table_title_areometer_volume20_celsius)));
        assertTrue(text, text.endsWith("Areometer at 30 °C, % vol:40.02"));
        type(tables, R.id.avt_temperature, "");
        assertFalse(share.isEnabled());
        type(tables, R.id.avt_temperature, "25");

        // Pause and resume must keep the open table and the 25 °C typed last.
        controller.pause().resume();
        assertTrue(tables.findViewById(R.id.areometer_volume_celsius_ll).isShown());
        assertEquals(25, edit(tables, R.id.avt_temperature).getValue(), 0);

        // After a full teardown a new activity must reopen the same table with both values typed.
        controller.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(Tables_activity.class).setup().get();
        assertTrue(again.findViewById(R.id.areometer_volume_celsius_ll).isShown());
        assertFalse(again.findViewById(R.id.areometer_celsius_ll).isShown());
        assertEquals(36, edit(again, R.id.avt_volume_percent).getValue(), 0);
        assertEquals(25, edit(again, R.id.avt_temperature).getValue(), 0);

        // Tapping the open table's title closes it, leaving nothing to share, so share is
        // disabled.
        again.findViewById(R.id.areometer_volume_celsius_title_ll).performClick();
        assertFalse(again.findViewById(R.id.areometer_volume_celsius_ll).isShown());
        assertFalse(again.findViewById(R.id.share_bb).isEnabled());
        again.findViewById(R.id.back_bb).performClick();
        assertTrue(again.isFinishing());
    }
}
