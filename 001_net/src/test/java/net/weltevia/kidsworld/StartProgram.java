/*
 * Installs two fake apps, resolves this app's launcher activity from the package manager and
 * builds it. It then follows each activity started in turn until one stays open without starting
 * another. That last screen is drawn into a bitmap, written as a PNG, and walked to print its
 * visible texts and list sizes.
 */
package net.weltevia.kidsworld;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under its host (README): the launcher icon's activity is started as Android
 * starts it, on a device with a few ordinary apps installed; the screen it leads to is saved as
 * target/screen.png and described on the console. Not part of the test suite (run by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Device.install("org.example.calc");
        Device.install("org.example.camera");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Device.app().getPackageName());
        // Resolving the activity instead of naming a class means the run follows whichever
        // activity the manifest marks as launcher.
        ResolveInfo info = Device.app().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        Intent next;
        // The loop continues while an intent is queued or the current activity is finishing. For
        // example, StartActivity queues AppsActivity and finishes, so AppsActivity is built next.
        // A finishing activity with nothing queued fails the assertion.
        while ((next = shadowOf(Device.app()).getNextStartedActivity()) != null || activity.isFinishing()) {
            assertNotNull("the launcher activity closed without starting a screen", next);
            // visible() attaches the window, so the decor view is laid out with a real size for
            // drawing.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        }

        View root = activity.getWindow().getDecorView();
        // Under the mdpi qualifiers one dp is one pixel, so the bitmap is about 640 by 400.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The target directory must already exist, or this throws.
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        describe(root, "  ");
    }

    private static void describe(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so hidden branches are
        // skipped.
        if (!view.isShown()) return;
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof AdapterView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((AdapterView<?>) view).getCount() + " items");
        }
        // Adapter views are reported by item count only; their rows are not walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
