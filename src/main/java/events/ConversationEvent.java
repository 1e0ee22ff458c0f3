package events;

import connection.Brand;

/**
 * Posted on the event bus when a brand's conversations changed.
 */
public class ConversationEvent {

    private final Brand brand;

    public ConversationEvent(Brand brand) {
        this.brand = brand;
    }
}
