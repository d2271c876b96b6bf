package net.weltevia.kidsworld.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.youtube.PlaylistEntry;
import com.google.gdata.data.youtube.PlaylistFeed;
import com.google.gdata.data.youtube.PlaylistLinkEntry;
import com.google.gdata.data.youtube.PlaylistLinkFeed;
import com.galrilor.youtube.VideoId;
import com.galrilor.youtube.YouTubeId;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.utils.Settings;
import net.weltevia.kidsworld.utils.Utils;

public class VideoActivity extends BackLockedActivity {

    /**
     * Cached result of defaultBitmap(), decoded on first use.
     */
    private Bitmap defaultBitmap;
    /**
     * Used as a prefix for YouTube video IDs
     */
    private static final String YOUTUBE_PROTOCOL = "ytv://";
    /**
     * Youtube service provider
     */
    YouTubeService service = new YouTubeService("KidsWorld", "YOUR_YOUTUBE_API_KEY");
    /**
     * Videos to be displayed
     */
    List<? super Object> videoEntries = new ArrayList<Object>();
    /**
     * Videos from network
     */
    List<PlaylistEntry> videoEntriesFromNetwork = new ArrayList<PlaylistEntry>();
    /**
     * Videos counter
     */
    Integer localFilesCount;
    /**
     * Sum of the stored per-playlist counts. It stays null when the adapter was built without a
     * connection, and checkEmptyPage treats null like zero.
     */
    Integer internetVideosCount;
    /**
     * Video container
     */
    VideoAdapter videoAdapter;
    /**
     * Content container
     */
    private GridView grid;
    /**
     * Placeholder items shown while network videos are loading
     */
    List<Object> emptyBoxes = new ArrayList<Object>();
    /**
     * Horizontal spacing of the grid
     */
    private static final int GRID_HORIZONTAL_SPACING = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        setButtonToApps();
        try {
            permitNetworkOnMainThread();
            setVideoGrid();

            //show hint on devices up to API 16
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

                // At this point the adapter holds local videos plus placeholders, so it is empty
                // only when no local video is enabled and the stored counts add up to zero.
                if (grid.getAdapter().isEmpty())
                    Toast.makeText(this, getString(R.string.videos_hint), Toast.LENGTH_LONG).show();

                checkEmptyPage();
            }
        } catch (Exception ex) {
        }

        //show first video by requiring
        if (getIntent().hasExtra("startVideo")) {
            // Started for a result with START_VIDEO_REQUEST, so returning from the intro always leads on to
            // AppsActivity.
            showFirstVideo();

            //remove flag by returning to that screen
            getIntent().removeExtra("startVideo");
        }
    }

    /**
     * Counts only the list and the stored network count. With no enabled local videos and counts
     * that are missing or sum to 0, the message is shown.
     */
    private void checkEmptyPage() {
        if (videoEntries.isEmpty() && (internetVideosCount == null || internetVideosCount == 0))
            Toast.makeText(this, getString(R.string.no_videos_msg), Toast.LENGTH_LONG).show();
    }

    /*On start*/
    @Override
    protected void onStart() {
        super.onStart();
        // Both analytics sessions are opened here and closed in onStop, so they span the visible
        // lifetime.
        EasyTracker.getInstance(this).activityStart(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    /**
     * Links showFirstVideo to the check in onActivityResult.
     */
    private static final int START_VIDEO_REQUEST = 11;

    /**
     * Plays intro1.mp4 from this package's obb folder on external storage. It passes the same
     * "startVideo" extra on to YoutubeActivity, whose onStart checks for it.
     */
    private void showFirstVideo() {
        //start intro1.mp4 file as start video context
        Uri videoURI = Uri.fromFile(new File(Environment.getExternalStorageDirectory() +
                "/Android/obb/" + getPackageName() + "/intro1.mp4"));
        Intent lVideoIntent = new Intent(null, videoURI, this, YoutubeActivity.class);
        lVideoIntent.putExtra("startVideo", true);
        startActivityForResult(lVideoIntent, START_VIDEO_REQUEST);
    }

    /*On return from the start video*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the intro leads to the apps screen, whatever the resultCode. Results for
        // other request codes are ignored.
        if (requestCode == START_VIDEO_REQUEST) {
            goToApps();
        }

    }

    /*On End*/
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        FlurryAgent.onEndSession(this);
    }


    /*
        Allows network access on the main thread
     */
    private void permitNetworkOnMainThread() {
        // StrictMode exists only from Gingerbread on, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /*Set action to go back to apps*/
    private void setButtonToApps() {
        ImageButton btnToApps = (ImageButton) findViewById(R.id.btnToApps);
        btnToApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Back2Apps_But_Press");
                goToApps();
            }
        });
    }

    /**
     * CATEGORY_HOME is added to the intent, and finish removes this screen so that back does not
     * return to it.
     */
    private void goToApps() {
        Intent intent = new Intent(VideoActivity.this, AppsActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    /**
     * Customized container for videos
     */
    private void setVideoGrid() {
        grid = (GridView) findViewById(R.id.videoGrid);
        grid.setHorizontalSpacing(GRID_HORIZONTAL_SPACING);
        videoAdapter = new VideoAdapter();
        grid.setAdapter(videoAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are of three kinds: PlaylistEntry for network videos, a Pair of MediaStore
                // id and file path for local ones, and plain Object placeholders. A placeholder
                // builds no intent, so tapping it does nothing.
                Object viewItem = adapterView.getItemAtPosition(i);
                Intent lVideoIntent = null;
                if (viewItem instanceof PlaylistEntry) {
                    PlaylistEntry playlistEntry = ((PlaylistEntry) viewItem);
                    String videoId = playlistEntry.getMediaGroup().getVideoId();
                    lVideoIntent = new Intent(null, Uri.parse(YOUTUBE_PROTOCOL + videoId), VideoActivity.this, YoutubeActivity.class);
                } else if (viewItem instanceof Pair) {
                    String mLocalPath = (String) ((Pair) viewItem).second;
                    lVideoIntent = new Intent(null, Uri.fromFile(new File(mLocalPath)), VideoActivity.this, YoutubeActivity.class);
                }

                if (lVideoIntent != null) {
                    // NO_HISTORY keeps the player off the back stack once the user leaves it.
                    lVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(lVideoIntent);
                }
            }
        });
    }

    /*
            Realize adapter for getting cached video previews
     */
    private class VideoAdapter extends BaseAdapter {
        final ProgressDialog progressDialog = new ProgressDialog(VideoActivity.this);
        /**
         * Enabled playlists from the feed, filled in by GeneralQueryYouTubeTask.onPostExecute.
         */
        List<PlaylistLinkEntry> playlistEntries;
        /**
         * Counted down once per finished playlist task. It is created with the number of enabled
         * playlists before those tasks start.
         */
        CountDownLatch doneSignal;

        @Override
        public int getCount() {
            return videoEntries.size();
        }


        /**
         * Local files are added before the placeholders, so local videos always come first in the
         * grid and network entries are appended after them.
         */
        public VideoAdapter() {
            //Adding local files
            addLocalFilesToVideoList();
            //Adding internet files
            if (Utils.hasInternetConnection(VideoActivity.this)) {
                // The storage value is a ";"-separated list of playlist ids. For example, "a;b"
                // with a_count=3 and b_count=2 gives 5 placeholders.
                List<String> playlistIds = getPlaylists(Main.getKVStorage().read("KidsWorldPlaylists", ""));
                internetVideosCount = getGeneralVideoCount(playlistIds);
                initializeEmptyBoxes(internetVideosCount);
                GeneralQueryYouTubeTask lTask = new GeneralQueryYouTubeTask();
                lTask.execute();
            }
        }

        /*Add empty boxes to container*/
        private void initializeEmptyBoxes(int pCount) {
            for (int j = 0; j < pCount; j++) {
                emptyBoxes.add(new Object());
            }
            // The same objects stay in emptyBoxes so removeAll can later drop exactly these. A
            // plain Object compares by identity, so no real entry is removed with them.
            videoEntries.addAll(emptyBoxes);
            this.notifyDataSetChanged();

        }

        @Override
        public Object getItem(int i) {
            // onItemClick reaches entries through this method via getItemAtPosition.
            return videoEntries.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /*Adding local video files to show*/
        private void addLocalFilesToVideoList() {
            // Columns are read below by index: 0 is the id and 1 is the path.
            String[] projection = {
                    BaseColumns._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE
            };
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Long mLocalId = cursor.getLong(0);
                    String mPath = cursor.getString(1);
                    // A video is listed only when the storage holds something other than "0" under
                    // its id string. A missing key defaults to "0" and is skipped.
                    if (!Main.getKVStorage().read(mLocalId.toString(), "0").equalsIgnoreCase("0"))
                        videoEntries.add(new Pair<Long, String>(mLocalId, mPath));
                }
                cursor.close();
            }
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = Utils.getInflater(VideoActivity.this).inflate(R.layout.video_item, parent, false);
            }

            // Every row starts out waiting. Placeholder rows stay that way because neither branch
            // below hides the progress bar.
            setWaitingState(convertView);
            final ImageView img = (ImageView) convertView.findViewById(R.id.img);

            try {
                final ImageLoader imageLoader = Utils.imageLoader;
                //if it is a network video =>configure thumbnail from network
                if (videoEntries.get(position) instanceof PlaylistEntry) {
                    String imageUrl = getImageUrl(videoEntries.get(position));
                    imageLoader.displayImage(imageUrl, img, getImageLoaderListener(img));
                    //else if its local video => config thumbnail from sd card
                } else if (videoEntries.get(position) instanceof Pair) {
                    // A local thumbnail is kept in the image loader's memory cache, keyed by a
                    // hash of the file path, so scrolling does not query MediaStore again.
                    MemoryCacheAware<String, Bitmap> cache = imageLoader.getMemoryCache();
                    final HashCodeFileNameGenerator generator = new HashCodeFileNameGenerator();
                    String thumbnailHash = generator.generate(getImageUrl(videoEntries.get(position)));
                    Bitmap bitmap = cache.get(thumbnailHash);
                    if (bitmap == null) {
                        //cache locally each thumbnail
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(VideoActivity.this.getContentResolver(), (Long) ((Pair) videoEntries.get(position)).first, MediaStore.Video.Thumbnails.MINI_KIND, null);
                        cache.put(thumbnailHash, bitmap);
                    }
                    img.setImageBitmap(bitmap);
                    // The bitmap is already set at this point, so the spinner is hidden at once.
                    // Network rows wait for the loader callback instead.
                    convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any failure is only printed, and the row stays in its waiting state.
                e.printStackTrace();
            }

            return convertView;
        }

        private String getImageUrl(Object entry) {
            // Network entries use the URL of their second thumbnail. Local entries return their
            // file path, which getView uses only as a cache key.
            if (entry instanceof PlaylistEntry)
                return ((PlaylistEntry) entry).getMediaGroup().getThumbnails().get(1).getUrl();
            else
                return (String) ((Pair) entry).second;
        }


        /*
            Set waiting animation during loading video boxes
         */
        private void setWaitingState(View convertView) {
            View progressBar = convertView.findViewById(R.id.progressBar);
            progressBar.setVisibility(2);
        }

        private List<String> getPlaylists(String pPlaylistRow) {
            // An empty setting gives one empty id, whose "_count" key falls back to "0".
            return Arrays.asList(pPlaylistRow.split(";"));
        }

        private int getGeneralVideoCount(List<String> pIds) {
            int lResult = 0;
            for (String lId : pIds) {
                // Each playlist contributes the number stored under its id plus "_count"; missing
                // keys count as 0.
                lResult += Integer.parseInt(Main.getKVStorage().read(lId + "_count", "0"));
            }
            return lResult;
        }

        /*
            Load the playlist feed and start loading the enabled playlists
         */
        private class GeneralQueryYouTubeTask extends AsyncTask<YouTubeId, ProgressUpdateInfo, PlaylistLinkFeed> {
            @Override
            protected PlaylistLinkFeed doInBackground(YouTubeId... params) {
                // Runs off the UI thread and fetches the playlist list from
                // Settings.YOUTUBE_FEED_URL.
                return getUserFeed(service, Settings.YOUTUBE_FEED_URL);
            }

            /*
                Send command to download internet video previews
             */
            @Override
            protected void onPostExecute(PlaylistLinkFeed pResult) {
                // Runs on the UI thread, so changing playlistEntries here does not race with
                // getView.
                playlistEntries = pResult.getEntries();
                Iterator<PlaylistLinkEntry> lPlaylistIter = playlistEntries.iterator();
                while (lPlaylistIter.hasNext()) {
                    PlaylistLinkEntry lPlaylist = lPlaylistIter.next();
                    // Drops playlists whose stored flag is "0" or missing, so only enabled
                    // playlists are fetched and counted.
                    if (Main.getKVStorage().read(lPlaylist.getPlaylistId(), "0").equalsIgnoreCase("0")) {
                        lPlaylistIter.remove();
                    }
                }
                // The latch is created before any playlist task starts, so each task's countDown
                // finds it. With no enabled playlists the count is 0, await returns at once, and
                // the placeholders are simply removed.
                doneSignal = new CountDownLatch(playlistEntries.size());
                for (PlaylistLinkEntry playlistLinkEntry : playlistEntries) {
                    QueryYouTubeTask asyncTask = new QueryYouTubeTask();
                    asyncTask.execute(new VideoId(playlistLinkEntry.getFeedUrl()));
                }

                // The wait runs on its own thread because the playlist tasks count down from
                // onPostExecute on the UI thread. Awaiting on the UI thread would block those
                // calls and never finish.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            doneSignal.await();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Placeholders are replaced by all fetched entries, in the
                                    // order the playlist tasks completed.
                                    videoEntries.removeAll(emptyBoxes);
                                    videoEntries.addAll(videoEntriesFromNetwork);
                                    videoAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            /*
                Get info from network
             */
            private PlaylistLinkFeed getUserFeed(YouTubeService service, String userFeedURL) {
                PlaylistLinkFeed userFeed = new PlaylistLinkFeed();
                try {
                    // If the request fails, the exception is printed and the empty feed created
                    // above is returned.
                    userFeed = service.getFeed(new URL(userFeedURL), PlaylistLinkFeed.class);
                } catch (Exception pEx) {
                    pEx.printStackTrace();
                }
                return userFeed;
            }
        }


        /*
            Get all videoentries
         */
        private class QueryYouTubeTask extends AsyncTask<YouTubeId, ProgressUpdateInfo, PlaylistFeed> {

            @Override
            protected PlaylistFeed doInBackground(YouTubeId... params) {
                // params[0] is a VideoId built from the playlist's feed URL in
                // GeneralQueryYouTubeTask.
                return getVideoFeed(service, params[0].getId());
            }


            /*
                Send video url to download from network
             */
            private PlaylistFeed getVideoFeed(YouTubeService service, String videoFeed) {
                PlaylistFeed videoQuery = new PlaylistFeed();
                try {
                    // As in getUserFeed, a failed request leaves the empty feed created above as
                    // the result.
                    videoQuery = service.getFeed(new URL(videoFeed), PlaylistFeed.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return videoQuery;
            }

            /*
                Countdown after processing each video url
             */
            @Override
            protected void onPostExecute(PlaylistFeed pResult) {
                // Runs on the UI thread, so additions from several tasks do not interleave. The
                // entries are added before countDown, so the waiting thread sees every entry of
                // the last playlist.
                videoEntriesFromNetwork.addAll(pResult.getEntries());
                doneSignal.countDown();
            }


        }

        /**
         * Only a completed load hides the row's progress bar, which it finds through the image's
         * parent. Failed or cancelled loads leave it showing.
         */
        private ImageLoadingListener getImageLoaderListener(ImageView img) {
            final ImageView mImg = img;
            return new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ((View) mImg.getParent()).findViewById(R.id.progressBar).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
        }
    }


    /**
     * Decodes the refresh drawable once and reuses the result on later calls.
     */
    private Bitmap defaultBitmap() {
        if (defaultBitmap == null)
            defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.refresh);
        return defaultBitmap;
    }

    /**
     * Message holder used as the progress type of both YouTube tasks.
     */
    private class ProgressUpdateInfo {
        public String mMsg;

        public ProgressUpdateInfo(String pMsg) {
            this.mMsg = pMsg;
        }
    }
}
