/*
 * Wraps the YouTube player activity so that it dims the system bars, closes at once when started
 * with a "startVideo" extra, and relaunches itself once after a very short run. onStart records
 * the start time, onPause turns it into the run length, and onStop reads that length. The relaunch
 * test therefore depends on these callbacks running in that order.
 */
package net.weltevia.kidsworld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrilor.youtube.OpenYouTubePlayerActivity;

import java.util.Date;

public class YoutubeActivity extends OpenYouTubePlayerActivity {

    long startTime = 0;
    long lifeTime = 0;


    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        try {
            // Low-profile mode dims the status and navigation bars. Older platforms lack this
            // method, so the resulting NoSuchMethodError is caught.
            findViewById(android.R.id.content).getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent().hasExtra("startVideo")) {
            finish();
        }
        startTime = new Date().getTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Intent intent = getIntent();
        // A run under 999 ms restarts the same intent. For example, a start at 1000 and a pause at
        // 1500 give 500, which triggers the relaunch. The "recreated" extra is put on before the
        // restart, so the new activity never relaunches again.
        if (lifeTime > 0 && lifeTime < 999 && !intent.hasExtra("recreated")) {
            intent.putExtra("recreated", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifeTime = new Date().getTime() - startTime;
    }
}
