package model;

/**
 * Time-to-respond type of a conversation. The constant names are the server's names.
 */
public enum TtrType {
    NORMAL,
    URGENT
}
