package net.weltevia.kidsworld.activities;

import android.os.Bundle;
import android.view.View;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.AppState;
import net.weltevia.kidsworld.app.Main;

/**
 * Shown when the time is up; the parent restarts the timer or quits through the exit panel.
 */
public class LockScreenActivity extends BackLockedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        findViewById(R.id.btnCloseLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitFragment(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only on create, so coming back to the lock screen restores the
        // LOCKSCREEN state.
        Main.getInstance().setState(AppState.LOCKSCREEN);
    }
}
