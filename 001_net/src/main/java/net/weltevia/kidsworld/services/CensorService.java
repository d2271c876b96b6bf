/*
 * Polls the foreground task once a second on a Handler created with the service, from onCreate
 * until stop() or onDestroy removes the pending check. If the top activity's package is neither
 * this app nor stored as "1" in the key-value store, it starts the home screen AppsActivity in a
 * new task and shows a toast. The static instance lets stop() reach the running service without
 * binding to it.
 */
package net.weltevia.kidsworld.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.List;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.activities.AppsActivity;
import net.weltevia.kidsworld.app.Main;

/**
 * Keeps the child inside the allowed apps: an app in front that is neither allowed nor this app is
 * replaced by the home screen.
 */
public class CensorService extends Service {
    private static CensorService instance;
    private final Handler handler = new Handler();
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkFrontApp();
            // The task reposts itself, so checks keep running until removeCallbacks is called.
            handler.postDelayed(this, 1000);
        }
    };

    public static void stop() {
        if (instance != null) {
            instance.handler.removeCallbacks(instance.checkTask);
            instance.stopSelf();
            instance = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler.post(checkTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        // The field is cleared only if it still points at this service, so a newer instance keeps
        // its reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    private void checkFrontApp() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) return;

        String frontPackage = tasks.get(0).topActivity.getPackageName();
        // Packages with no entry read "0", so any app not marked "1" is blocked.
        if (frontPackage.equals(getPackageName()) || Main.getKVStorage().read(frontPackage, "0").equals("1")) return;

        Intent intent = new Intent(this, AppsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, R.string.censor_blocked_app, Toast.LENGTH_SHORT).show();
    }
}
