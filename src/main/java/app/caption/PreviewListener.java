package app.caption;

/**
 * CaptionPreviewFragment calls onUploadStarted and onActiveChanged.
 */
public interface PreviewListener
{
    void onUploadStarted();
    void onUploadSucceeded();
    void onUploadFailed(String reason, int httpStatusCode);
    /**
     * active is true when onResume registers the listener and false from onPause or onDestroy.
     * title is the preview title chosen in onCreate.
     */
    void onActiveChanged(boolean active, String title);
    void onThemeChanged(int mode);
    void onLoadingChanged(boolean isLoading);
    void onUploadStatus(boolean inProgress, String message);
    void onDone();
    void onFinished();
    void onCountChanged(int current, int total);
    /**
     * The feedback screen is done: the parent takes it away.
     */
    void slideOut();
    void setTitle(int titleRes);
    /**
     * The co-browse screen inside the parent is done: the parent takes it away.
     */
    void closePreview();

    // No-op implementation
    class NoOpPreviewListener implements PreviewListener
    {
        /**
         * Every method is empty, so an instance can be passed wherever a listener is required
         * without reacting to any event.
         */
        @Override public void onUploadStarted() {}
        @Override public void onUploadSucceeded() {}
        @Override public void onUploadFailed(String reason, int httpStatusCode) {}
        @Override public void onActiveChanged(boolean active, String title) {}
        @Override public void onThemeChanged(int mode) {}
        @Override public void onLoadingChanged(boolean isLoading) {}
        @Override public void onUploadStatus(boolean inProgress, String message) {}
        @Override public void onDone() {}
        @Override public void onFinished() {}
        @Override public void onCountChanged(int max, int shown) {}
        @Override public void slideOut() {}
        @Override public void setTitle(int titleRes) {}
        @Override public void closePreview() {}
    }
}
