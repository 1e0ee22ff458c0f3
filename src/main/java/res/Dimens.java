package res;

import com.altarex.R;

/**
 * Dimensions of the chat rows and the conversation dialogs.
 */
public final class Dimens {

    public static final int timeTextSize = R.dimen.row_time_text_size;
    public static final int messageTextSize = R.dimen.message_text_size;
    public static final int typeOneMessageTextSize = R.dimen.message_text_size_type_one;
    public static final int typeTwoMessageTextSize = R.dimen.message_text_size_type_two;
    public static final int bubbleStrokeWidth = R.dimen.agent_bubble_stroke_width;
    public static final int urlStrokeWidth = R.dimen.url_preview_stroke_width;
    public static final int dialogPadding = R.dimen.conversation_dialog_padding;

    public static final int bot_bubble_stroke_width = R.dimen.agent_bubble_stroke_width;

    private Dimens() {
    }
}
