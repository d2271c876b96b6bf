package net.weltevia.kidsworld.utils;

/**
 * App-wide settings. The YouTube feed address is a setting (system property "kidsworld.youtube.feed"),
 * pointing at this machine by default.
 */
public class Settings {
    /** Device language, set by Main.onCreate */
    public static String SYSTEM_LANG = "";

    /** Feed of the app's playlists */
    public static String YOUTUBE_FEED_URL = System.getProperty("kidsworld.youtube.feed",
            "http://localhost:8089/feeds/playlists");

    /** Parse backend of the feedback screen (system property "kidsworld.parse.server") */
    public static String PARSE_SERVER_URL = System.getProperty("kidsworld.parse.server",
            "http://localhost:1337/parse/");
    /**
     * The id and key must match the values configured on the Parse server at PARSE_SERVER_URL.
     */
    public static final String PARSE_APP_ID = "kidsworld";
    public static final String PARSE_CLIENT_KEY = "kidsworld-client";
}
