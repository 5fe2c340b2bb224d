/*
 * Settings screen. It applies the theme chosen by Common, shows PrefsFragment built from
 * R.xml.settings, and makes sure default values are stored. While the fragment is resumed, it
 * listens for preference changes. A language change updates the resource locale and rebuilds the
 * fragment. A theme change restarts the activity. Both of these keys also get a summary showing
 * the current choice.
 */
package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class Settings_activity extends AppCompatActivity {

    private static final String TAG = "Settings___";

    // текущий язык из настроек, пока не используется
    private String language = "";

    // указатель на общие настройки приложения
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout is inflated with the chosen
        // theme.
        setTheme(Common.getTheme(this));
        setContentView(R.layout.activity_settings);

        getFragmentManager().beginTransaction()
                .replace(R.id.content_settings, new PrefsFragment())
                .commit();

        // With false, defaults from R.xml.settings are written only if they were never applied
        // before, so values the user has saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // view settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        language = sharedPref.getString(getString(R.string.pref_language_key),"");

    }

    /**
     * Receives preference changes only between onResume, where it registers, and onStop, where it
     * unregisters.
     */
    public static class PrefsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Set to true by any preference change while the fragment is listening.
         */
        private boolean prefsChanged = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            prefsChanged = true;

            if (!key.equals("")) {

                // commit runs the replacement later, so setSummaries at the end of this method
                // updates the locale first. The new fragment then loads its titles under the new
                // locale.
                if (key.equals(getString(R.string.pref_language_key))) {
                    // при изменении языка, переоткрываем фрагмент, чтобы перерисовался
                    PrefsFragment mFragment = new PrefsFragment();

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_settings, mFragment)
                            .commit();

                } else if (key.equals(getString(R.string.pref_theme_key))) {
                    // Принудительно перезапускаем окно настроек для корректной темы
                    Activity activity = getActivity();

                    // Restarts the activity with the same intent, so onCreate runs again and
                    // applies the new theme through Common.getTheme.
                    Intent intent = activity.getIntent();
                    activity.finish();
                    startActivity(intent);
                }
            }
            setSummaries(sharedPreferences,key);
        }

        private void setSummaries(SharedPreferences prefs, String key) {
            // findPreference returns null for a key that is not on this screen, and then nothing
            // is updated.
            Preference pref = findPreference(key);

            if (pref == null) return;

            if (!key.equals("")) {

                if (key.equals(getString(R.string.pref_language_key))) {
                    // The cast requires the language preference to be a ListPreference; the
                    // summary shows the label of the selected entry, not the stored value.
                    pref.setSummary(((ListPreference) pref).getEntry());

                    String lang = prefs.getString(key, "");
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    // The stored value is lowercased before it becomes the locale, and
                    // updateConfiguration applies it to this fragment's resources.
                    conf.locale = new Locale(lang.toLowerCase());
                    res.updateConfiguration(conf, dm);

                } else if (key.equals(getString(R.string.pref_theme_key))) {
                    // Описание номенклатуры настройки темы,
                    // а к тип темы зависит уже в Common
                    String currentValue = prefs.getString(getString(R.string.pref_theme_key),
                            getString(R.string.theme_light_wood_key));
                    pref.setSummary(Common.getThemeName(getActivity(), currentValue));
                }
            }
        }

        private void setPreferenceOnClickEvent(String preferenceName, Preference.OnPreferenceClickListener listener) {
            // установка обработчика нажатия на параметр

            Preference myPref = findPreference(preferenceName);
            if (myPref != null)     myPref.setOnPreferenceClickListener(listener);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

            // Summaries are refreshed on each resume because changes made while the listener was
            // unregistered are not received.
            setSummaries(sp, getString(R.string.pref_theme_key));
            setSummaries(sp, getString(R.string.pref_language_key));
        }

        @Override
        public void onStop() {
            super.onStop();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            if(prefsChanged) {
            }
        }
    }
}
