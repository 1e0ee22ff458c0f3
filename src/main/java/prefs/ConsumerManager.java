package prefs;

/**
 * Told when the conversation screen of the consumer goes away.
 */
public interface ConsumerManager {

    void onConversationDestroyed();
}
