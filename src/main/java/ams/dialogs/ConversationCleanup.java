package ams.dialogs;

import database.BaseRepository;
import preferences.PreferenceManager;

/**
 * Wipes a brand's stored conversation data.
 */
public final class ConversationCleanup {

    private ConversationCleanup() {
    }

    private static final class Table extends BaseRepository {
        Table(String name) {
            super(name);
        }

        int deleteWhere(String where, String[] args) {
            return getDatabase().delete(where, args);
        }
    }

    /**
     * Deletes the brand's messages, then its dialogs, then its conversations, and runs onDone
     * (may be null) afterwards.
     */
    public static void cleanup(String brandId, Runnable onDone) {
        String[] args = {brandId};
        new Table("messages").deleteWhere("dialogId IN (SELECT dialog_id FROM dialogs WHERE brand_id = ?)", args);
        new Table("dialogs").deleteWhere("brand_id = ?", args);
        new Table("conversations").deleteWhere("brand_id = ?", args);
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Forgets the brand's conversation preferences: the latest open conversation, the UMS id set
     * and the failed-first-fetch flag.
     */
    public static void clear(String brandId) {
        PreferenceManager preferences = PreferenceManager.getInstance();
        preferences.remove("latest_open_conversation_id", brandId);
        preferences.remove("KEY_UMS_CONVERSATION_SET", brandId);
        preferences.remove("FAILED_TO_FETCH_CONVERSATION_FIRST_TIME", brandId);
    }
}
