package encoding;

/**
 * How a stored value is encoded. Stored as the ordinal, so the order must not change.
 */
public enum EncodingVersion {
    /** Stored as plain text. */
    NONE,
    /** Encrypted with the SDK's encryption service. */
    VERSION_1
}
