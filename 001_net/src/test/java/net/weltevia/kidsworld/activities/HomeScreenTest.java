package net.weltevia.kidsworld.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsAllowedLaunchableApps() {
        Device.install("com.kidoteca.zoo");
        Device.install("org.example.calc");
        Device.allow("com.kidoteca.zoo");

        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, Device.home()).setup().get();
        ShadowLooper.idleMainLooper();

        GridView grid = (GridView) activity.findViewById(R.id.appsGrid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.addAppsLayout).getVisibility());
    }
}
