/*
 * A base screen that runs full screen and guards the Back key: a first press, or any press more
 * than 5 seconds after the last warning, shows a locked toast, and a second press within that
 * window opens the exit panel. The exit panel is the view of the fragment with id exitFrag, which
 * onStart looks up and hides. showExitFragment either fills in the stored password or hides the
 * panel again after 4 seconds.
 */
package net.weltevia.kidsworld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.utils.PrefsUtil;

public class BackLockedActivity extends FragmentActivity {
    protected Handler hideHandler;
    protected Fragment exitFragment;
    private Toast toast;
    private long lastBackTime;
    protected boolean exitingNormal_ = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On versions without setSystemUiVisibility, the NoSuchMethodError is caught and only the
        // fullscreen window flag applies.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            View rootView = findViewById(android.R.id.content).getRootView();
            rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subclass layouts must contain exitFrag with a view by onStart, because getView() is used
        // here without a null check.
        exitFragment = getSupportFragmentManager().findFragmentById(R.id.exitFrag);
        exitFragment.getView().setVisibility(View.INVISIBLE);
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    private boolean checkExit() {
        // Returns true once after a subclass sets the flag, clearing it so the next call returns
        // false.
        if (exitingNormal_) {
            exitingNormal_ = false;
            return true;
        }
        return false;
    }

    // Brings the main apps screen back to the front
    private void bringAppsToFront() {
        try {
            Intent intent = new Intent(getApplicationContext(), AppsActivity.class);
            // REORDER_TO_FRONT brings an existing AppsActivity forward, and NEW_TASK is needed
            // because the start goes through the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        @Override
    public void onBackPressed() {

        // lastBackTime starts at 0, so the first press always warns. A press 3 s after the warning
        // opens the panel, while one 6 s later warns again.
        if (lastBackTime < System.currentTimeMillis() - 5000) {
            toast = Toast.makeText(this, getString(R.string.locked_msg), Toast.LENGTH_LONG);
            toast.show();
            lastBackTime = System.currentTimeMillis();

        } else {
            if (toast != null) toast.cancel();

            showExitFragment(false);
        }

    }


    protected void showExitFragment(boolean showAll) {

        // The fragment is looked up again if it or its view is missing, for example when this runs
        // before onStart.
        if (exitFragment == null || exitFragment.getView() == null)  exitFragment = getSupportFragmentManager().findFragmentById(R.id.exitFrag);
        final View exitView;

        try {
            exitView = exitFragment.getView();
            exitView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // If the panel cannot be shown, the failure is logged to Flurry and the method returns
            // before any password or timer handling.
            e.printStackTrace();
            FlurryAgent.logEvent("z_Exception_showExitFragment");
            return;
        }

        if (showAll) {
            TextView passTxt = (TextView) exitView.findViewById(R.id.inputPass);
            String password = PrefsUtil.getPassword(getApplicationContext());
            passTxt.setText(password);
        }

        else {

            // A new handler is created on each call; messages queued by earlier calls still fire.
            // After 4000 ms the panel and its send button are hidden unless the password field has
            // focus.
            hideHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (!exitView.findViewById(R.id.inputPass).isFocused()) {
                            exitView.setVisibility(View.INVISIBLE);
                            exitView.findViewById(R.id.btnSendPassword).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            hideHandler.sendEmptyMessageDelayed(1, 4000);
        }
    }
}
