/*
 * Keeps one pending lockTask on a main-looper Handler, due when the stored expire_time is reached.
 * When the task runs, it sets Main.timerLockIsActive and starts LockScreenActivity in a new task.
 * schedule cancels any earlier task first, and isStarted tells whether a task is pending.
 */
package net.weltevia.kidsworld.tools;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import net.weltevia.kidsworld.activities.LockScreenActivity;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.utils.PrefsUtil;

/**
 * Time lock: when the time limit has passed, the lock screen shows.
 */
public class Scheduler {
    private static boolean isStarted = false;
    private static Handler handler;

    private static final Runnable lockTask = new Runnable() {
        @Override
        public void run() {
            isStarted = false;
            Main.timerLockIsActive = true;
            Intent intent = new Intent(Main.getInstance(), LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Main.getInstance().startActivity(intent);
        }
    };

    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * @param anew true - a new period starts now, false - the stored expire_time is kept
     */
    public static void schedule(boolean anew) {
        cancel();
        // Converts minutes to milliseconds: a 30 minute limit gives 1,800,000.
        long lockTime = PrefsUtil.getLockTime(Main.getInstance()) * DateUtils.MINUTE_IN_MILLIS;
        if (lockTime == 0) return; // no time limit

        if (anew) Main.getKVStorage().write("expire_time", "" + (System.currentTimeMillis() + lockTime));
        // With anew false and no stored deadline, "0" is read and the delay below clamps to 0, so
        // the lock fires on the next main-loop turn.
        long expireTime = Long.parseLong(Main.getKVStorage().read("expire_time", "0"));

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(lockTask, Math.max(0, expireTime - System.currentTimeMillis()));
        isStarted = true;
    }

    public static void cancel() {
        if (handler != null) handler.removeCallbacks(lockTask);
        isStarted = false;
    }
}
