/*
 * Shows promoted apps as rows with a picture, a name and a description, taken from the fixed array
 * given at construction. A picture comes either from a bundled drawable resource or from a Parse
 * file fetched in the background. The image view's tag lets late results be dropped once the row
 * has been rebound. Apps flagged as new get highlight colours and a suffix on the name, and
 * recycled rows for other apps get the plain look back.
 */
package net.weltevia.kidsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.data.PromotedApp;

public class PromoteAppsAdapter extends BaseAdapter {

    /**
     * Because this field is static, every construction overwrites the one inflater shared by all
     * instances.
     */
    private static LayoutInflater inflater=null;
    private PromotedApp[] data;

    public PromoteAppsAdapter(Activity activity, PromotedApp[] data)
    {
        this.data = data;

        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return data.length; }

    /**
     * Returns the boxed position, not the PromotedApp stored at it.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View vi = convertView;
        // The row is inflated without a parent, so layout parameters from the list are not applied
        // to its root.
        if(convertView == null) 	vi = inflater.inflate(R.layout.promote_item, null);

        final PromotedApp pApp = data[position];

        final ImageView img = (ImageView)vi.findViewById(R.id.img);
        // The tag is set before the load starts, so the callback's identity check compares against
        // the app bound most recently.
        img.setTag(pApp);
        if (!pApp.isDrawable) {
	    ParseFile file = pApp.pic;
	    // The picture loads asynchronously; if this row is recycled before the load finishes, the
	    // image view's tag names another app and the picture is dropped.
	    file.getDataInBackground(new GetDataCallback() {
		public void done(byte[] data, ParseException e) {
		    if (img.getTag() != pApp) return;
		    if (e == null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			img.setImageBitmap(bmp);
		    } else
			Log.e("PromoteAppsAdapter", "" + e.getLocalizedMessage());
		}
	    });
	}
        else {
            // pApp.drawable is a resource id, resolved through the application context rather than
            // the list's context.
            Drawable dr = Main.getInstance().getApplicationContext().getResources().getDrawable(pApp.drawable);
            img.setImageDrawable(dr);
        }

        TextView txt = (TextView)vi.findViewById(R.id.txt);
        // This plain name is replaced below with the suffixed form when the app is new.
        txt.setText(pApp.name);

        TextView info = (TextView)vi.findViewById(R.id.info);
        info.setText(pApp.info);

        // A new app gets highlight colours and the "(new)" suffix; a recycled row of an app that
        // is not new gets the plain row's background and text colours back.
        if (pApp.isNew) {
            vi.setBackgroundColor(parent.getResources().getColor(R.color.green));
            txt.setTextColor(parent.getResources().getColor(R.color.alert));
            info.setTextColor(parent.getResources().getColor(R.color.parents_header));
            // Formats as the name, a space, and the newi string in parentheses.
            txt.setText(String.format("%s (%s)", pApp.name, parent.getContext().getString(R.string.newi)));
        } else {
            vi.setBackgroundResource(0);
            txt.setTextColor(parent.getResources().getColorStateList(android.R.color.secondary_text_dark));
            info.setTextColor(parent.getResources().getColorStateList(android.R.color.secondary_text_dark));
        }

	return vi;
    }
}
