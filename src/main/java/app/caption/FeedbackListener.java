package app.caption;

/**
 * Callbacks of the feedback screen
 */
public interface FeedbackListener {

    /**
     * Skip Feedback screen
     */
    void skipFeedback();

    /**
     * Close Feedback Screen
     */
    void closeFeedback();
}
