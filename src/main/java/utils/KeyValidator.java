package utils;

import okio.ByteString;

/**
 * Certificate pin keys as OkHttp's CertificatePinner takes them: "sha256/" and the base64 of a
 * 32-byte hash.
 */
public final class KeyValidator {

    private KeyValidator() {
    }

    public static boolean isValidKey(String key) {
        if (key == null || !key.startsWith("sha256/")) {
            return false;
        }
        ByteString hash = ByteString.decodeBase64(key.substring("sha256/".length()));
        return hash != null && hash.size() == 32;
    }
}
