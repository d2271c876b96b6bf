/*
 * Collects a feedback message and an email address, then saves them to Parse as a "Feedback"
 * object with the OS version, language, device model and app version. It thanks the user, logs the
 * message as a Flurry event and closes. If a "gmail" value is stored, the email field is filled
 * from it and its row is hidden.
 */
package net.weltevia.kidsworld.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;

public class FeedBackActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        final EditText feedback = (EditText) findViewById(R.id.feedback_input);
        final EditText email_input = (EditText) findViewById(R.id.feedback_email);
        // Only a non-empty stored value fills and hides the email row; otherwise the user types
        // the address.
        if (!"".equals(Main.getKVStorage().read("gmail", ""))) {
            email_input.setText(Main.getKVStorage().read("gmail", "email"));
            findViewById(R.id.email_layout).setVisibility(View.GONE);
        }
        Button btnSubmit = (Button) findViewById(R.id.feedback_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = feedback.getText().toString();
                ParseObject psObj = new ParseObject("Feedback");
                psObj.put("message", message);
                psObj.put("osVer", Build.VERSION.RELEASE);
                psObj.put("lang", Locale.getDefault().getLanguage());
                psObj.put("email", email_input.getText().toString());
                String vendor = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                String rom = android.os.Build.DISPLAY;
                psObj.put("user_info", vendor + " " + model + " " + rom);
                try {
                    // If the app's own package lookup fails, the trace is printed and the object
                    // is saved without appVer.
                    psObj.put("appVer", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // saveEventually queues the save, so the screen closes without waiting for the
                // network.
                psObj.saveEventually();
                Toast.makeText(FeedBackActivity.this, getString(R.string.thanx_feedback),
                        Toast.LENGTH_LONG).show();

                Map<String, String> appParams = new HashMap<String, String>();
                // The full message text is also sent as a parameter of the Flurry event.
                appParams.put("Message", message);
                FlurryAgent.logEvent("Feedback", appParams);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics tracking is started and stopped with the activity's visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
