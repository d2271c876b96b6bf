/*
 * Prepares the device a test runs on, through Robolectric's package manager and application
 * shadows. It provides fake launchable installs, the app's own "allowed" marks, a HOME intent, a
 * started home screen and a reader for started intents.
 */
package net.weltevia.kidsworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.weltevia.kidsworld.activities.AppsActivity;

import net.weltevia.kidsworld.app.Main;

/** Test helper: the device state the app finds, set up through Robolectric's shadows. */
public class Device {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable package, as the device would have it. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        // A drawable icon is registered so that code loading the app's icon finds one.
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.YELLOW));
        // The MAIN/LAUNCHER filter on this component gives the package a launch intent, so
        // getLaunchIntentForPackage returns it and SelectAppsActivity lists the package.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static void allow(String packageName) {
        // "1" is the value CensorService reads as allowed.
        Main.getKVStorage().write(packageName, "1");
    }

    public static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** The home screen started as HOME, past the intro video it starts on its first start. */
    public static ActivityController<AppsActivity> startHome() {
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class, home()).setup();
        // Drops every intent queued during setup, so nextStarted reports only what the test itself
        // triggers.
        shadowOf(app()).clearNextStartedActivities();
        return controller;
    }

    public static Intent nextStarted() {
        // Consumes the next queued started intent, or returns null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }
}
