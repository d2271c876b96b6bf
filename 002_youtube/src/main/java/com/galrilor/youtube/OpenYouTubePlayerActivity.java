package com.galrilor.youtube;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the intent's data: "ytv://ID" is a YouTube video, whose stream the YouTube service gives;
 * any other URI (a file) plays directly. Finishes when playback ends or fails.
 */
public class OpenYouTubePlayerActivity extends Activity {
    public static final String YOUTUBE_PROTOCOL = "ytv://";
    /** YouTube service address, a setting (system property "youtube.service") */
    public static String YOUTUBE_SERVICE = System.getProperty("youtube.service", "http://localhost:8089");

    protected VideoView mVideoView;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mVideoView = new VideoView(this);
        layout.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer pMp) {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer pMp, int pWhat, int pExtra) {
                finish();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener as well.
                return true;
            }
        });

        Uri lUri = getIntent().getData();
        if (lUri == null) {
            // An intent without data closes the activity at once.
            finish();
        } else if (lUri.toString().startsWith(YOUTUBE_PROTOCOL)) {
            // The prefix is cut off and the rest is wrapped in a VideoId for the task.
            new QueryStreamTask().execute(new VideoId(lUri.toString().substring(YOUTUBE_PROTOCOL.length())));
        } else {
            play(lUri);
        }
    }

    private void play(Uri pUri) {
        mVideoView.setVideoURI(pUri);
        mVideoView.start();
    }

    /**
     * Asks the YouTube service for the stream of a video
     */
    private class QueryStreamTask extends AsyncTask<YouTubeId, Void, Uri> {
        @Override
        protected Uri doInBackground(YouTubeId... pParams) {
            try {
                // The id is encoded so that characters like spaces or '&' cannot break the query.
                URL lUrl = new URL(YOUTUBE_SERVICE + "/get_video_info?video_id=" + Uri.encode(pParams[0].getId()));
                HttpURLConnection lConnection = (HttpURLConnection) lUrl.openConnection();
                try {
                    // Any status other than 200 gives null, and the activity finishes.
                    if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                    BufferedReader lReader = new BufferedReader(new InputStreamReader(lConnection.getInputStream(), "UTF-8"));
                    // Only the first line counts; an empty body makes readLine return null, and
                    // the exception that follows is caught below.
                    return Uri.parse(lReader.readLine().trim());
                } finally {
                    // The connection is released even after the early return.
                    lConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure becomes null, so the user sees the activity close rather than a
                // crash.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri pStream) {
            // This runs on the UI thread, which is where VideoView may be touched.
            if (pStream == null) finish();
            else play(pStream);
        }
    }
}
