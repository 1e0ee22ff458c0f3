/*
 * Holds the one encoding version new message values are stored with; the private constructor
 * leaves current as the only instance.
 */
package crypto;

import encoding.EncodingVersion;

/**
 * The encoding new message values are stored with.
 */
public final class EncryptionSettings {

    public static final EncryptionSettings current = new EncryptionSettings(EncodingVersion.VERSION_1);

    private final EncodingVersion version;

    private EncryptionSettings(EncodingVersion version) {
        this.version = version;
    }

    public EncodingVersion getVersion() {
        return version;
    }
}
