/*
 * Shows installed applications as rows, each with an icon and a labelled checkbox, and saves each
 * row's checked state in the app's key-value storage under its package name: "1" for checked and
 * "0" otherwise. getView reuses recycled rows through a holder kept in the row's tag. It reads the
 * stored flag to set the checkbox and a green row background, then installs a click listener that
 * writes the new flag, recolours the row and logs an analytics event with the package and
 * language.
 */
package net.weltevia.kidsworld.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;

public class AppsSelectAdapter extends ArrayAdapter<ApplicationInfo> {

	private LayoutInflater inflater;
	private PackageManager pm;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups; the holder is
	 * stored as the row view's tag.
	 */
	private static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView imgSelect;
        public final CheckBox chkApps;
        
        private ViewHolder(LinearLayout rootView, ImageView imgSelect, CheckBox chkApps) {
            this.rootView = rootView;
            this.imgSelect = imgSelect;
            this.chkApps = chkApps;
        }

        public static ViewHolder create(LinearLayout rootView) {
            ImageView imgSelect = (ImageView) rootView.findViewById(R.id.imgSelect);
            CheckBox chkApps = (CheckBox) rootView.findViewById(R.id.chk_apps);
            return new ViewHolder(rootView, imgSelect, chkApps);
        }
	}

	/**
	 * Resource id 0 is passed because getView inflates its own layout and never uses the
	 * ArrayAdapter's default view.
	 */
	public AppsSelectAdapter(Context context, ArrayList<ApplicationInfo> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		pm = getContext().getPackageManager();
	}

	public AppsSelectAdapter(Context context, ApplicationInfo[] objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		pm = getContext().getPackageManager();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;

		if (convertView == null) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_select, parent, false);
            vh = ViewHolder.create(view);
            view.setTag(vh);

		} else
            vh = (ViewHolder) convertView.getTag();

		ApplicationInfo info = getItem(position);

		final String strPackage = info.packageName;
		// A package that has never been stored reads as "0", so it shows unchecked.
		String strNeedCensor = Main.getKVStorage().read(strPackage, "0");

		vh.chkApps.setText(pm.getApplicationLabel(info));
		// The listener reads the package from this tag, so it must be reset on every bind;
		// otherwise a recycled checkbox would write under the previous app's package.
		vh.chkApps.setTag(strPackage);
		vh.chkApps.setChecked(strNeedCensor.equalsIgnoreCase("1"));
		// Only the green channel varies: a stored "1" gives rgb(0, 112, 0), and anything else
		// gives rgb(0, 69, 0).
		vh.rootView.setBackgroundColor(Color.rgb(0, strNeedCensor.equalsIgnoreCase("1") ? 112 : 69, 0));
		// Each bind replaces the recycled row's listener with one that captures this bind's
		// holder.
		vh.chkApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pack = (String)v.getTag();
				boolean checked = ((CheckBox)v).isChecked();

				// isChecked already reflects the toggle when onClick runs, so true means the user
				// has just ticked the box.
				if (checked) {
					Main.getKVStorage().write(pack, "1");
					vh.rootView.setBackgroundColor(Color.rgb(0, 112, 0));
				} else {
					Main.getKVStorage().write(pack, "0");
					vh.rootView.setBackgroundColor(Color.rgb(34, 69, 0));
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("Package", pack);
				params.put("lang", Main.getLang());

				FlurryAgent.logEvent(checked ? "App_Selected" : "App_Unselect", params);
			}
		});

		Drawable appIcon = null;
		try {
			appIcon = pm.getApplicationIcon(strPackage);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package has vanished, the row shows the default icon, not the icon of the app
			// a recycled row showed before.
			appIcon = pm.getDefaultActivityIcon();
		}

		vh.imgSelect.setImageDrawable(appIcon);
		return vh.rootView;
	}

}
