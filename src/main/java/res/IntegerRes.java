package res;

import com.altarex.R;

/**
 * Integer resources of the messaging SDK.
 */
public final class IntegerRes {

    /** Milliseconds a tooltip stays up (TooltipWindow). */
    public static final int TOOLTIP_HIDE_DELAY = R.integer.tooltip_hide_delay;
    /** How many stored files of each kind are kept. */
    public static final int maxImageFiles = R.integer.messaging_max_image_files;
    public static final int maxDocumentFiles = R.integer.messaging_max_document_files;
    public static final int maxVoiceFiles = R.integer.messaging_max_voice_files;
    /** Seconds to wait before requesting the welcome message. */
    public static final int welcomeMessageRequestDelay = R.integer.messaging_welcome_message_request_delay;

    private IntegerRes() {
    }
}
