/*
 * Fills two lists for the parent: the installed apps that have a launch intent, which go to
 * AppsSelectAdapter, and the promoted apps for the device language. Tapping a promoted app opens
 * its ad link, or its market details page when it has no ad link. The submit button sets
 * Main.recreateApps and closes the screen.
 */
package net.weltevia.kidsworld.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.adapters.AppsSelectAdapter;
import net.weltevia.kidsworld.adapters.PromoteAppsAdapter;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.data.ListsEmbedded;
import net.weltevia.kidsworld.data.PromotedApp;
import net.weltevia.kidsworld.utils.Settings;

/**
 * Parent chooses the apps the child may use, and sees the promoted apps.
 */
public class SelectAppsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_select);

        PackageManager pm = getPackageManager();
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Packages without a launcher entry, such as services and libraries, are left out of
            // the list.
            if (pm.getLaunchIntentForPackage(info.packageName) != null) apps.add(info);
        }
        ((ListView) findViewById(R.id.appsGridSelect)).setAdapter(new AppsSelectAdapter(this, apps));

        // Only the exact value "ru" picks the Russian list; any other language gets the English
        // one.
        final PromotedApp[] promoApps = Settings.SYSTEM_LANG.equals("ru") ? ListsEmbedded.PROMO_APPS_RU : ListsEmbedded.PROMO_APPS_EN;
        ListView promoteList = (ListView) findViewById(R.id.promoteApps);
        promoteList.setAdapter(new PromoteAppsAdapter(this, promoApps));
        promoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap position indexes the same array that was given to the adapter.
                PromotedApp app = promoApps[i];
                String link = app.adLink != null ? app.adLink : "market://details?id=" + app.packageName;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });

        findViewById(R.id.btnSubmitApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Main.recreateApps = true;
                finish();
            }
        });
    }
}
