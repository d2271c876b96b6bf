/*
 * A YouTubeId for a single video; the id is kept as given.
 */
package com.galrilor.youtube;

public class VideoId extends YouTubeId {
    public VideoId(String pId) {
        super(pId);
    }
}
