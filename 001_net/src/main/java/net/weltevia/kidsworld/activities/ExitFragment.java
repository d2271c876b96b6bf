/*
 * Builds the password panel and gives each of its three buttons (quit, settings, restart timer) a
 * guard that compares the typed text with the stored password. A mismatch shows a short toast and
 * does nothing else. Restarting the timer clears Main.timerLockIsActive, starts a fresh period
 * through Scheduler, hides the panel, and closes the host activity when that host is the lock
 * screen.
 */
package net.weltevia.kidsworld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.tools.Scheduler;
import net.weltevia.kidsworld.utils.PrefsUtil;

/**
 * Exit panel of the locked screens: every parent's action needs the password.
 */
public class ExitFragment extends Fragment {
    private EditText inputPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exit_fragment, container, false);
        inputPass = (EditText) view.findViewById(R.id.inputPass);

        view.findViewById(R.id.btnQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordIsRight()) Main.getInstance().exitApp(getActivity());
            }
        });
        view.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordIsRight()) startActivity(new Intent(getActivity(), PrefsActivity.class));
            }
        });
        view.findViewById(R.id.btnRestartTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passwordIsRight()) return;
                Main.timerLockIsActive = false;
                // true stores a new expire_time of now plus the limit, so a 30 minute limit set at
                // 10:00 locks again at 10:30; a limit of 0 schedules nothing.
                Scheduler.schedule(true);
                getView().setVisibility(View.INVISIBLE);
                // On other hosts, such as the home screen, the panel is only hidden.
                if (getActivity() instanceof LockScreenActivity) getActivity().finish();
            }
        });
        return view;
    }

    private boolean passwordIsRight() {
        if (inputPass.getText().toString().equals(PrefsUtil.getPassword(getActivity()))) return true;
        Toast.makeText(getActivity(), R.string.pass_incorrect, Toast.LENGTH_SHORT).show();
        return false;
    }
}
