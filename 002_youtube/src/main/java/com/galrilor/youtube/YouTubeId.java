package com.galrilor.youtube;

/**
 * An id the YouTube service knows (a video id, or the feed address of a playlist).
 */
public abstract class YouTubeId {
    protected String mId;

    public YouTubeId(String pId) {
        mId = pId;
    }

    /**
     * This is returned as given; the player URL-encodes it before use.
     */
    public String getId() {
        return mId;
    }
}
