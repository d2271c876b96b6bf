/*
 * Checks the screen-time lock: a lockTime preference, a number of minutes stored as a string,
 * makes the home screen store an end time as expire_time, and when the main looper is advanced
 * past it LockScreenActivity is started and Main.timerLockIsActive is set. The password preference
 * is set to 1234 before each test so that the panel helpers from ExitPanelTest can enter it to
 * restart the timer or open settings. Time is advanced with ShadowLooper.idleMainLooper and a
 * duration, so no test waits in real time.
 */
package net.weltevia.kidsworld.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.AppState;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.tools.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class TimeLockTest {

    @Before
    public void setPassword() {
        // commit writes synchronously, so the password is in place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("password", "1234").commit();
    }

    /**
     * Takes minutes as a string; a test that never calls this runs with no limit.
     */
    private static void setLimit(String minutes) {
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("lockTime", minutes).commit();
    }

    private static void assertLockScreenStarted() {
        Intent lock = Device.nextStarted();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // Each lock is checked both by the started intent and by the flag shared on Main.
        assertTrue(Main.timerLockIsActive);
    }

    @Test
    public void lockScreenShowsWhenTimeIsUpAndParentRestartsTheTimer() {
        setLimit("15");
        Device.startHome();
        long expire = Long.parseLong(Main.getKVStorage().read("expire_time", "0"));
        // The stored end time lies more than 14 of the 15 minutes ahead, leaving room for the time
        // spent starting home.
        assertTrue(expire - System.currentTimeMillis() > 14 * 60000);

        // After 14 minutes nothing has started; the 15th minute brings the lock screen.
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
        assertNull(Device.nextStarted());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertLockScreenStarted();

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals(AppState.LOCKSCREEN, Main.getInstance().getState());
        lock.findViewById(R.id.btnCloseLock).performClick();
        assertEquals(View.VISIBLE, ExitPanelTest.panel(lock).getVisibility());
        // A wrong password leaves the lock screen open; 1234 clears the flag, finishes it and
        // starts the scheduler for a new period.
        ExitPanelTest.typeAndPress(lock, "12", R.id.btnRestartTimer);
        assertFalse(lock.isFinishing());
        ExitPanelTest.typeAndPress(lock, "1234", R.id.btnRestartTimer);
        assertFalse(Main.timerLockIsActive);
        assertTrue(lock.isFinishing());
        assertTrue(Scheduler.isStarted());

        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES); // the new period ends too
        assertLockScreenStarted();
    }

    @Test
    public void choosingALimitInSettingsStartsAPeriodOfThatLength() {
        ActivityController<AppsActivity> home = Device.startHome();
        // Entering the password and pressing settings starts PrefsActivity, which is then built
        // from that intent.
        ExitPanelTest.typeAndPress(home.get(), "1234", R.id.btnSettings);
        home.pause();
        ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class, Device.nextStarted()).setup();
        prefs.get().findPreference("lockTime").performClick(prefs.get().getPreferenceScreen());
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "15 minutes"
        ShadowLooper.idleMainLooper();
        prefs.pause().stop();
        // Resuming home after settings picks up the chosen limit and starts a fresh 15-minute
        // period.
        home.resume();

        assertNull(Device.nextStarted());
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
        assertNull(Device.nextStarted());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertLockScreenStarted();
    }

    @Test
    public void homeScreenReturnsToTheLockWhileItIsActive() {
        setLimit("15");
        // With the lock inactive, a pause and resume of home starts nothing.
        Device.startHome().pause().resume();
        assertNull(Device.nextStarted());
        // With the flag set by hand, launching home again sends the user straight back to the lock
        // screen.
        Main.timerLockIsActive = true;
        Robolectric.buildActivity(AppsActivity.class, Device.home()).setup();
        assertLockScreenStarted();
    }

    @Test
    public void noLimitNoLock() {
        Device.startHome();
        // Without lockTime the scheduler never starts, and three hours pass with no lock.
        assertFalse(Scheduler.isStarted());
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        assertNull(Device.nextStarted());
        assertFalse(Main.timerLockIsActive);
    }
}
