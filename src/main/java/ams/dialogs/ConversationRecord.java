/*
 * Holds a brand id and two flags, conversations synced and post-survey enabled, read and set
 * without locking.
 */
package ams.dialogs;

/**
 * Sync state of a brand's conversations on the current connection.
 */
public class ConversationRecord {

    private final String brandId;
    /**
     * Volatile, so a write on one thread is visible to reads on any other thread.
     */
    private volatile boolean synced;
    private volatile boolean postSurveyEnabled;

    public ConversationRecord(String brandId) {
        this.brandId = brandId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean hasPostSurveyEnabled() {
        return postSurveyEnabled;
    }

    public void setPostSurveyEnabled(boolean postSurveyEnabled) {
        this.postSurveyEnabled = postSurveyEnabled;
    }
}
