/*
 * Reads a numeric id from configuration, converts hex text to bytes, and checks that a certificate
 * pin string has a known hash prefix followed by decodable Base64.
 */
package app.util;

import android.text.TextUtils;

import logging.Logger;
import core.ConfigKeys;
import config.ConfigReader;

public abstract class SecurityUtils {

    public static int getNumericId() {
        return ConfigReader.getInt(ConfigKeys.NUMERIC_ID);
    }

    public static byte[] hexToBytes(String str) {
        // Odd lengths are rejected. An empty string gives an empty array.
        if (str.length() % 2 == 1) {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        }
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < str.length(); i += 2) {
            // Each pair of digits becomes one byte, with the high digit shifted left four bits.
            // "1f" gives 1*16+15 = 31, and "ff" gives 255, which the byte cast stores as -1.
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i+1), 16));
        }
        return bytes;
    }

    public static boolean isValidCertificateKey(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.INSTANCE.debug("Utils", "Certificate key is empty");
            return false;
        }
        // Only the prefix and Base64 decoding are checked, not the decoded length. substring(5)
        // drops "sha1/".
        if (key.startsWith("sha1/")) {
            okio.ByteString pin;
            try {
                pin = okio.ByteString.decodeBase64(key.substring(5));
            } catch (Exception e) {
                Logger.INSTANCE.logException("Utils", "Failed to decode key: " + key, e);
                return false;
            }
            // decodeBase64 returns null rather than throwing for text that is not Base64.
            if (pin == null) {
                Logger.INSTANCE.warn("Utils", "isValidCertificateKey: key must be base64");
                return false;
            }
        } else if (key.startsWith("sha256/")){
            okio.ByteString pin;
            try {
                // "sha256/" is seven characters, so substring(7) leaves only the encoded hash.
                pin = okio.ByteString.decodeBase64(key.substring(7));
            } catch (Exception e) {
                Logger.INSTANCE.logException("Utils", "Failed to decode key: " + key, e);
                return false;
            }
            if (pin == null) {
                Logger.INSTANCE.warn("Utils", "isValidCertificateKey: key must be base64");
                return false;
            }
        } else {
            Logger.INSTANCE.warn("Utils", "Key must start with 'sha256/' or 'sha1/'");
            return false;
        }

        return true;
    }
}
