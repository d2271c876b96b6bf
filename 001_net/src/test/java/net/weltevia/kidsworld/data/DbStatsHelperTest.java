/*
 * Tests DbStatsHelper under Robolectric. Each test builds a helper on the test application, writes
 * rows and reads them back. The app log is queried by start time, the use-time log goes to its own
 * table, and importing a database file replaces the live one. The last test checks TimeUtil's
 * action times, which are kept in the app's key-value storage, and the name of the current
 * launcher.
 */
package net.weltevia.kidsworld.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Solbedex.utils.time.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.activities.AppsActivity;
import net.weltevia.kidsworld.app.Main;

@RunWith(RobolectricTestRunner.class)
public class DbStatsHelperTest {

    @Test
    public void appLogIsReadBackByStartTimeNewestFirst() {
        DbStatsHelper db = new DbStatsHelper(Device.app());
        long before = System.currentTimeMillis();
        // Both values are only bounded from below, because the current time is read inside the
        // call, after before was taken.
        long[] empty = db.getMinMaxTime(); // empty table: the defaults, now
        assertTrue(empty[0] >= before && empty[1] >= before);
        db.writeAppLog("a.one", 100, 150);
        db.writeAppLog("b.two", 200, 260);
        db.writeAppLog("c.three", 300, 390);

        // The range filters on start time only: b.two (200) and c.three (300) match, a.one (100)
        // does not, and c.three comes first although it ends at 390.
        List<AppLogRowData> rows = db.getAppLog(200, 300); // both ends inclusive
        assertEquals(2, rows.size());
        assertEquals("c.three", rows.get(0).package_name);
        assertEquals(390, rows.get(0).time_end);
        assertEquals("b.two", rows.get(1).package_name);
        // No row starts at or after 400, so this is empty even though c.three ends at 390, close
        // to the range.
        assertTrue(db.getAppLog(400, 500).isEmpty());
        // These are the smallest and largest start times (100, 300), not the largest end time 390.
        assertArrayEquals(new long[]{100, 300}, db.getMinMaxTime());
    }

    @Test
    public void useTimeIsWrittenToItsOwnTable() {
        DbStatsHelper db = new DbStatsHelper(Device.app());
        db.writeTimeLog(10, 20);
        SQLiteDatabase read = db.getReadableDatabase();
        // The use-time table is read with a raw query to check its columns directly.
        Cursor cursor = read.rawQuery("select time_start, time_end from " + DbStatsHelper.TABLE_TIME, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(10, cursor.getLong(0));
        assertEquals(20, cursor.getLong(1));
        cursor.close();
        db.close();
        // The helper can still be queried after close, and an empty result shows that the time row
        // did not land in the app log.
        assertTrue(db.getAppLog(0, 100).isEmpty());
    }

    @Test
    public void importReplacesTheDatabase() throws Exception {
        DbStatsHelper db = new DbStatsHelper(Device.app());
        db.writeAppLog("old.app", 1, 2);
        File backup = new File(Device.app().getCacheDir(), "backup.db");
        // The file name must match the helper's database name, so that the copy is a snapshot
        // holding only old.app.
        File live = Device.app().getDatabasePath("kidsworld_stats.db");
        com.google.common.io.Files.copy(live, backup);
        db.writeAppLog("new.app", 3, 4);

        // A missing file gives false, and both rows written so far stay.
        assertFalse(db.importDatabase(new File(Device.app().getCacheDir(), "missing.db").getPath()));
        assertEquals(2, db.getAppLog(0, 10).size());
        // After import the helper sees the snapshot, so new.app, which was written after the copy,
        // is gone.
        assertTrue(db.importDatabase(backup.getPath()));
        List<AppLogRowData> rows = db.getAppLog(0, 10);
        assertEquals(1, rows.size());
        assertEquals("old.app", rows.get(0).package_name);
    }

    @Test
    public void actionTimesAndCurrentLauncher() {
        TimeUtil.saveActionTime("back", System.currentTimeMillis() - 5000);
        long elapsed = TimeUtil.elapsed("back");
        // The 60-second upper bound leaves room for a slow run.
        assertTrue(elapsed >= 5000 && elapsed < 60000);
        Main.getKVStorage().write("action_time_bad", "x");
        // A non-numeric value stored under the action_time_ key makes elapsed give 0 instead of
        // failing.
        assertEquals(0, TimeUtil.elapsed("bad"));

        assertTrue(Main.getInstance().getCurrentLauncher().startsWith(AppsActivity.NAME));
    }
}
