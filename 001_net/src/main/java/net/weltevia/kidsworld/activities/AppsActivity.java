/*
 * Acts as a locked home screen, showing a grid of installed apps that are switched on in the
 * key-value storage and have a launch intent; tapping a tile starts that app and records the start
 * in StatsLogger and Flurry. The close button either opens the inherited exit panel at once or,
 * with fast exit enabled, opens it with the password filled in only after being held for three
 * seconds. onStart rebuilds the grid when Main.recreateApps is set. onResume first sends the user
 * to the lock screen if the timer lock is active or the stored expiry time has passed, then shows
 * at most one of the help hint, the update dialog or the first-start video. An empty grid shows a
 * panel for selecting apps automatically or by hand.
 */
package net.weltevia.kidsworld.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.AppState;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.tools.Scheduler;
import net.weltevia.kidsworld.tools.StatsLogger;
import net.weltevia.kidsworld.utils.AppsUtils;
import net.weltevia.kidsworld.utils.PrefsUtil;
import net.weltevia.kidsworld.utils.Settings;

public class AppsActivity extends BackLockedActivity {
    public final static String NAME = "net.weltevia.kidsworld.activities.AppsActivity";
    public final static String ALIAS1 = "net.weltevia.kidsworld.activities.AppsActivityAlias1";
    public final static String ALIAS2 = "net.weltevia.kidsworld.activities.AppsActivityAlias2";


    /**
     * Returns ALIAS2 only when the argument equals ALIAS1; any other string, NAME included, maps
     * to ALIAS1, so oppositeAlias(ALIAS2) gives ALIAS1 and a null argument throws.
     */
    public static String oppositeAlias(String a) {
        return a.equals(ALIAS1) ? ALIAS2 : ALIAS1;
    }

    private GridView grid;
    private TextView btnCloseHint;
    private View startHint;
    private Button btnVideo;
    /**
     * The close button's touch listener posts exitRunnable with a 3000 ms delay on ACTION_DOWN and
     * removes it on ACTION_UP, so the runnable runs only if the button is held for the full three
     * seconds.
     */
    private final Handler exitHandler = new Handler();
    private final Runnable exitRunnable =
            new Runnable() {
                @Override
                public void run() {
                    showExitFragment(true);
                    btnCloseHint.setVisibility(View.INVISIBLE);
                    FlurryAgent.logEvent("Use_Fast_Exit");
                }
            };
    /**
     * Stored as each grid cell's tag so a recycled cell reuses its ImageView instead of searching
     * the view tree again.
     */
    static class ViewHolder {
        ImageView img;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apps);
        if (!Scheduler.isStarted()) Scheduler.schedule(true);
        grid = (GridView) findViewById(R.id.appsGrid);
        // The adapter field is assigned here because its constructor calls update(), and the
        // getCount() check further down relies on the list already being filled.
        grid.setAdapter(adapter = new GridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are ApplicationInfo objects from GridAdapter.packages, so the cast matches
                // what getItem returns.
                ApplicationInfo app = (ApplicationInfo) adapterView.getItemAtPosition(i);
                Intent intent = AppsUtils.getAppIntent(getApplicationContext(), app);

                startActivity(intent);
                StatsLogger.saveAppStart(app.packageName);
                exitingNormal_ = true;
                Map<String, String> clickParams = new HashMap<String, String>();
                clickParams.put("AppStarted", app.packageName);
                clickParams.put("lang", Main.getLang());
                FlurryAgent.logEvent("Start_App", clickParams);
            }
        });

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnCloseHint = (TextView) findViewById(R.id.btnCloseHint);
        // Returning true consumes every event, so the button never fires a click and the down/up
        // pair drives the behaviour on its own; the fast-exit preference is read again on each
        // event.
        btnClose.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (PrefsUtil.fastExitEnabled(getApplicationContext())) {
                            btnCloseHint.setVisibility(View.VISIBLE);
                            btnCloseHint.setText(R.string.holdToExit);
                            exitHandler.postDelayed(exitRunnable, 3000);
                            FlurryAgent.logEvent("Press_Fast_Exit");
                        } else {
                            // Without fast exit, a press opens the panel in its short-lived form,
                            // which BackLockedActivity hides after 4000 ms unless the password
                            // field has focus.
                            showExitFragment(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (PrefsUtil.fastExitEnabled(getApplicationContext())) {
                            btnCloseHint.setVisibility(View.INVISIBLE);
                            exitHandler.removeCallbacks(exitRunnable);
                        }
                        break;
                }
                return true;
            }
        });

        btnVideo = (Button) findViewById(R.id.btnVideo);

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Video_But_Press");
                Intent intent = new Intent(AppsActivity.this, VideoActivity.class);
                startActivity(intent);
            }
        });

        startHint = findViewById(R.id.homeHint);
        Intent myIntent = getIntent();

        // With no apps to show, the add-apps panel appears, and the home hint is shown only when
        // the activity was not started through the HOME category.
        if (adapter.getCount() == 0) {
            if (!myIntent.hasCategory("android.intent.category.HOME")) showHomeHint();
            else startHint.setVisibility(View.INVISIBLE);
            showAppsSelectScreen(true);
        } else showAppsSelectScreen(false);

        // The censor is started only on a HOME launch and only if Main reports it is not already
        // running, so repeated launches do not start it twice.
        if (myIntent.hasCategory("android.intent.category.HOME") && !Main.getInstance().isCensorRunning()) Main.getInstance().startCensor();
    }



    /**
     *
     * @param show true - show, false - hide
     */
    private void showAppsSelectScreen(Boolean show) {
        // Button listeners are attached only when the panel is shown, so hiding it leaves the
        // buttons without handlers.
        final View addAppsLayout = findViewById(R.id.addAppsLayout);

        if (!show) {
            addAppsLayout.setVisibility(View.GONE);
        }
        else {
            addAppsLayout.setVisibility(View.VISIBLE);
            Button btnAutoAddApps = (Button) findViewById(R.id.btnAutoAddApps);

            btnAutoAddApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel is hidden before auto-selection; the adapter is refreshed
                    // afterwards so the dialog's found/not-found choice uses the new count.
                    addAppsLayout.setVisibility(View.GONE);
                    AppsUtils.autoSelectApps(getApplicationContext());
                    adapter.update();
                    showAppsSelectedDialog(adapter.getCount() > 0);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("lang", Main.getLang());
                    FlurryAgent.logEvent("Button_AutoAddApps", params);
                }
            });

            Button btnAddApps = (Button) findViewById(R.id.btnAddApps);
            btnAddApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AppsActivity.this, SelectAppsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("lang", Main.getLang());
                    FlurryAgent.logEvent("Button_AddApps", params);
                }
            });
        }
    }

    /**
     * Makes the close-button hint visible without changing its text, so the text comes from the
     * layout or an earlier touch.
     */
    private void showHelpScreen() {
        TextView closeHint = (TextView) findViewById(R.id.btnCloseHint);
        closeHint.setVisibility(View.VISIBLE);
    }

    private void showHomeHint() {
        startHint.setVisibility(View.VISIBLE);
        // On API 16 and above the hint text is swapped for selectHomeHint_ICS; older versions keep
        // the layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TextView closeHint = (TextView) findViewById(R.id.homeHintText);
            closeHint.setText(R.string.selectHomeHint_ICS);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        EasyTracker.getInstance(this).activityStart(this);
        // Main.recreateApps is a shared flag that other screens set; it is cleared right after the
        // rebuild so the grid is reloaded once per request.
        if (Main.recreateApps) {
            adapter.update();
            Main.recreateApps=false;


            View btnAddApps = findViewById(R.id.btnAddApps);

            // After a rebuild that found apps, the add button and the home hint are hidden so the
            // empty-grid prompts do not stay on screen.
            if (adapter.getCount() != 0 && btnAddApps.getVisibility() == View.VISIBLE) {
                    btnAddApps.setVisibility(View.GONE);
            }

            if (startHint.getVisibility() == View.VISIBLE) {
                    startHint.setVisibility(View.GONE);
            }
        }

        // Re-read on every start so a change to the video preference takes effect on return to
        // this screen.
        btnVideo.setVisibility(PrefsUtil.videoEnabled(this) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application context is cast to Main; the cast throws if the application class is
        // anything else.
        Main appMain = (Main) getApplicationContext();
        if (appMain != null ) appMain.setState(AppState.APPS);

        Intent myIntent = getIntent();

        // The timer lock takes precedence; it is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. The expiry check applies only when a nonzero lock time is set.
        if (Main.timerLockIsActive) {
            Intent intent = new Intent(appMain, LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appMain.startActivity(intent);
        } else if (timeIsExpired() && PrefsUtil.getLockTime(this) != 0) {
            Intent lockScreenIntent = new Intent(this, LockScreenActivity.class);
            startActivity(lockScreenIntent);
        }

        // At most one branch runs per resume. is_just_installed is never removed, so the hint
        // returns on each resume of the same intent, whereas showUpdateDialog removes its extra so
        // the dialog appears only once.
        if (myIntent.hasExtra("is_just_installed")) {
            showHelpScreen();
        }
        else
        if (myIntent.hasExtra("is_just_updated") && Settings.SYSTEM_LANG.equals("ru")) {
            showUpdateDialog(myIntent.hasExtra("has_new_promoted_apps"));
        }
        else
        if (Main.firstStart && myIntent.hasCategory("android.intent.category.HOME")) {
            // firstStart is cleared before the video starts, so the startup video plays once per
            // process even across later HOME resumes.
            Main.firstStart = false;
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("startVideo", true);
            startActivity(intent);
        }
        StatsLogger.checkAppClose();
    }


    private Boolean timeIsExpired() {
        // expire_time holds an epoch time in milliseconds stored as a string; a missing key reads
        // as "0" and always counts as expired, and a non-numeric value makes parseLong throw.
        long expireTime = Long.parseLong(Main.getKVStorage().read("expire_time", "0"));

        // For example, a stored time 1000 ms ahead gives 1000 and false, and one already passed
        // gives a negative difference and true.
        return expireTime - System.currentTimeMillis() < 0;
    }

    private void showAppsSelectedDialog(boolean appsFound) {
        try {
            AlertDialog alertDialog = null;
            // Versions before API 14 use the default dialog theme, while newer ones use
            // THEME_HOLO_LIGHT.
            boolean oldOS = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);

            alertDialog = oldOS ? new AlertDialog.Builder(this).create() :
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();

            // The title and the OK button appear only when apps were found; the settings button is
            // always added, so the not-found dialog offers only settings.
            if (appsFound) {
                alertDialog.setTitle(getString(R.string.appsSelectedAuto));
            }
            alertDialog.setMessage(appsFound ? getString(R.string.appsSelectedDialogInfo) :
                    getString(R.string.noAppsFound));


            // Setting Settings Button
            final Intent prefsIntent = new Intent(this, PrefsActivity.class);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getString(R.string.pass_settings_button_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppsActivity.this.startActivity(prefsIntent);
                        }
                    });

            // Setting Ok Button
            if (appsFound) alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

            // Showing Alert Message
            alertDialog.show();
        } catch (Exception ex) {
            // Any failure while building or showing the dialog is logged and swallowed, so the
            // screen carries on without it.
            Log.d("KW", "Show Dialog: " + ex.getMessage());
        }
    }

    private void showUpdateDialog(Boolean hasNewApps) {
        // The extra is removed before building the dialog, so a later onResume on the same intent
        // skips the update branch even if showing the dialog fails.
        getIntent().removeExtra("is_just_updated");
        try {
            AlertDialog alertDialog = null;
            boolean oldOS = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);

            alertDialog = oldOS ? new AlertDialog.Builder(this).create() :
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();

                alertDialog.setTitle(getString(R.string.latest_updates_title));
            alertDialog.setMessage(getString(R.string.latest_updates));
            alertDialog.setIcon(R.drawable.ic_launcher);



            // Setting Available Apps Button
            if (hasNewApps) {
                // The button that opens SelectAppsActivity is added only when the intent flagged
                // new promoted apps.
                final Intent appsIntent = new Intent(this, SelectAppsActivity.class);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        getString(R.string.gotoAppsBtn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppsActivity.this.startActivity(appsIntent);
                            }
                        });
            }


            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

            // Showing Alert Message
            alertDialog.show();
        } catch (Exception ex) {
            Log.d("KW", "Show Dialog: " + ex.getMessage());
        }
    }
    private GridAdapter adapter;
    class GridAdapter extends BaseAdapter {
        /**
         * Each update() replaces this list as a whole, and getCount/getItem read it directly.
         */
        List<ApplicationInfo> packages;

        public GridAdapter() {
            update();
        }

        void update() {
            // Builds the list in two passes. The first collects ApplicationInfo for installed
            // packages that have a versionName, skipping any whose lookup fails. The second
            // removes apps switched off in storage or without a launch intent.
            final PackageManager pm = getPackageManager();
            //get a list of installed apps.
            final List<PackageInfo> mPackages = pm.getInstalledPackages(0);
            final List<ApplicationInfo> appl = new ArrayList<ApplicationInfo>();

            for (int i = 0; i < mPackages.size(); i++) {
                PackageInfo p = mPackages.get(i);
                if (p.versionName == null) {
                    continue;
                }

                ApplicationInfo f;
                try {
                    f = pm.getApplicationInfo(p.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d("KW", "Package not found: "+p.packageName);
                    continue;
                }

                appl.add(f);
            }

            // keep only apps that are switched on and can be launched
            Iterator<ApplicationInfo> it=appl.iterator();
            while (it.hasNext()) {
                ApplicationInfo pi = it.next();
                // The storage value defaults to "0", so a package with no entry counts as off; for
                // example, a package stored as "1" that has a launch intent stays in the grid.
                boolean isOff = Main.getKVStorage().read(pi.packageName, "0").equalsIgnoreCase("0");
                if (isOff || (pm.getLaunchIntentForPackage(pi.packageName) == null)) it.remove();
            }

            packages = appl;
            // Notifying lets the GridView redraw with the new list when update() is called after
            // construction.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int i) {
            return packages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it changes whenever the list is rebuilt.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            // A cell is inflated only when no recycled view is offered; the holder is attached as
            // the tag, and later calls read it back.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AppsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item, viewGroup, false);

                ViewHolder holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            }


            ApplicationInfo aInfo = (ApplicationInfo) getItem(i);

            if (aInfo != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                Drawable dr;
                try {
                    // If the package was removed after the last update(), the lookup throws and
                    // the platform's default activity icon is used instead.
                    dr = getPackageManager().getApplicationIcon(aInfo.packageName);

                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                    dr = getPackageManager().getDefaultActivityIcon();
                }

                holder.img.setImageDrawable(dr);
            }

            return convertView;
        }
    }
}
