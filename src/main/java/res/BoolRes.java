package res;

import com.altarex.R;

/**
 * Boolean resources of the messaging SDK.
 */
public final class BoolRes {

    /** Uploads and downloads run in a background service rather than in the app process's uploader. */
    public static final int useBackgroundService = R.bool.messaging_use_background_service;
    public static final int debugMode = R.bool.messaging_debug_mode;
    public static final int syncConversationInfo = R.bool.messaging_sync_conversation_info;

    private BoolRes() {
    }
}
