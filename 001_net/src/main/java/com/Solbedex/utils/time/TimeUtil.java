/*
 * Records when named actions last happened and measures the milliseconds since then. Each time is
 * kept as a decimal string under action_time_ plus the action name, in the storage returned by
 * Main.getKVStorage(). elapsed is meaningful only after saveActionTime has run for the same
 * action.
 */
package com.Solbedex.utils.time;

import android.util.Log;

import net.weltevia.kidsworld.app.Main;
import com.Solbedex.utils.data.KeyValueStorage;

public class TimeUtil {

    /**
     * Получение прошедшего с момента последнего выполнения действия.
     *
     * @param action
     *
     * @return long
     */
    public static long elapsed(String action){

        KeyValueStorage kvStorage = Main.getKVStorage();
        Long currTime = System.currentTimeMillis();
        // The default 0 means an action never saved yields the full current epoch time in
        // milliseconds, not zero.
        String happened_s = kvStorage.read("action_time_" + action, "0");
        long happened;
        long result = 0;

        try {
            happened = Long.parseLong(happened_s);
            Log.d("BACK", "happened: " + happened);
            Log.d("BACK", "CurrTime: " + currTime);
            result = currTime - happened;
        } catch (NumberFormatException nfe) {
            // Unparseable stored text yields 0 elapsed; this includes the text null, which is
            // written when t is null.
            return 0;
        }

        return result;
    }

    /**
     * Сохранение времени выполнения действия.
     *
     * @param action String
     * @param t Long
     */
    public static void saveActionTime(String action, Long t){
        KeyValueStorage kvStorage = Main.getKVStorage();

        Log.d("BACK", "Saving time: " + t);

        kvStorage.write("action_time_" + action, t + "");
    }

    public static void saveActionTime(String action){
        saveActionTime(action, System.currentTimeMillis());
    }
}
