package ams.dialogs;

import android.text.TextUtils;

import preferences.PreferenceManager;

/**
 * The brand's welcome message with its structured content, as stored (already encrypted).
 */
public class StoredWelcome {

    private final String brandId;
    private final String message;

    private StoredWelcome(String brandId, String message) {
        this.brandId = brandId;
        this.message = message;
    }

    /**
     * Null when there is nothing to store.
     */
    public static StoredWelcome create(String brandId, String encryptedMessage) {
        if (TextUtils.isEmpty(encryptedMessage)) {
            return null;
        }
        return new StoredWelcome(brandId, encryptedMessage);
    }

    public String getMessage() {
        return message;
    }

    /**
     * Kept per brand under the welcome metadata key.
     */
    public void save() {
        PreferenceManager.getInstance().putString("KEY_WELCOME_MESSAGE_METADATA", brandId, message);
    }
}
