package res;

import com.altarex.R;

/**
 * Drawables of the chat rows.
 */
public final class Drawables {

    public static final int defaultAvatar = R.drawable.agent_avatar;
    public static final int avatarPlaceholder = R.drawable.agent_avatar;
    public static final int agent_avatar_placeholder = R.drawable.agent_avatar;
    public static final int fallbackBubbleBackground = R.drawable.agent_bubble;
    public static final int urlBubbleBackground = R.drawable.url_bubble;

    public static final int file_download = R.drawable.file_download;
    public static final int file_generic = R.drawable.file_generic;
    public static final int file_pdf = R.drawable.file_pdf;
    public static final int file_docx = R.drawable.file_docx;
    public static final int file_xlsx = R.drawable.file_xlsx;
    public static final int file_pptx = R.drawable.file_pptx;
    public static final int file_unavailable = R.drawable.file_unavailable;
    public static final int preview_placeholder = R.drawable.preview_placeholder;

    public static final int pdfIcon = R.drawable.file_pdf;
    public static final int docxIcon = R.drawable.file_docx;
    public static final int xlsxIcon = R.drawable.file_xlsx;
    public static final int pptxIcon = R.drawable.file_pptx;
    public static final int genericFileIcon = R.drawable.file_generic;
    public static final int ic_camera_permission = R.drawable.permission_camera;
    public static final int ic_record_permission = R.drawable.permission_record;

    public static final int ic_ob_default_file_fullsize = R.drawable.file_generic;
    public static final int ic_default_file = R.drawable.file_generic;
    public static final int ic_ob_default_pdf = R.drawable.file_pdf;
    public static final int ic_ob_default_powerpoint = R.drawable.file_pptx;
    public static final int ic_ob_default_sheet = R.drawable.file_xlsx;
    public static final int ic_default_word = R.drawable.file_docx;

    public static final int play_icon = R.drawable.voice_play;
    public static final int pause_icon = R.drawable.voice_pause;
    public static final int download_icon = R.drawable.file_download;
    public static final int placeholderBackground = R.drawable.structured_content_error_background;
    public static final int structured_content_error_background = R.drawable.structured_content_error_background;
    public static final int imagePlaceholder = R.drawable.structured_image_placeholder;
    public static final int file_default = R.drawable.structured_image_placeholder;

    private Drawables() {
    }
}
