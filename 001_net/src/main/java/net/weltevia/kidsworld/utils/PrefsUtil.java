package net.weltevia.kidsworld.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.weltevia.kidsworld.R;

/**
 * Reads the values set on the settings screen (res/xml/prefs.xml), under the same keys.
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", "");
    }

    /**
     * Time limit in minutes, 0 meaning none
     */
    public static int getLockTime(Context context) {
        String defValue = String.valueOf(context.getResources().getInteger(R.integer.default_lock_time));
        // Parsed from a string because a list preference saves its values as text. A non-numeric
        // stored value throws NumberFormatException.
        return Integer.parseInt(prefs(context).getString("lockTime", defValue));
    }

    public static boolean fastExitEnabled(Context context) {
        return prefs(context).getBoolean("fastExitEnabled", false);
    }

    public static boolean videoEnabled(Context context) {
        return prefs(context).getBoolean("videoEnabled", true);
    }

    /**
     * Counts exits: returns the stored count and stores one more.
     */
    public static int getExitNumber(Context context) {
        // The first call returns 0, then 1, and so on.
        int number = prefs(context).getInt("exitNumber", 0);
        // commit writes synchronously, so the new count is stored before the exit goes on.
        prefs(context).edit().putInt("exitNumber", number + 1).commit();
        return number;
    }
}
