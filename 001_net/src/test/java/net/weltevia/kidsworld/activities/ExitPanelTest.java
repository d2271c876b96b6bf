/*
 * Drives the home screen's exit panel and the settings screen behind it under Robolectric. Before
 * each test, the password "1234" is entered through the real settings preference. Clicks, touches
 * and back presses are followed by running the main looper, so delayed work runs on fake time. The
 * tests check panel timing, wrong-password toasts, when the exit dialog appears, fast exit, and
 * what the settings change.
 */
package net.weltevia.kidsworld.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.AppState;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.tools.Scheduler;
import net.weltevia.kidsworld.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ExitPanelTest {
    private PrefsActivity prefs;

    @Before
    public void setPasswordInSettings() {
        // Setting the text stores it under "password" in the default SharedPreferences, where
        // PrefsUtil.getPassword reads it. The activity stays resumed, so its lockTime listener
        // stays registered.
        prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ((EditTextPreference) prefs.findPreference("password")).setText("1234");
    }

    static View panel(BackLockedActivity activity) {
        // The panel is the root view of the fragment in the exitFrag container; its visibility is
        // what the tests read.
        return activity.getSupportFragmentManager().findFragmentById(R.id.exitFrag).getView();
    }

    static void typeAndPress(BackLockedActivity activity, String password, int button) {
        ((EditText) activity.findViewById(R.id.inputPass)).setText(password);
        activity.findViewById(button).performClick();
        // Runs whatever the click posted to the main looper, such as a dialog or an activity
        // start, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static void assertLeftToLauncher() {
        Intent home = Device.nextStarted();
        // Leaving means a HOME intent was started and no lock is pending. The home activity and
        // both aliases are back at the default enabled state, so the manifest's own setting
        // applies again.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(Scheduler.isStarted());
        PackageManager pm = Device.app().getPackageManager();
        for (String name : new String[]{AppsActivity.NAME, AppsActivity.ALIAS1, AppsActivity.ALIAS2}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    pm.getComponentEnabledSetting(new ComponentName(Main.PACKAGE, name)));
        }
    }

    @Test
    public void closeTapShowsPanelForFourSeconds() {
        AppsActivity home = Device.startHome().get();
        assertEquals(View.INVISIBLE, panel(home).getVisibility());

        View close = home.findViewById(R.id.btnClose);
        touch(close, MotionEvent.ACTION_DOWN);
        touch(close, MotionEvent.ACTION_UP);
        // DOWN then UP, a short tap, shows the panel while the password-sending button stays
        // hidden.
        assertEquals(View.VISIBLE, panel(home).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnSendPassword).getVisibility());

        // Advances the fake clock four seconds, after which the panel must be hidden again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, panel(home).getVisibility());
    }

    @Test
    public void quitNeedsThePasswordAndLeavesToTheLauncher() {
        AppsActivity home = Device.startHome().get();
        // The first back press only shows the locked message; the second opens the panel.
        home.onBackPressed();
        assertEquals(home.getString(R.string.locked_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel(home).getVisibility());
        home.onBackPressed();
        assertEquals(View.VISIBLE, panel(home).getVisibility());

        typeAndPress(home, "12", R.id.btnQuit);
        assertEquals(home.getString(R.string.pass_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(Device.nextStarted());

        typeAndPress(home, "1234", R.id.btnQuit); // first exit, online: the exit dialog
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exitDialog_title), shadowOf(dialog).getTitle());
        // The exit waits on the dialog, so nothing is started until an answer is given.
        assertNull(Device.nextStarted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // later
        ShadowLooper.idleMainLooper();
        assertLeftToLauncher();

        // Clears the last dialog, so the null check below proves that none opened for the second
        // exit.
        ShadowAlertDialog.reset();
        typeAndPress(home, "1234", R.id.btnQuit); // second exit: straight out
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLeftToLauncher();
    }

    @Test
    public void exitDialogSkippedOfflineOrOnceAnswered() {
        AppsActivity home = Device.startHome().get();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the first exit skips the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        typeAndPress(home, "1234", R.id.btnQuit);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLeftToLauncher();

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The first quit read exit count 0 and stored 1. The four calls read 1 to 4 and store 5,
        // so the quit below reads 5. The stored answer cancel_feedback still keeps the dialog
        // away.
        Main.getKVStorage().write("pressed_feedback", "cancel_feedback");
        for (int i = 0; i < 4; i++) PrefsUtil.getExitNumber(home); // count back at a multiple of 5
        typeAndPress(home, "1234", R.id.btnQuit);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLeftToLauncher();
    }

    @Test
    public void fastExitHeldThreeSecondsFillsInThePassword() {
        ((CheckBoxPreference) prefs.findPreference("fastExitEnabled")).setChecked(true);
        AppsActivity home = Device.startHome().get();
        View close = home.findViewById(R.id.btnClose);

        // Only ACTION_DOWN is sent, so the button counts as held. After three seconds of fake
        // time, the panel shows with the stored password filled in.
        touch(close, MotionEvent.ACTION_DOWN);
        assertEquals(home.getString(R.string.holdToExit), ((android.widget.TextView) home.findViewById(R.id.btnCloseHint)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel(home).getVisibility());
        assertEquals("1234", ((EditText) home.findViewById(R.id.inputPass)).getText().toString());
    }

    @Test
    public void settingsOpenWithThePasswordAndChangeTheRules() {
        AppsActivity home = Device.startHome().get();
        // A wrong password for settings starts nothing. The right one queues the PrefsActivity
        // intent, and the screen is then built from that intent.
        typeAndPress(home, "0000", R.id.btnSettings);
        assertNull(Device.nextStarted());
        typeAndPress(home, "1234", R.id.btnSettings);
        prefs = Robolectric.buildActivity(PrefsActivity.class, Device.nextStarted()).setup().get();
        assertEquals(AppState.SETTINGS, Main.getInstance().getState());

        // There is no limit before any change; the list value "30" is then read as 30 minutes.
        assertEquals(0, PrefsUtil.getLockTime(prefs));
        ((ListPreference) prefs.findPreference("lockTime")).setValue("30");
        assertEquals(30, PrefsUtil.getLockTime(prefs));

        assertEquals(View.VISIBLE, home.findViewById(R.id.btnVideo).getVisibility());
        ((CheckBoxPreference) prefs.findPreference("videoEnabled")).setChecked(false);
        // The running home screen is not checked again; a freshly started one reads videoEnabled
        // false and hides the video button.
        assertEquals(View.INVISIBLE, Device.startHome().get().findViewById(R.id.btnVideo).getVisibility());

        String[][] entries = {{"chooseApps", SelectAppsActivity.class.getName()},
                {"choosePlaylists", SelectPlaylistActivity.class.getName()}, {"feedback", FeedBackActivity.class.getName()}};
        for (String[] entry : entries) {
            // Clicking each preference must start the activity paired with its key.
            prefs.findPreference(entry[0]).performClick(prefs.getPreferenceScreen());
            assertEquals(entry[1], Device.nextStarted().getComponent().getClassName());
        }
    }
}
