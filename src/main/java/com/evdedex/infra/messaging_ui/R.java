package com.evdedex.infra.messaging_ui;

/**
 * The co-browse screen's resources, as the app's R holds them.
 */
public final class R {

    private R() {
    }

    public static final class layout {
        public static final int activity_cobrowse = com.altarex.R.layout.activity_cobrowse;
    }

    public static final class id {
        public static final int toolbar = com.altarex.R.id.toolbar;
        public static final int cobrowse_container = com.altarex.R.id.cobrowse_container;
    }

    public static final class string {
        public static final int cobrowse_video_call_title = com.altarex.R.string.cobrowse_video_call_title;
        public static final int cobrowse_voice_call_title = com.altarex.R.string.cobrowse_voice_call_title;
        public static final int end_call = com.altarex.R.string.end_call;
    }

    public static final class drawable {
        public static final int end_call = com.altarex.R.drawable.end_call;
    }
}
