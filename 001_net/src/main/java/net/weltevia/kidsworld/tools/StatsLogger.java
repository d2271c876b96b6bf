package net.weltevia.kidsworld.tools;

import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.data.DbStatsHelper;

/**
 * Logs how long the child used each app started from the home screen.
 */
public class StatsLogger {
    private static String appPackage;
    /**
     * Only one started app is tracked. A second saveAppStart before checkAppClose overwrites the
     * first.
     */
    private static long appStart;

    public static void saveAppStart(String packageName) {
        appPackage = packageName;
        appStart = System.currentTimeMillis();
    }

    /**
     * Back on the home screen: writes the started app's start and end once.
     */
    public static void checkAppClose() {
        if (appPackage == null) return;
        new DbStatsHelper(Main.getInstance()).writeAppLog(appPackage, appStart, System.currentTimeMillis());
        // Cleared so a later return to the home screen does not log the same run again.
        appPackage = null;
    }
}
