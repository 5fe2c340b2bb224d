/*
 * Tests the settings screen's theme and language lists. Each choice goes through
 * AppTestBase.choose, which taps a row and then an entry of its dialog, and must update the
 * summaries and reach the other screens built afterwards. A theme choice also finishes the
 * settings screen and starts it again.
 */
package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Positions of the rows in the settings list: theme first, language second.
     */
    private static final int THEME = 0, LANGUAGE = 1;

    private static Activity openSettings() {
        return Robolectric.buildActivity(Settings_activity.class).setup().get();
    }

    /**
     * Looks up the preference by the string stored under keyId, in the fragment placed in
     * content_settings, and returns the summary it shows.
     */
    private static CharSequence summary(Activity settings, int keyId) {
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_settings);
        Preference preference = fragment.findPreference(settings.getString(keyId));
        return preference.getSummary();
    }

    /**
     * Builds the screen and reads the locked_cell attribute from its theme, so that each screen's
     * theme can be compared by one colour.
     */
    private static int lockedCellColour(Class<? extends Activity> screen) {
        return Common.getThemeColor(Robolectric.buildActivity(screen).setup().get(), R.attr.locked_cell);
    }

    @Test
    public void themeChoiceRestartsSettingsAndStylesTheOtherScreens() {
        Activity settings = openSettings();
        assertEquals("Light wood", summary(settings, R.string.pref_theme_key));
        int light = lockedCellColour(EthanolWaterMixture_activity.class);

        // Entry 1 is the dark theme; the settings screen must finish and start a new settings
        // activity to show it.
        choose(settings, THEME, 1);
        assertEquals("Dark wood", summary(settings, R.string.pref_theme_key));
        assertTrue(settings.isFinishing());
        Intent restarted = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings_activity.class.getName(), restarted.getComponent().getClassName());
        // After the dark choice, the mixer, tables and about screens must all resolve locked_cell
        // to the same fixed colour.
        for (Class<? extends Activity> screen : new Class[]{EthanolWaterMixture_activity.class,
                Tables_activity.class, About_activity.class})
            assertEquals(0xFF6D4C41, lockedCellColour(screen));

        // Builds the new settings screen from the started intent.
        Activity again = Robolectric.buildActivity(Settings_activity.class, restarted).setup().get();
        assertEquals("Dark wood", summary(again, R.string.pref_theme_key));
        choose(again, THEME, 0);
        assertEquals("Light wood", summary(again, R.string.pref_theme_key));
        // Going back to the light theme must restore the colour recorded before any change.
        assertEquals(light, lockedCellColour(Tables_activity.class));
    }

    @Test
    public void languageChoiceTranslatesSummariesAndScreens() {
        Activity settings = openSettings();
        assertEquals("English", summary(settings, R.string.pref_language_key));

        // Choosing Russian translates the theme summary as well as the language summary.
        choose(settings, LANGUAGE, 1);
        assertEquals("Русский", summary(settings, R.string.pref_language_key));
        assertEquals("Светлое дерево", summary(settings, R.string.pref_theme_key));

        Activity mixer = Robolectric.buildActivity(EthanolWaterMixture_activity.class).setup().get();
        // The translated mixer label still prints the temperature with a decimal point.
        assertEquals("% об. при 28.5 °C", text(mixer, R.id.percvoltemp_tv));
        Activity tables = Robolectric.buildActivity(Tables_activity.class).setup().get();
        ViewGroup header = tables.findViewById(R.id.contraction_title_ll);
        assertEquals("Контракция", ((TextView) header.getChildAt(0)).getText().toString());
        Activity about = Robolectric.buildActivity(About_activity.class).setup().get();
        assertTrue(text(about, R.id.references_html_tv).startsWith("Таблицы следуют"));

        // Back to English, the summaries and the mixer label must return to English.
        choose(settings, LANGUAGE, 0);
        assertEquals("English", summary(settings, R.string.pref_language_key));
        assertEquals("Light wood", summary(settings, R.string.pref_theme_key));
        mixer = Robolectric.buildActivity(EthanolWaterMixture_activity.class).setup().get();
        assertEquals("% vol at 28.5 °C", text(mixer, R.id.percvoltemp_tv));
    }
}
