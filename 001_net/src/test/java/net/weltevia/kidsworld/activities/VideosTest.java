/*
 * Tests the video screens against a local YouTubeStandIn HTTP server that serves playlists from
 * folders in a temporary directory, plus a media content provider defined here for videos on the
 * device. Before each test two playlists are written, Animals with two videos and Songs with
 * three, each video as an .mp4 with a .png thumbnail; the server is then started and the app's
 * static feed and player URLs are pointed at it. Because loading runs on real HTTP threads, the
 * await and loaded helpers idle the main looper in a loop until a condition holds or 30 seconds
 * pass. Choices are read back from Main.getKVStorage: a flag per playlist id, its video count, and
 * a semicolon list under KidsWorldPlaylists.
 */
package net.weltevia.kidsworld.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.*;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.galrilor.youtube.OpenYouTubePlayerActivity;
import com.google.gdata.data.youtube.PlaylistEntry;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.weltevia.kidsworld.Device;
import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.utils.Settings;

import stubs.youtube.YouTubeStandIn;

/** Videos against the YouTube stand-in. NATIVE graphics: SDK 35 decodes MediaStore thumbnails from a descriptor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {
    /**
     * Image bytes written as every thumbnail file the tests create.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /**
     * JUnit creates this folder before each test and deletes it afterwards; it holds the playlist
     * folders, the media files and the server's content.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private YouTubeStandIn standIn;

    @Before
    public void startStandIn() throws IOException {
        playlist("Animals", "cat", "dog");
        playlist("Songs", "abc", "bingo", "wheels");
        // Serves the temporary root; the base URL is read from the server after start, so the
        // static URL fields are set only then.
        standIn = new YouTubeStandIn(tmp.getRoot(), 0);
        standIn.start();
        // Static fields, so every activity built in the test reaches the local server.
        Settings.YOUTUBE_FEED_URL = standIn.getBaseUrl() + "/feeds/playlists";
        OpenYouTubePlayerActivity.YOUTUBE_SERVICE = standIn.getBaseUrl();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void chooseScreenListsPlaylistsAndLocalVideosAndStoresTheChecked() throws Exception {
        // The single local video, kitten, gets media id 1, which is why its flag is stored under
        // the key 1.
        mediaStore("kitten");
        SelectPlaylistActivity activity = Robolectric.buildActivity(SelectPlaylistActivity.class).setup().get();
        ListView lists = playlists(activity);
        assertEquals("Animals", check(lists, 0).getText().toString());
        assertEquals("Songs", check(lists, 1).getText().toString());
        // Ticking Songs stores its flag, its video count of 3, and appends its id to the list.
        check(lists, 1).performClick();
        assertEquals("1", kv("PLSongs"));
        assertEquals("3", kv("PLSongs_count"));
        assertEquals("PLSongs;", kv("KidsWorldPlaylists"));

        // Waits until the local list shows its one row with a thumbnail.
        ListView local = loaded((ListView) activity.findViewById(R.id.singleVideos), 1);
        assertEquals("kitten", check(local, 0).getText().toString());
        check(local, 0).performClick();
        assertEquals("1", kv("1"));

        activity.findViewById(R.id.btnSubmitLists).performClick();
        // Submitting opens the videos screen.
        assertEquals(VideoActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    }

    @Test
    public void uncheckingAPlaylistRemovesItsIdAndStoresZero() throws Exception {
        enable("PLAnimals", 2);
        enable("PLSongs", 3);
        ListView lists = playlists(Robolectric.buildActivity(SelectPlaylistActivity.class).setup().get());
        // Row 1, Songs, starts ticked from its stored flag.
        assertTrue(check(lists, 1).isChecked());
        check(lists, 1).performClick();
        assertEquals("0", kv("PLSongs"));
        assertEquals("PLAnimals;", kv("KidsWorldPlaylists"));
        // Reticking appends the id at the end again, giving Animals then Songs.
        check(lists, 1).performClick();
        assertEquals("PLAnimals;PLSongs;", kv("KidsWorldPlaylists"));
        GridView grid = (GridView) Robolectric.buildActivity(VideoActivity.class).create().get().findViewById(R.id.videoGrid);
        // With only create() run, the grid shows one cell per stored count, 2 + 3 = 5.
        assertEquals(5, grid.getAdapter().getCount());

        check(lists, 0).performClick();
        check(lists, 1).performClick();
        // Unticking both leaves an empty string, with no separator left behind.
        assertEquals("", kv("KidsWorldPlaylists"));
    }

    @Test
    public void offlineChooseScreenShowsThePanelAndRefreshListsPlaylistsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the choose screen shows its offline panel instead of the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectPlaylistActivity activity = Robolectric.buildActivity(SelectPlaylistActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.offline_mode_layout).isShown());
        assertFalse(activity.findViewById(R.id.playListsList).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, refresh loads both playlists and the offline panel leaves the
        // layout altogether, so findViewById returns null.
        activity.findViewById(R.id.refreshButton).performClick();
        playlists(activity);
        assertNull(activity.findViewById(R.id.offline_mode_layout));
    }

    @Test
    public void videosScreenShowsPlaceholdersThenThePlaylistVideosAndPlaysTheTapped() throws Exception {
        enable("PLSongs", 3);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).create();
        GridView grid = (GridView) controller.get().findViewById(R.id.videoGrid);
        // Before start the three cells are placeholders sized from the stored count, not
        // PlaylistEntry items.
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) assertFalse(grid.getItemAtPosition(i) instanceof PlaylistEntry);

        // Starting and showing the activity lets the feed load; the cells then hold the entries in
        // playlist order.
        controller.start().resume().visible();
        loaded(grid, 3);
        String[] songs = {"abc", "bingo", "wheels"};
        for (int i = 0; i < 3; i++)
            assertEquals(songs[i], ((PlaylistEntry) grid.getItemAtPosition(i)).getMediaGroup().getVideoId());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent play = Device.nextStarted();
        // Tapping cell 1 requests a ytv URI with the video id; YoutubeActivity resolves it against
        // the server on another thread, hence the await.
        assertEquals("ytv://bingo", play.getDataString());
        VideoView video = videoView(Robolectric.buildActivity(YoutubeActivity.class, play).setup().get());
        await(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(standIn.getBaseUrl() + "/videos/bingo", shadowOf(video).getVideoURIString());

        // The back-to-apps button starts AppsActivity as home and finishes the videos screen.
        controller.get().findViewById(R.id.btnToApps).performClick();
        Intent home = Device.nextStarted();
        assertEquals(AppsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void enabledLocalVideoComesFirstAndPlaysItsFile() throws Exception {
        File[] files = mediaStore("kitten", "puppy");
        // Key 2 is puppy's media id, so only that local video is enabled.
        Main.getKVStorage().write("2", "1");
        enable("PLSongs", 3);
        GridView grid = (GridView) Robolectric.buildActivity(VideoActivity.class).setup().get().findViewById(R.id.videoGrid);
        // Four cells: the enabled local video first, then the three Songs videos.
        loaded(grid, 4);
        // Local items are Pair values whose first member is the media id.
        assertEquals(2L, ((Pair<?, ?>) grid.getItemAtPosition(0)).first);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = Device.nextStarted();
        // A local video plays straight from its file URI.
        assertEquals(Uri.fromFile(files[1]), play.getData());
        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, play).setup().get();
        assertEquals(Uri.fromFile(files[1]).toString(), shadowOf(videoView(player)).getVideoURIString());
        // Firing the completion listener by hand shows that the player closes when the video ends.
        shadowOf(videoView(player)).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlaylistNotEnabledGivesNoVideos() throws Exception {
        enable("PLAnimals", 2);
        // The stored count is 2 but the flag is 0, so the grid starts with two placeholders and
        // then drops to zero.
        Main.getKVStorage().write("PLAnimals", "0");
        GridView grid = (GridView) Robolectric.buildActivity(VideoActivity.class).create().get().findViewById(R.id.videoGrid);
        assertEquals(2, grid.getAdapter().getCount());
        await(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void unknownVideoMakesThePlayerFinish() throws Exception {
        // An id the server does not know makes the player finish without ever setting a video URI.
        Intent play = new Intent(null, Uri.parse("ytv://nosuch"), Device.app(), YoutubeActivity.class);
        YoutubeActivity player = Robolectric.buildActivity(YoutubeActivity.class, play).setup().get();
        await(player::isFinishing);
        assertNull(shadowOf(videoView(player)).getVideoURIString());
    }

    /** Waits for the list to show count rows, each with its thumbnail (a placeholder never gets one). */
    private static <T extends AbsListView> T loaded(T list, int count) throws InterruptedException {
        // Also requires the list to be shown and to have as many child views as adapter items, so
        // getChildAt works for every row afterwards.
        await(() -> list.isShown() && list.getAdapter().getCount() == count && list.getChildCount() == count
                && IntStream.range(0, count).allMatch(i -> thumbnail(list.getChildAt(i))));
        return list;
    }

    private static ListView playlists(Activity activity) throws InterruptedException {
        return loaded((ListView) activity.findViewById(R.id.playListsList), 2);
    }

    private static boolean thumbnail(View row) {
        // Rows of the different lists use either the img or the imgSelect id for their picture.
        ImageView img = (ImageView) row.findViewById(row.findViewById(R.id.img) != null ? R.id.img : R.id.imgSelect);
        return img.getDrawable() != null && row.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    private static CheckBox check(ListView list, int row) {
        // Reads the box from a laid-out child, so callers pass the list through loaded first.
        return (CheckBox) list.getChildAt(row).findViewById(R.id.chk_playlist);
    }

    private static VideoView videoView(Activity player) {
        // Takes the VideoView as the first child of the activity's root view, which is the first
        // child of the content frame.
        return (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** What checking the playlist on the choose screen stores. */
    private static void enable(String id, int count) {
        Main.getKVStorage().write(id, "1");
        Main.getKVStorage().write(id + "_count", "" + count);
        // Appends to the current list, so enabling PLAnimals then PLSongs yields
        // "PLAnimals;PLSongs;".
        Main.getKVStorage().write("KidsWorldPlaylists", kv("KidsWorldPlaylists") + id + ";");
    }

    private static String kv(String key) {
        // Defaults to an empty string, so a key never written compares equal to "".
        return Main.getKVStorage().read(key, "");
    }

    /** Idles the main looper until the condition holds (real HTTP threads), 30 s at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idles before each check so that results posted by the HTTP threads are delivered;
            // the 20 ms sleep gives those threads time to run.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after 30 s");
            Thread.sleep(20);
        }
    }

    private void playlist(String name, String... videos) throws IOException {
        File dir = tmp.newFolder(name);
        for (String v : videos) {
            // Each file holds just the bytes of its name; the file names supply the video ids the
            // tests use, such as bingo.
            Files.write(new File(dir, v + ".mp4").toPath(), v.getBytes());
            Files.write(new File(dir, v + ".png").toPath(), PNG);
        }
    }

    /** The media provider ("media"): videos with ids 1, 2, ... and, for getThumbnail's loadThumbnail, a thumbnail. */
    private File[] mediaStore(String... titles) throws IOException {
        File[] files = new File[titles.length];
        // Real files, so a local video can be played from its path.
        for (int i = 0; i < titles.length; i++) files[i] = tmp.newFile(titles[i] + ".mp4");
        File thumb = tmp.newFile("thumb.png");
        Files.write(thumb.toPath(), PNG);
        ContentProvider provider = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Ignores selection and order: every query returns all titles, with ids from 1 in
            // argument order.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(projection);
                for (int i = 0; i < titles.length; i++)
                    rows.newRow().add("_id", i + 1).add("_data", files[i].getPath()).add("title", titles[i]);
                return rows;
            }
            @Override public AssetFileDescriptor openTypedAssetFile(Uri uri, String type, Bundle opts, CancellationSignal signal)
                    throws FileNotFoundException {
                // Each thumbnail request gets the same PNG file, opened read-only.
                return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY),
                        0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        // Registered under the media authority, so content resolver calls for MediaStore URIs
        // reach this provider.
        info.authority = "media";
        provider.attachInfo(Device.app(), info);
        ShadowContentResolver.registerProviderInternal("media", provider);
        return files;
    }
}
