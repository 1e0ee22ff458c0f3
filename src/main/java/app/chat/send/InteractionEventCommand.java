/*
 * Wraps its four values, unchanged, in an InteractionEventRequest and posts it on the default
 * event bus. Nothing waits for the outcome and no callback is attached. Each execute posts a new
 * request.
 */
package app.chat.send;

import events.EventBus;

import infra.Command;

import requests.InteractionEventRequest;

/**
 * Reports a consumer interaction (such as playing or pausing a voice message) to the server.
 */
public class InteractionEventCommand implements Command {

    private final String accountId;
    private final String event;
    private final int trackingType;
    private final int interactionType;

    public InteractionEventCommand(String accountId, String event, int trackingType, int interactionType) {
        this.accountId = accountId;
        this.event = event;
        this.trackingType = trackingType;
        this.interactionType = interactionType;
    }

    @Override
    public void execute() {
        EventBus.getDefault().post(new InteractionEventRequest(accountId, event, trackingType, interactionType));
    }
}
