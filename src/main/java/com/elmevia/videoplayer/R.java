package com.elmevia.videoplayer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher_video_player=0x7f020000;
    }
    public static final class id {
        public static final int duration=0x7f050001;
        public static final int size=0x7f050002;
        public static final int title=0x7f050000;
        public static final int video=0x7f050003;
    }
    public static final class layout {
        public static final int video_controller=0x7f030000;
        public static final int video_list=0x7f030001;
        public static final int video_list_item=0x7f030002;
        public static final int video_player=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int no_videos=0x7f040001;
        public static final int watch=0x7f040002;
        public static final int delete=0x7f040003;
        public static final int deleteConfirmation=0x7f040004;
    }
}
