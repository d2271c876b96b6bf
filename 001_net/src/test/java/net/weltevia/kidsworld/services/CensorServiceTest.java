/*
 * Tests CensorService under Robolectric. Setup installs two packages, allows one of them and
 * starts the service. inFront makes a package the top task and runs the main looper for a second,
 * so that the censor's check can see it. A blocked app brings AppsActivity back with a toast. An
 * allowed app or this app starts nothing, and nothing is started once the service is stopped.
 * Starting home launches the service again through an action intent.
 */
package net.weltevia.kidsworld.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.activities.AppsActivity;
import net.weltevia.kidsworld.app.Main;

@RunWith(RobolectricTestRunner.class)
public class CensorServiceTest {

    @Before
    public void startService() {
        // The zoo package is allowed; calc is installed but not allowed, so it counts as blocked.
        Device.install("com.kidoteca.zoo");
        Device.install("org.example.calc");
        Device.allow("com.kidoteca.zoo");
        // Flags 0 and start id 1, as the system would pass on a first start.
        Robolectric.buildService(CensorService.class).create().startCommand(0, 1);
    }

    private static void inFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        // The fake task list is replaced by this single task, so the given package is the only one
        // in front.
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The tests rely on the censor's check running on the main looper within this second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void blockedAppInFrontBringsTheHomeScreenBack() {
        inFront("org.example.calc");

        Intent intent = Device.nextStarted();
        assertEquals(AppsActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is started from a service context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Device.app().getString(R.string.censor_blocked_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allowedAppOrThisAppIsLeftAlone() {
        inFront("com.kidoteca.zoo");
        // Both packages are put in front within one test, and neither may lead to an activity
        // start.
        inFront(Main.PACKAGE);
        assertNull(Device.nextStarted());
    }

    @Test
    public void afterStopBlockedAppsAreLeftAlone() {
        CensorService.stop();
        inFront("org.example.calc");
        // Five more seconds give any check still scheduled the chance to run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(Device.nextStarted());
    }

    @Test
    public void homeStartedAsHomeStartsTheCensor() {
        CensorService.stop();
        assertFalse(Main.getInstance().isCensorRunning());
        Device.startHome();

        Intent service = shadowOf(Device.app()).getNextStartedService();
        // The service is started by its action string and resolves to CensorService through the
        // manifest, as the next line checks.
        assertEquals("net.weltevia.kidsworld.services.CensorService", service.getAction());
        assertEquals(CensorService.class.getName(), Device.app().getPackageManager().resolveService(service, 0).serviceInfo.name);
    }
}
