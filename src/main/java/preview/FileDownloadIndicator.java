package preview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ams.dialogs.ChatMessage.ConsumerType;

import media.Preview.PreviewStatus;

import res.Drawables;
import res.Ids;

/**
 * The download state of a file row: a glyph (download, unavailable) or a progress spinner over
 * the file. The row says what each state shows through the three hooks; the state comes from the
 * stored file's load status, or from a row's bundle.
 */
public abstract class FileDownloadIndicator {

    public static final String EXTRA_PREVIEW_PATH = "EXTRA_FILE_PREVIEW_PATH";
    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE";
    public static final String EXTRA_LOAD_STATUS = "EXTRA_FILE_LOAD_STATUS";

    protected final ImageView indicatorView;
    protected final ConsumerType source;
    private final ProgressBar progressView;
    public String previewPath;
    public String filePath;
    public String fileType;
    private PreviewStatus loadStatus = PreviewStatus.NOT_STARTED;
    private long fileId = -1;

    protected FileDownloadIndicator(View row, ConsumerType source) {
        this.indicatorView = row.findViewById(Ids.file_indicator);
        this.progressView = row.findViewById(Ids.file_progress);
        this.source = source;
    }

    /** The file is stored on the device. */
    protected abstract void onDownloaded();

    /** The file is not on the device yet. */
    protected abstract void onDownloadRequired();

    /** The file is being fetched. */
    protected abstract void onDownloading();

    protected void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Shows the state of the file's preview: completed is downloaded, in progress is downloading,
     * anything else needs a download.
     */
    public void setPreviewStatus(PreviewStatus status) {
        loadStatus = status;
        if (status == PreviewStatus.COMPLETED) {
            onDownloaded();
        } else if (status == PreviewStatus.IN_PROGRESS) {
            onDownloading();
        } else {
            onDownloadRequired();
        }
    }

    /**
     * Shows the state of the full file, as for a preview.
     */
    public void setFileStatus(PreviewStatus status) {
        setPreviewStatus(status);
    }

    public PreviewStatus getLoadStatus() {
        return loadStatus;
    }

    /**
     * Reads the file's paths, type and load status from a row's bundle.
     */
    public void readFromBundle(Bundle bundle) {
        previewPath = bundle.getString(EXTRA_PREVIEW_PATH);
        filePath = bundle.getString(EXTRA_FILE_PATH);
        fileType = bundle.getString(EXTRA_FILE_TYPE);
        loadStatus = PreviewStatus.values()[bundle.getInt(EXTRA_LOAD_STATUS, PreviewStatus.NOT_STARTED.ordinal())];
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileId() {
        return fileId;
    }

    /**
     * The file can be neither opened nor fetched now.
     */
    public void showUnavailable() {
        hideProgress();
        indicatorView.setVisibility(View.VISIBLE);
        indicatorView.setImageResource(Drawables.file_unavailable);
    }
}
