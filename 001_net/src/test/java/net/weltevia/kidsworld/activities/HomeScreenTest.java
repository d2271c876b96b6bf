/*
 * Exercises the launcher screens on a Robolectric device prepared through the Device helper:
 * AppsActivity as the home grid, SelectAppsActivity for choosing apps and showing promoted ones,
 * and StartActivity for install and update detection. Packages are set up with Device.install and
 * Device.allow, and the per-package flag read back from Main.getKVStorage is "1" once an app is
 * chosen and "0" once it is unticked. Activity launches are checked through Device.nextStarted,
 * which yields the next intent the app started. Several tests drive the ActivityController
 * lifecycle by hand to imitate leaving the home screen and coming back.
 */
package net.weltevia.kidsworld.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseFile;
import com.parse.ParseReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.adapters.PromoteAppsAdapter;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.data.AppLogRowData;
import net.weltevia.kidsworld.data.DbStatsHelper;
import net.weltevia.kidsworld.data.PromotedApp;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static GridView grid(AppsActivity activity) {
        return (GridView) activity.findViewById(R.id.appsGrid);
    }

    @Test
    public void homeShowsAllowedLaunchableApps() {
        Device.install("com.kidoteca.zoo");
        Device.install("org.example.calc");
        Device.allow("com.kidoteca.zoo");

        AppsActivity activity = Device.startHome().get();

        // Only the package that is both installed and allowed appears, and because one app is
        // shown the add-apps panel stays hidden.
        assertEquals(1, grid(activity).getAdapter().getCount());
        // Grid items are ApplicationInfo objects, so the package name is read from the adapter
        // item itself.
        assertEquals("com.kidoteca.zoo", ((android.content.pm.ApplicationInfo) grid(activity).getAdapter().getItem(0)).packageName);
        assertEquals(View.GONE, activity.findViewById(R.id.addAppsLayout).getVisibility());
    }

    @Test
    public void aCellRecycledForAnUninstalledAppDropsTheOtherAppsIcon() {
        Device.install("com.kidoteca.zoo");
        Device.install("de.eiswuxe.puzzle");
        Device.allow("com.kidoteca.zoo");
        Device.allow("de.eiswuxe.puzzle");
        GridView grid = grid(Device.startHome().get());
        // Binds row 0 into a new cell, giving a view that holds the first app's icon.
        View cell = grid.getAdapter().getView(0, null, grid);
        String gone = ((android.content.pm.ApplicationInfo) grid.getAdapter().getItem(1)).packageName;
        // Removing the second package and clearing its icon means the rebind below cannot load an
        // icon for it.
        shadowOf(Device.app().getPackageManager()).removePackage(gone);
        shadowOf(Device.app().getPackageManager()).setApplicationIcon(gone, null);

        // The cell must be reused for position 1, and its image must then be something other than
        // a ColorDrawable.
        assertSame(cell, grid.getAdapter().getView(1, cell, grid));
        assertFalse(((ImageView) cell.findViewById(R.id.img)).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void noAllowedAppsShowsAddPanelAndHomeHintWhenNotHome() {
        Device.install("org.example.calc");

        // Started with a plain ACTION_MAIN intent rather than as home, the screen shows both the
        // add panel and the hint to make it the home app.
        AppsActivity launcher = Robolectric.buildActivity(AppsActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.addAppsLayout).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.homeHint).getVisibility());

        // Started as the home screen the hint is only INVISIBLE, keeping its space in the layout,
        // while the add panel still shows because nothing is allowed.
        AppsActivity home = Device.startHome().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.addAppsLayout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.homeHint).getVisibility());
    }

    @Test
    public void launchedAppIsLoggedOnReturn() {
        Device.install("com.kidoteca.zoo");
        Device.allow("com.kidoteca.zoo");
        ActivityController<AppsActivity> controller = Device.startHome();
        GridView grid = grid(controller.get());
        // Tapping the only cell launches that app, whose intent is checked next.
        grid.performItemClick(grid, 0, 0);

        Intent started = Device.nextStarted();
        assertEquals("com.kidoteca.zoo", started.getComponent().getPackageName());
        // Stopping and restarting the controller imitates leaving for the launched app and
        // returning, which is when the usage row is written.
        controller.pause().stop();
        controller.restart().start().resume();
        controller.pause().resume(); // a second return writes nothing more

        // Reads every logged row by asking for the widest range, 0 to Long.MAX_VALUE.
        List<AppLogRowData> rows = new DbStatsHelper(Device.app()).getAppLog(0, Long.MAX_VALUE);
        // Exactly one row despite two resumes, so the second return must not log again.
        assertEquals(1, rows.size());
        assertEquals("com.kidoteca.zoo", rows.get(0).package_name);
        assertTrue(rows.get(0).time_end >= rows.get(0).time_start);
    }

    @Test
    public void autoSelectAllowsKnownKidsAppsOnly() {
        Device.install("com.kidoteca.zoo");
        Device.install("de.eiswuxe.puzzle");
        Device.install("org.example.calc");
        AppsActivity activity = Device.startHome().get();

        // Auto-select ticks the known kids packages, stores their flags, refreshes the grid and
        // shows a dialog.
        activity.findViewById(R.id.btnAutoAddApps).performClick();

        assertEquals("1", Main.getKVStorage().read("com.kidoteca.zoo", "0"));
        assertEquals("1", Main.getKVStorage().read("de.eiswuxe.puzzle", "0"));
        // The default of none shows that no flag at all was written for the calculator, not even
        // 0.
        assertEquals("none", Main.getKVStorage().read("org.example.calc", "none"));
        assertEquals(2, grid(activity).getAdapter().getCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.appsSelectedAuto), shadowOf(dialog).getTitle());
        // The neutral button leads on to PrefsActivity; idling runs any work the click posted
        // before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PrefsActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    }

    @Test
    public void autoSelectWithNoKidsAppsSaysNoneFound() {
        Device.install("org.example.calc");
        AppsActivity activity = Device.startHome().get();

        activity.findViewById(R.id.btnAutoAddApps).performClick();

        // With no known kids app installed nothing is ticked, the grid stays empty and the dialog
        // carries the noAppsFound message.
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.noAppsFound), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void choosingAppsByHandRefreshesTheHomeGrid() {
        Device.install("com.kidoteca.zoo");
        Device.install("de.eiswuxe.puzzle");
        Device.allow("com.kidoteca.zoo");
        Device.allow("de.eiswuxe.puzzle");
        ActivityController<AppsActivity> home = Device.startHome();
        assertEquals(2, grid(home.get()).getAdapter().getCount());
        // Home is paused and stopped so that its later restart can pick up the changed choices.
        home.pause().stop();

        SelectAppsActivity select = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        ListView apps = (ListView) select.findViewById(R.id.appsGridSelect);
        int zoo = -1;
        // Finds the zoo row by package name, since this test does not fix the list order.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("com.kidoteca.zoo".equals(((android.content.pm.ApplicationInfo) apps.getAdapter().getItem(i)).packageName)) zoo = i;
        }
        // The row view is built straight from the adapter; its box starts ticked because the
        // package was allowed.
        CheckBox check = (CheckBox) apps.getAdapter().getView(zoo, null, apps).findViewById(R.id.chk_apps);
        assertTrue(check.isChecked());
        check.performClick();
        // Unticking writes 0 at once, before submit is pressed.
        assertEquals("0", Main.getKVStorage().read("com.kidoteca.zoo", ""));
        select.findViewById(R.id.btnSubmitApps).performClick();
        assertTrue(select.isFinishing());

        // Back on the home screen the grid shows one app fewer, read again from storage.
        home.restart().start().resume();
        assertEquals(1, grid(home.get()).getAdapter().getCount());
    }

    @Test
    public void promotedAppsFollowTheLanguageAndOpenTheirStorePage() {
        SelectAppsActivity select = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        ListView promo = (ListView) select.findViewById(R.id.promoteApps);
        // Three promoted apps in the default locale; the first opens its store page through a
        // market details URI.
        assertEquals(3, promo.getAdapter().getCount());
        promo.performItemClick(promo, 0, 0);
        assertEquals("market://details?id=com.mds.kidsapps.alphakids", Device.nextStarted().getDataString());
    }

    @Test
    public void aPictureThatArrivesAfterItsRowWasRecycledIsDropped() throws Exception {
        SelectAppsActivity select = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        // A ParseFile holding these bytes, from which row 0 of the adapter below loads its
        // picture.
        ParseFile pic = ParseReset.cached("zoo.png", "zoo".getBytes());
        // Row 0 has a remote picture and row 1 a bundled drawable, so rebinding a view from row 0
        // to row 1 leaves a picture load running for a row the view no longer shows.
        PromoteAppsAdapter adapter = new PromoteAppsAdapter(select, new PromotedApp[]{
                new PromotedApp("Zoo", "com.kidoteca.zoo", null, pic, "", false),
                new PromotedApp("A to Z", "com.mds.kidsapps.alphakids", R.drawable.atoz, "")});
        ListView promo = (ListView) select.findViewById(R.id.promoteApps);
        View row = adapter.getView(0, null, promo);
        // The same view is recycled for row 1 before row 0's picture has arrived.
        adapter.getView(1, row, promo);
        // The drawable set for row 1, kept for comparison after the late load.
        Drawable atoz = ((ImageView) row.findViewById(R.id.img)).getDrawable();

        pic.getDataInBackground().waitForCompletion(); // queued behind the row's load
        ShadowLooper.idleMainLooper();
        // The late picture must not replace row 1's drawable.
        assertSame(atoz, ((ImageView) row.findViewById(R.id.img)).getDrawable());
    }

    @Test
    @Config(qualifiers = "ru")
    public void promotedAppsInRussian() {
        SelectAppsActivity select = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        ListView promo = (ListView) select.findViewById(R.id.promoteApps);
        // With the ru qualifier the first promoted app is another package, so the promoted list
        // follows the locale.
        promo.performItemClick(promo, 0, 0);
        assertEquals("market://details?id=de.eiswuxe.puzzle", Device.nextStarted().getDataString());
    }

    @Test
    public void firstStartShowsTheCloseHint() {
        // On a first run StartActivity starts the next screen with an is_just_installed extra.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = Device.nextStarted();
        assertTrue(intent.hasExtra("is_just_installed"));

        // Handing that intent on to AppsActivity makes the close-hint button visible.
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCloseHint).getVisibility());

        Robolectric.buildActivity(StartActivity.class).setup(); // same version again: nothing to tell
        intent = Device.nextStarted();
        assertFalse(intent.hasExtra("is_just_installed") || intent.hasExtra("is_just_updated"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void startAfterAnUpdateShowsTheUpdateDialog() {
        // An older stored version makes StartActivity treat this start as an update.
        Main.getKVStorage().write("version_code", "0.9"); // stored by the version installed before

        Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = Device.nextStarted();
        assertTrue(intent.hasExtra("is_just_updated"));

        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        // The update dialog is shown and version_code is overwritten with the current 1.0, which
        // is why a later start finds nothing new.
        assertEquals(activity.getString(R.string.latest_updates_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("1.0", Main.getKVStorage().read("version_code", ""));
    }
}
