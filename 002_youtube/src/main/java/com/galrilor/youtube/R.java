package com.galrilor.youtube;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int linearLayout1=0x7f050005;
        public static final int linearLayout2=0x7f050000;
        public static final int linearLayout3=0x7f050003;
        public static final int viewVideoButton=0x7f050004;
        public static final int youtubeIdLabel=0x7f050001;
        public static final int youtubeIdText=0x7f050002;
    }
    public static final class layout {
        public static final int sample=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int defaultYoutubeVideoId=0x7f040004;
        public static final int hello=0x7f040000;
        public static final int viewVideoButton=0x7f040003;
        public static final int youtubevideoid=0x7f040002;
    }
}
