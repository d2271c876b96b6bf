package net.weltevia.kidsworld.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.parse.Parse;

import java.util.Locale;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.services.CensorService;
import net.weltevia.kidsworld.tools.Scheduler;
import com.Solbedex.utils.data.KeyValueStorage;
import net.weltevia.kidsworld.utils.PrefsUtil;
import net.weltevia.kidsworld.utils.Settings;
import net.weltevia.kidsworld.utils.Utils;

/**
 * Application subclass that holds the shared key-value store, the language code and app-wide
 * flags, reached through static getters.
 */
public class Main extends Application {
    private static Main _instance = null;

    private KeyValueStorage _keyValueStorage;
    public static final String PACKAGE = "net.weltevia.kidsworld";
    public static boolean recreateApps = false; // Flag, need if user choose new apps for censoring and while app was running that on background recreating apps list

    public static boolean firstStart = true; // Flag, that keeping information about is this a first run of app after system rebooting

    public static boolean timerLockIsActive = false; // Flag, that keeping information about is timer locking activated

    private AppState myState; //keeping current app state
    private static String _lang = "";

	public static Main getInstance() {
        return _instance;
    }

    public static String getLang() {
        return _lang;
    }

    /**
     * Valid only after onCreate has run, because _instance is null until then.
     */
    public static KeyValueStorage getKVStorage() { return _instance._keyValueStorage; }

    /**
     * 	Getting name of current launcher
     * @return currentLauncher - String value of current launcher activity
     */
    public String getCurrentLauncher () {
        Intent intent = new Intent ("android.intent.action.MAIN");
        intent.addCategory ("android.intent.category.HOME");
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // resolveActivity can return null when no home activity resolves, and this line then
        // throws.
        return resolveInfo.activityInfo.name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        _lang = Locale.getDefault().getLanguage(); // Define current language

        _keyValueStorage = new KeyValueStorage(this); // Initializing data store

        Utils.initializeImageLoader(this); // Load ImageLoader in memory

        Settings.SYSTEM_LANG = _lang;
        Parse.initialize(new Parse.Configuration.Builder(this) // Feedback backend
                .applicationId(Settings.PARSE_APP_ID)
                .clientKey(Settings.PARSE_CLIENT_KEY)
                .server(Settings.PARSE_SERVER_URL)
                .build());
    }

    public void startCensor() {
        startService(new Intent("net.weltevia.kidsworld.services.CensorService").setPackage(getPackageName()));
    }

    public boolean isCensorRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Censoring counts as running if any running service has CensorService's class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CensorService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public AppState getState() { return myState; }

	public void setState(AppState state) {
        myState = state;
    }

    /**
     * 	Exit from app
     * @param ctx - Current context
     */
    public void exitApp (Context ctx) {
		Scheduler.cancel();

		// The feedback dialog appears only with a network connection, if no feedback choice was
		// ever stored, and on every fifth exit count, for example 0, 5 or 10.
		if (Utils.hasInternetConnection(ctx) &&
                _keyValueStorage.read("pressed_feedback", "").equals("") &&
                (PrefsUtil.getExitNumber(ctx) % 5 == 0))
			showExitDialog(ctx);
		else
			exitToLauncher(true);
	}

    /**
     * Exiting from app into full system mode
     * @param goHome - flag, that need to return on home screen
     */
	@SuppressWarnings("deprecation")
	private void exitToLauncher(Boolean goHome) {
		PackageManager pm = getPackageManager();
		// The censor stops before the launcher aliases are touched, so nothing pulls the user back
		// while leaving.
		CensorService.stop();

        //Define all launchers name
        String[] launchers = { // List of Host activities
                "net.weltevia.kidsworld.activities.AppsActivity",
                "net.weltevia.kidsworld.activities.AppsActivityAlias1",
                "net.weltevia.kidsworld.activities.AppsActivityAlias2"
        };

        //Disable all launchers
        for (String className : launchers) {
            // Disabling every home alias makes the system stop treating this app as a launcher, so
            // the home intent below resolves to another one.
            if (pm != null)
                pm.setComponentEnabledSetting(new ComponentName(PACKAGE, className),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); // Disable all launchers
        }

        //Set, that no locking timer is active
        timerLockIsActive = false;

        //Canceling system scheduler for timer locking
		Scheduler.cancel();

        //Return home if needed
		if (goHome) {
            // FLAG_ACTIVITY_NEW_TASK is required because this is started from the Application
            // context, not from an activity.
            final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent); // Go to home
        }

        //Enable all launchers
		for (String className : launchers) {
            // Re-enabling afterwards with DEFAULT state restores the manifest's setting, so the
            // app can act as home again next time.
            if (pm != null)
                pm.setComponentEnabledSetting(new ComponentName(PACKAGE, className),
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
		}
	}

    /**
     * Checking first installing of app
     * @return true - if app installed first time at this device
     */
	public boolean checkFirstTimeInstalled() {
        String defaultValue = "";

        // Get value by key "version_code"
        String versionCode = _keyValueStorage.read("version_code", defaultValue);

        // if value equals default value - that is first install of application
        if (versionCode.equals(defaultValue)) {
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                _keyValueStorage.write("version_code", versionCode); // Write current application version for this device
            } catch (PackageManager.NameNotFoundException e) {
                // "?" is stored so a failed lookup still marks the app as installed and the next
                // call returns false.
                _keyValueStorage.write("version_code", "?"); // Write for error "?"
            }
            return true;
        }
        return false;
	}

	public boolean checkJustUpdated() {
        try{
            String versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String curVersionCode = _keyValueStorage.read("version_code", "0");
            // `!=` compares references, not text. It only works here because read returns the same
            // "0" default literal when the key is missing.
            if (!versionCode.equals(curVersionCode) && curVersionCode != "0") {
                _keyValueStorage.write("version_code", versionCode);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KW", "" + e.getLocalizedMessage());
        }

		return false;
	}

    /**
     * Show exit dialog for apps
     * @param ctx - current context
     */
	private void showExitDialog(final Context ctx) {
		try {
			AlertDialog alertDialog;

            // API 14 is Android 4.0. The themed Builder constructor used in the else branch needs
            // API 11 or later.
            boolean oldOS = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH); // True before Android 4.0

            if(oldOS)
				alertDialog = new AlertDialog.Builder(ctx).create(); // Before Android 4.0
			else
				alertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT).create(); // Android 4.0 and later

			alertDialog.setTitle(getString(R.string.exitDialog_title));
			alertDialog.setMessage(getString(R.string.exitDialog_text));
			alertDialog.setIcon(R.drawable.ic_launcher);
			// Positive and negative button slots swap between versions, keeping "rate" and "later"
			// in the same screen places across the differing button orders.
			alertDialog.setButton(oldOS ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.exitDialog_rateBtn),
                    new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface arg0, final int arg1) {
                    // Any stored value here stops the dialog from appearing again in exitApp.
                    _keyValueStorage.write("pressed_feedback", "goof_feedback");

                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=net.weltevia.kidsworld"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // goHome is false so the opened store page is not covered by the home screen.
                    exitToLauncher(false);
                }
            });

			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.exitDialog_reportBtn),
                    new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface arg0, final int arg1) {
                    _keyValueStorage.write("pressed_feedback", "message_feedback");

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackEmail_subj));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "..."); // Body, when user select "Message" button
                    startActivity(emailIntent);
                    exitToLauncher(false);
                }
            });

			alertDialog.setButton(oldOS ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE, getString(R.string.exitDialog_later),
                    new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface arg0, final int arg1) {
                    exitToLauncher(true);
                }
            });

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling also stores a value, so the dialog is never shown again. "Later"
                    // stores nothing, so it can return.
                    _keyValueStorage.write("pressed_feedback", "cancel_feedback");
                    exitToLauncher(true);
                }
            });
			alertDialog.show();
		} catch (Exception e) {
			// Any failure to build or show the dialog still exits, so the user is never left stuck
			// in the app.
			exitToLauncher(true);
			Log.d("KW", "Show Dialog: " + e.getMessage());
		}
	}

}
