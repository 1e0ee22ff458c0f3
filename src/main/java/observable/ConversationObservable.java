package observable;

/**
 * The conversation repository's listener for conversations from the socket.
 */
public interface ConversationObservable {
}
