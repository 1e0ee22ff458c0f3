package messaging.core;

/**
 * Why a conversation action was refused; null means the action went ahead.
 */
public enum ActionResult {
    NOT_ACTIVE,
    NO_NETWORK,
    POST_SURVEY_IN_PROGRESS
}
