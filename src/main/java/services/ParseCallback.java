package services;

/**
 * Told when a link preview is asked for and when its page has been read.
 */
public interface ParseCallback {

    void onStart();

    /**
     * On the main thread. retrieved is false when the message has no web address or its page
     * could not be read; the metadata then holds only the original message.
     */
    void onResult(UrlMetadata metadata, boolean retrieved);
}
