/*
 * Shows the preference screen from res/xml/prefs and marks the app state as SETTINGS whenever it
 * comes to the front. When the lockTime value changes, it restarts the time-limit period through
 * Scheduler.
 */
package net.weltevia.kidsworld.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.AppState;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.tools.Scheduler;

public class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Main.getInstance().setState(AppState.SETTINGS);
        // The listener is removed again in onPause, so it is active only while this screen is in
        // front.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /** A new time limit starts a new period of that length from now. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Choosing 30 schedules a lock 30 minutes from now; choosing 0 cancels the timer and
        // schedules nothing.
        if ("lockTime".equals(key)) Scheduler.schedule(true);
    }
}
