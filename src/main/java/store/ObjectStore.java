package store;

import model.Conversation;

/**
 * Values are written as strings but read back as Conversation.
 */
public interface ObjectStore {
    void put(String key, String value);

    Conversation get(String key);

    void save(Conversation conversation);
}
