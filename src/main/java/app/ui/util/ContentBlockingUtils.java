/*
 * Decides a blocking flag from a JSON string, falling back to stored app-level preferences when
 * the flag is absent or the string is not valid JSON.
 */
package app.ui.util;

import style.BlockingFlagParser;

import preferences.PreferenceManager;

import logging.Logger;

import errors.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentBlockingUtils {
    /**
     * A flag found by the parser wins. A null result falls back to the text-input preference, and
     * a parse error falls back to the other preference. Both preferences read false when unset.
     */
    public static boolean readBlockingFlag(String str) {
        try {
            Boolean b = BlockingFlagParser.parse(new JSONObject(str));
            return b != null ? b.booleanValue() : isTextInputBlocked();
        } catch (JSONException e) {
            Logger.appLog.errorWithThrowable("ContentBlockingUtils", ErrorCode.ERR_0000016L, "Failed to parse JSON", e);
            return isScWhenNotLastBlocked();
        }
    }

    public static boolean isTextInputBlocked() {
        return PreferenceManager.getInstance().getBoolean("site_settings_block_text_input_value_preference_key", "appLevelPreferences", false);
    }

    public static boolean isScWhenNotLastBlocked() {
        return PreferenceManager.getInstance().getBoolean("site_settings_block_sc_when_not_last_message_preference_key", "appLevelPreferences", false);
    }
}
