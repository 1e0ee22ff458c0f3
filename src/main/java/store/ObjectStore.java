package store;

import ams.dialogs.Conversation;

/**
 * Storage contract: string values put by key, conversations read by key and saved.
 */
public interface ObjectStore {
    void put(String key, String value);

    Conversation get(String key);

    void saveConversation(Conversation conversation);
}
