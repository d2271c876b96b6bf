package net.weltevia.kidsworld.utils;

import android.widget.ImageView;

/**
 * Position of a playlist row and the view its thumbnail goes to.
 */
public class ThumbnailId {
    /**
     * Both fields are final, so a pair never changes after it is created.
     */
    private final int id;
    private final ImageView view;

    public ThumbnailId(int id, ImageView view) {
        this.id = id;
        this.view = view;
    }

    public int getId() { return id; }

    public ImageView getView() { return view; }
}
