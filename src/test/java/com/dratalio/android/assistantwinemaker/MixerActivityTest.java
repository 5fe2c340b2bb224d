/*
 * Drives the ethanol-water mixing screen through Robolectric. It covers mix mode, percent mode
 * solving liquid 2's volume, the bounds each field shows and how a valid strength and temperature
 * narrow each other, the values and mode kept across a restart, and the share text and popup menu.
 * Each value typed into a NumberErrorEdit is followed at once by assertions on the results, with
 * no other step between them.
 */
package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MixerActivityTest extends AppTestBase {

    /**
     * Builds a new activity and takes it through create, start and resume before returning it.
     */
    private Activity open() {
        return Robolectric.buildActivity(EthanolWaterMixture_activity.class).setup().get();
    }

    @Test
    public void mixModeComputesBothLiquidsAndTheMix() {
        // first start: 1 L of 40 % at 36.6 °C with 1 L of 60 % at 20 °C
        Activity mixer = open();
        assertTrue(((RadioButton) mixer.findViewById(R.id.calcmethod_mix_rb)).isChecked());

        // The 40 % read at 36.6 °C is only 33.3 % at 20 °C, while liquid 2 is already at 20 °C and
        // keeps its 60 %.
        assertEquals(33.3, number(mixer, R.id.liq1_volume_percent20), 0.01);
        assertEquals(27.43, number(mixer, R.id.liq1_mass_percent), 0.01);
        assertEquals(0.95794, number(mixer, R.id.liq1_density), 0.00002);
        assertEquals(60, number(mixer, R.id.liq2_volume_percent20), 0.01);
        assertEquals(52.09, number(mixer, R.id.liq2_mass_percent), 0.01);
        assertEquals(0.90911, number(mixer, R.id.liq2_density), 0.00002);

        // mass balance of the two liquids: 39.44 % mass, i.e. 46.79 % vol at 20 °C
        assertEquals(28.5, number(mixer, R.id.result_temperature_balance), 0.05);
        assertEquals("% vol at 28.5 °C", text(mixer, R.id.percvoltemp_tv));
        assertEquals(46.79, edit(mixer, R.id.result_volume_percent).getValue(), 0.01);
        assertEquals(1.994, number(mixer, R.id.result_volume_tv), 0.001);
        // hotter than 20 °C, the alcoholometer reads more
        assertEquals(50, number(mixer, R.id.result_volume_percent_temperature), 0.1);

        // Three litres of the 60 % liquid pull the mix above 52 %, which shows that a volume
        // change recomputes the result.
        type(mixer, R.id.liq2_volume, "3");
        assertTrue(edit(mixer, R.id.result_volume_percent).getValue() > 52);
    }

    @Test
    public void percentModeFindsTheVolumeOfLiquid2() {
        Activity mixer = open();
        // Percent mode turns the roles round: liquid 2's volume becomes a disabled output and the
        // mix strength becomes an input.
        mixer.findViewById(R.id.calcmethod_percent_rb).performClick();
        assertFalse(edit(mixer, R.id.liq2_volume).findViewById(R.id.value_en).isEnabled());
        assertTrue(edit(mixer, R.id.result_volume_percent).findViewById(R.id.value_en).isEnabled());

        type(mixer, R.id.result_volume_percent, "46.79");
        assertEquals(1.0, edit(mixer, R.id.liq2_volume).getValue(), 0.003);
        // The solved volume of about 1 L gives a total of 1.995 L, within rounding of the 1.994 L
        // of mix mode.
        assertEquals(1.995, number(mixer, R.id.result_volume_tv), 0.003);
        assertEquals(28.5, number(mixer, R.id.result_temperature_balance), 0.05);

        type(mixer, R.id.result_volume_percent, "55");
        assertEquals(4.244, edit(mixer, R.id.liq2_volume).getValue(), 0.01);

        // the target must lie between the two strengths at 20 °C
        type(mixer, R.id.result_volume_percent, "61");
        assertEquals("Maximum 60", shownError(edit(mixer, R.id.result_volume_percent)));
        assertEquals("", text(mixer, R.id.result_volume_tv));
    }

    @Test
    public void invalidOrEmptyFieldsShowTheirLimitAndBlankTheResults() {
        Activity mixer = open();
        NumberErrorEdit temperature = edit(mixer, R.id.liq1_temperature);
        NumberErrorEdit strength = edit(mixer, R.id.liq1_volume_percent);
        assertNull(shownError(temperature));

        // 50 °C is above the 40 °C limit, so every derived value is blanked and sharing is
        // disabled until the input is valid again.
        type(mixer, R.id.liq1_temperature, "50");
        assertEquals("Maximum 40", shownError(temperature));
        assertEquals("", text(mixer, R.id.liq1_volume_percent20));
        assertEquals("", text(mixer, R.id.result_volume_tv));
        assertEquals("", text(mixer, R.id.result_temperature_balance));
        assertFalse(mixer.findViewById(R.id.share_bb).isEnabled());

        type(mixer, R.id.liq1_temperature, "20");
        assertNull(shownError(temperature));
        assertTrue(mixer.findViewById(R.id.share_bb).isEnabled());
        // An empty volume is an error because the field has a minimum of 0.001.
        type(mixer, R.id.liq1_volume, "");
        assertEquals("Minimum 0.001", shownError(edit(mixer, R.id.liq1_volume)));
        assertFalse(mixer.findViewById(R.id.share_bb).isEnabled());
        type(mixer, R.id.liq1_volume, "1");

        // at 8 °C no alcoholometer reads 98 %: a valid strength narrows the temperatures...
        type(mixer, R.id.liq1_volume_percent, "98");
        // After a valid 98 % the lowest temperature allowed is 9 °C.
        assertEquals(9, temperature.getValueMin(), 0);
        type(mixer, R.id.liq1_temperature, "8");
        assertEquals("Minimum 9", shownError(temperature));
        // ...and a valid temperature the strengths
        type(mixer, R.id.liq1_volume_percent, "40");
        type(mixer, R.id.liq1_temperature, "8");
        assertNull(shownError(temperature));
        // At 8 °C the highest strength allowed is 97 %, so 98 % now fails the other way round.
        assertEquals(97, strength.getValueMax(), 0);
        type(mixer, R.id.liq1_volume_percent, "98");
        assertEquals("Maximum 97", shownError(strength));
    }

    @Test
    public void valuesAndModeAreKeptAcrossStopAndNextStart() {
        ActivityController<EthanolWaterMixture_activity> first =
                Robolectric.buildActivity(EthanolWaterMixture_activity.class).setup();
        Activity mixer = first.get();
        type(mixer, R.id.liq1_volume, "2.5");
        type(mixer, R.id.liq2_temperature, "25");
        mixer.findViewById(R.id.calcmethod_percent_rb).performClick();
        type(mixer, R.id.result_volume_percent, "50");
        double volume2 = edit(mixer, R.id.liq2_volume).getValue();
        // Full teardown before the next start, so the next activity must load the stored values,
        // not its defaults.
        first.pause().stop().destroy();

        Activity next = open();
        assertTrue(((RadioButton) next.findViewById(R.id.calcmethod_percent_rb)).isChecked());
        assertEquals(2.5, edit(next, R.id.liq1_volume).getValue(), 0);
        assertEquals(25, edit(next, R.id.liq2_temperature).getValue(), 0);
        // Liquid 1's strength was never typed, so it keeps its first-start 40 %.
        assertEquals(40, edit(next, R.id.liq1_volume_percent).getValue(), 0);
        assertEquals(50, edit(next, R.id.result_volume_percent).getValue(), 0);
        assertEquals(volume2, edit(next, R.id.liq2_volume).getValue(), 0.001);
    }

    @Test
    public void shareSendsTheMixAndTheMenuOpensTheOtherScreens() {
        Activity mixer = open();
        mixer.findViewById(R.id.share_bb).performClick();
        String text = sharedText(mixer);
        assertTrue(text, text.startsWith(app.getString(R.string.liquid_1) + "\n"));
        assertTrue(text, text.contains(app.getString(R.string.mixture) + "\n"));
        // The share text runs liquid 1, then liquid 2, then the mixture, and ends with the mix
        // strength at 20 °C.
        assertTrue(text, text.endsWith(app.getString(R.string.percent_volume_20) + ": 46.79\n"));

        Class<?>[] items = {Tables_activity.class, Settings_activity.class, About_activity.class};
        for (int i = 0; i < items.length; i++) {
            mixer.findViewById(R.id.menu_bb).performClick();
            // Runs the main looper for 100 ms so that the popup the click shows is open before it
            // is fetched.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ((ViewGroup) popup.getContentView()).getChildAt(i).performClick();
            assertFalse(popup.isShowing());
            Intent started = shadowOf(mixer).getNextStartedActivity();
            assertEquals(items[i].getName(), started.getComponent().getClassName());
        }
    }
}
