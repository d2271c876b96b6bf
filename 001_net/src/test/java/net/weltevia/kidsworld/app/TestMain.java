package net.weltevia.kidsworld.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseReset;

import net.weltevia.kidsworld.services.CensorService;
import net.weltevia.kidsworld.tools.Scheduler;

/**
 * Robolectric's application for the tests: each test starts like a fresh process on a device
 * (install-time permission granted, statics of the last test's process gone).
 */
public class TestMain extends Main {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ParseReset.reset();
        // The image loader singleton outlives the test's application, so it is torn down only if a
        // previous test set it up.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        recreateApps = false;
        firstStart = true;
        timerLockIsActive = false;
        Scheduler.cancel();
        CensorService.stop();
        // The resets run before super.onCreate so Main's own startup sees none of the previous
        // test's state.
        super.onCreate();
    }
}
