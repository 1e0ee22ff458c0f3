package status;

/**
 * Whether the consumer has read a dialog's messages.
 */
public enum ReadStatus {
    UNREAD,
    READ
}
