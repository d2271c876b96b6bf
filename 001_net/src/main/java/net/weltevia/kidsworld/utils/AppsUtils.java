package net.weltevia.kidsworld.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.data.ListsEmbedded;

public class AppsUtils {

    public static Intent getAppIntent(Context context, ApplicationInfo app) {
        return context.getPackageManager().getLaunchIntentForPackage(app.packageName);
    }

    /**
     * Allows ("1" in the key-value store) each installed package that is a known kids' app or
     * comes from a known kids' apps maker.
     */
    public static void autoSelectApps(Context context) {
        for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
            // Only ever grants. Packages already allowed, or not matched, are left as they are.
            if (isKidsApp(p.packageName)) Main.getKVStorage().write(p.packageName, "1");
        }
    }

    private static boolean isKidsApp(String packageName) {
        if (ListsEmbedded.getGoodApps().contains(packageName)) return true;
        for (String company : ListsEmbedded.COMPANIES) {
            // Prefix match: any package name that begins with a listed maker's prefix counts.
            if (packageName.startsWith(company)) return true;
        }
        return false;
    }
}
