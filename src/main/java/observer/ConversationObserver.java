/*
 * Implements ConversationObservable for a single ConversationRepository, which it keeps for its
 * whole lifetime.
 */
package observer;

import ams.dialogs.ConversationRepository;
import observable.ConversationObservable;

/**
 * Observes conversations for one repository.
 */
public class ConversationObserver implements ConversationObservable {

    private final ConversationRepository repository;

    public ConversationObserver(ConversationRepository repository) {
        this.repository = repository;
    }
}
