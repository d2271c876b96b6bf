/*
 * Drives FeedBackActivity under Robolectric, then checks over HTTP that a Parse Server running
 * locally stored the submitted row. Each test first calls serverUp, which fails fast when the
 * server cannot be reached and returns the server's own clock, less one second, as an ISO instant.
 * awaitRow then asks the Feedback class for a row with the exact message created after that
 * instant, so a row left by an earlier run with the same text does not match. submit clicks the
 * button and idles the main looper before checking the toast and the finishing state, and open
 * adds the Parse headers to each request made here.
 */
package net.weltevia.kidsworld.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.Scanner;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;

/** Feedback saved through Parse (needs parse-server/start.sh; fails when it is down). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    /**
     * Base of the Parse REST API; open appends relative paths such as health or classes/Feedback
     * to it.
     */
    private static final String API = "http://localhost:1337/parse/";

    @Test
    public void typedFeedbackReachesServer() throws Exception {
        // Taken before the activity is built, so the bound always lies before the row this test
        // creates.
        String since = serverUp();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_input)).setText("Please add more songs");
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("parent@example.com");
        submit(activity);

        // Matches on both the message text and the start bound, so only a row written by this run
        // is returned.
        JSONObject row = awaitRow("Please add more songs", since);
        assertEquals("parent@example.com", row.getString("email"));
        assertFilledIn(row);
    }

    @Test
    public void storedGmailIsUsed() throws Exception {
        String since = serverUp();
        // Writing the gmail key before the activity is built makes it hide the email field and
        // prefill it from storage, which the next two assertions check.
        Main.getKVStorage().write("gmail", "kid.parent@gmail.com");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.email_layout).getVisibility());
        EditText email = (EditText) activity.findViewById(R.id.feedback_email);
        assertEquals("kid.parent@gmail.com", email.getText().toString());
        ((EditText) activity.findViewById(R.id.feedback_input)).setText("Gmail branch works");
        submit(activity);

        JSONObject row = awaitRow("Gmail branch works", since);
        // The stored address, not a typed one, has to reach the server.
        assertEquals("kid.parent@gmail.com", row.getString("email"));
        assertFilledIn(row);
    }

    private static void submit(FeedBackActivity activity) {
        activity.findViewById(R.id.feedback_submit).performClick();
        // Runs whatever the click posted to the main thread, so the toast and the finish call have
        // happened before the checks below.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.thanx_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Fields the activity fills from the device rather than from user input; they are compared
     * with the Build values Robolectric reports, and appVer is expected to be 1.0.
     */
    private static void assertFilledIn(JSONObject row) throws Exception {
        assertEquals(Build.VERSION.RELEASE, row.getString("osVer"));
        assertFalse(row.getString("lang").isEmpty());
        assertTrue(row.getString("user_info").contains(Build.MODEL));
        assertEquals("1.0", row.getString("appVer"));
    }

    /** Server health, then its clock (the Date header) as the lower bound for this test's rows. */
    private static String serverUp() throws Exception {
        HttpURLConnection c = open("health");
        try {
            assertEquals("Parse Server not answering " + API + " (run parse-server/start.sh)",
                    200, c.getResponseCode());
            // Subtracting one second leaves a margin below the server's own time, so the row saved
            // after this call still compares greater than the bound; a Date header of 12:00:05
            // gives 12:00:04 as the $gt limit.
            return Instant.ofEpochMilli(c.getDate() - 1000).toString();
        } catch (java.io.IOException e) {
            throw new AssertionError("Parse Server not reachable at " + API + " (run parse-server/start.sh)", e);
        }
    }

    /** Polls the REST API (master key) up to 30 s for a Feedback row with this message. */
    private static JSONObject awaitRow(String message, String since) throws Exception {
        // Builds a Parse where clause: the exact message plus createdAt greater than the bound,
        // given as a Parse Date object with an iso field.
        String where = new JSONObject().put("message", message).put("createdAt", new JSONObject()
                .put("$gt", new JSONObject().put("__type", "Date").put("iso", since))).toString();
        // Deadline 30 seconds from now; each failed poll waits 250 ms before the next request.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            HttpURLConnection c = open("classes/Feedback?where=" + URLEncoder.encode(where, "UTF-8"));
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole response body as one token, which
                // is then parsed for its results array.
                JSONArray rows = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("results");
                // The first match is enough because each test uses its own message text.
                if (rows.length() > 0) return rows.getJSONObject(0);
            }
            // Idles the main looper between polls so any work the activity posted there can go on
            // while the test waits.
            ShadowLooper.idleMainLooper();
            Thread.sleep(250);
        }
        fail("no Feedback row \"" + message + "\" on the server within 30 s");
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        // The short connect timeout makes a stopped server fail the health check within two
        // seconds.
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        c.setRequestProperty("X-Parse-Application-Id", "kidsworld");
        c.setRequestProperty("X-Parse-Master-Key", "kidsworld-master");
        return c;
    }
}
