/*
 * Starts the main screen on a fresh database. The first start must copy the bundled database file
 * with its 101 records, and the five buttons, in layout order, open the mixer, the tables, a share
 * chooser, the settings and the about screen. The share button must send the text of a sample
 * fluid.
 */
package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startScreenCopiesTheDatabaseAndOpensEachScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(app.getDatabasePath("winemaker.wmsdb").exists());
        assertEquals(101, WinemakerDB.getInstance(app).recordCount());

        List<Button> buttons = new ArrayList<>();
        collectButtons(main.findViewById(android.R.id.content), buttons);
        // The buttons are collected in layout order, so these indexes depend on the order of the
        // buttons in the layout.
        assertEquals(5, buttons.size());
        Class<?>[] opened = {EthanolWaterMixture_activity.class, Tables_activity.class, null,
                Settings_activity.class, About_activity.class};
        for (int i = 0; i < opened.length; i++) {
            // Index 2 starts a chooser rather than a screen of the app, so this loop skips it and
            // the second test covers it.
            if (opened[i] == null) continue;   // share, below
            buttons.get(i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void shareSendsTheComputedSampleFluid() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Button> buttons = new ArrayList<>();
        collectButtons(main.findViewById(android.R.id.content), buttons);
        buttons.get(2).performClick();

        String text = sharedText(main);
        // The sample is 2.2 L of 60 % vol at 20 °C; the whole text must equal that fluid's
        // shareString, and the lines below read single values back from it.
        assertEquals(new AlcoholFluid(app, 20.0, 60.0, 2.2).shareString(), text);
        assertEquals(60, shared(text, R.string.percent_volume_20), 0.01);
        assertEquals(52.09, shared(text, R.string.percent_mass), 0.01);
        assertEquals(0.90911, shared(text, R.string.density), 0.00002);
        assertEquals(2.2, shared(text, R.string.volume), 0);
    }

    /**
     * Takes what follows "label: " up to the next line break and parses it; a label missing from
     * the text makes the [1] index throw.
     */
    private double shared(String text, int label) {
        String line = text.split(app.getString(label) + ": ")[1].split("\n")[0];
        return Double.parseDouble(line);
    }

    /**
     * Depth-first walk that adds a Button before visiting any children, so the list follows the
     * order of the view tree.
     */
    private static void collectButtons(View view, List<Button> buttons) {
        if (view instanceof Button) buttons.add((Button) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
    }
}
