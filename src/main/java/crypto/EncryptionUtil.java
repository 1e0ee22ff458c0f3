/*
 * Runs a string through the app's encryption service only when the version is VERSION_1. Any other
 * version returns the value unchanged, so callers must pass the version the data was written with.
 */
package crypto;

import core.AppContext;

import encoding.EncodingVersion;

public abstract class EncryptionUtil {

    public static String decrypt(
            EncodingVersion encodingType,
            String value
    )  {
        return encodingType == EncodingVersion.VERSION_1 ? AppContext.instance.getEncryptionService().decrypt(value) : value;
    }

    public static String encrypt(
            EncodingVersion encodingType,
            String value
    )  {
        return encodingType == EncodingVersion.VERSION_1 ? AppContext.instance.getEncryptionService().encrypt(value) : value;

    }
}
