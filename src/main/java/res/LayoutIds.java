package res;

import com.altarex.R;

/**
 * Layouts inflated by the chat rows' helpers.
 */
public final class LayoutIds {

    /** The tooltip (TooltipWindow). */
    public static final int TOOLTIP = R.layout.tooltip;
    public static final int typing_indicator = R.layout.typing_indicator;

    public static final int IMAGE_PREVIEW_FRAGMENT = R.layout.image_preview;

    public static final int captionPreview = R.layout.caption_preview;

    public static final int consumer_file_row = R.layout.consumer_file_row;

    public static final int consumer_voice_row = R.layout.consumer_voice_row;
    public static final int structuredContentPlaceholder = R.layout.structured_content_error;
    public static final int structured_content_error_text = R.layout.structured_content_error;

    private LayoutIds() {
    }
}
