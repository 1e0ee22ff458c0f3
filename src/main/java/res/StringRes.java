/*
 * Maps the names the code uses to messaging string resource ids for transfer failures, resend
 * refusals, default titles and the welcome text.
 */
package res;

import com.altarex.R;

/**
 * String resources of the messaging SDK (R fields under the names the code uses).
 */
public final class StringRes {

    public static final int downloadFailed = R.string.messaging_download_failed;
    public static final int uploadFailed = R.string.messaging_upload_failed;
    /**
     * Two resend messages: one for a closed conversation, one for a masked message.
     */
    public static final int resendConversationClosed = R.string.messaging_resend_conversation_closed;
    public static final int resendMaskedMessage = R.string.messaging_resend_masked_message;
    public static final int defaultTitle = R.string.messaging_default_title;
    public static final int defaultSubtitle = R.string.messaging_default_subtitle;
    public static final int welcomeMessageDefaultText = R.string.messaging_welcome_message_default_text;

    private StringRes() {
    }
}
