package net.weltevia.kidsworld.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.weltevia.kidsworld.app.Main;

/**
 * Launcher icon's activity: tells the home screen whether the app was just installed or updated.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AppsActivity.class);
        // The flags exclude each other: a first install is never also reported as an update.
        if (Main.getInstance().checkFirstTimeInstalled()) intent.putExtra("is_just_installed", true);
        else if (Main.getInstance().checkJustUpdated()) intent.putExtra("is_just_updated", true);
        startActivity(intent);
        // Finished at once, so back never returns to this empty activity.
        finish();
    }
}
