package model;

/**
 * Message parameters shared by the requests.
 */
public class MessageParams {

    /**
     * Role of a conversation participant.
     */
    public enum ParticipantRole {
        AGENT,
        CONTROLLER,
        CONSUMER
    }
}
