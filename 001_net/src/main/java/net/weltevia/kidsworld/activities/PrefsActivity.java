package net.weltevia.kidsworld.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.AppState;
import net.weltevia.kidsworld.app.Main;

public class PrefsActivity extends PreferenceActivity {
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
    }
}
