package preview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ams.dialogs.ChatMessage.ConsumerType;

import media.Preview;

import res.Drawables;
import res.Ids;

/**
 * The preview of a consumer's file row: hidden, a placeholder while the file moves, or the
 * preview itself once it is there; for a voice row, play or download. The row says what each looks
 * like through the hooks; the state comes from the row's bundle or the stored file.
 */
public abstract class PreviewController {

    public static final String EXTRA_PREVIEW_URL = "EXTRA_FILE_PREVIEW_PATH";
    public static final String EXTRA_FULL_FILE_URL = "EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_EXTENSION = "EXTRA_FILE_TYPE";
    public static final String EXTRA_STATUS = "EXTRA_FILE_LOAD_STATUS";

    protected final ImageView previewView;
    protected final ImageView statusIcon;
    protected final ConsumerType consumerType;
    public String fileExtension;
    public String previewUrl;
    public String fullFileUrl;
    private Preview.PreviewStatus status = Preview.PreviewStatus.NOT_STARTED;

    protected PreviewController(View itemView, ConsumerType consumerType) {
        this.previewView = itemView.findViewById(Ids.preview_view);
        this.statusIcon = itemView.findViewById(Ids.file_status);
        this.consumerType = consumerType;
    }

    protected void hidePreview() {
    }

    protected void showPlaceholder() {
    }

    protected void showPreview() {
    }

    /** A voice row's file is on the device: it can be played. */
    protected void showPlayButton() {
    }

    /** A voice row's file must be downloaded first. */
    protected void showDownloadButton() {
    }

    /** Stops what a previous state set going. */
    protected void resetState() {
        statusIcon.clearAnimation();
    }

    /** The file is moving: the status icon says so. */
    protected void startLoading() {
        statusIcon.setImageResource(Drawables.preview_placeholder);
    }

    /** The file can't be fetched now. */
    public void showFailure() {
        resetState();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(Drawables.file_unavailable);
    }

    /**
     * The state of a file that is on the device: playable, or loading while it still moves.
     */
    public void showFullImageStatus(Preview.PreviewStatus status) {
        this.status = status;
        if (status == Preview.PreviewStatus.IN_PROGRESS) {
            showPreview();
        } else {
            showPlayButton();
        }
    }

    /**
     * The state of a file that is not on the device: loading while it is fetched, else to download.
     */
    public void showPreviewStatus(Preview.PreviewStatus status) {
        this.status = status;
        if (status == Preview.PreviewStatus.IN_PROGRESS) {
            showPreview();
        } else {
            showDownloadButton();
        }
    }

    public void restoreState(Bundle model) {
        restore(model);
    }

    protected void clearPreviewImage() {
        previewView.setImageDrawable(null);
    }

    /**
     * The stand-in image of a preview that is there but not drawn from the file.
     */
    protected void loadDefaultImage() {
        previewView.setImageResource(Drawables.preview_placeholder);
    }

    /**
     * The preview's state: shown once completed, a placeholder while in progress, else hidden.
     */
    public void setLoaded(Preview.PreviewStatus status) {
        this.status = status;
        if (status == Preview.PreviewStatus.COMPLETED) {
            showPreview();
        } else if (status == Preview.PreviewStatus.IN_PROGRESS) {
            showPlaceholder();
        } else {
            hidePreview();
        }
    }

    /**
     * The full file's state, shown as a preview's.
     */
    public void setDownloading(Preview.PreviewStatus status) {
        setLoaded(status);
    }

    public void restore(Bundle model) {
        previewUrl = model.getString(EXTRA_PREVIEW_URL);
        fullFileUrl = model.getString(EXTRA_FULL_FILE_URL);
        fileExtension = model.getString(EXTRA_FILE_EXTENSION);
        status = Preview.PreviewStatus.values()[model.getInt(EXTRA_STATUS, Preview.PreviewStatus.NOT_STARTED.ordinal())];
    }

    public Preview.PreviewStatus getStatus() {
        return status;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
