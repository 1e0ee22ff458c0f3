/*
 * Binds a sender to one message request as a command; each execute hands that same request to the
 * sender again.
 */
package app.requests;

import infra.Command;

import requests.SendMessageRequest;

/**
 * Hands one message request to a custom sender.
 */
public class SendRequest implements Command {

    private final Sender sender;
    private final SendMessageRequest request;

    public SendRequest(Sender sender, SendMessageRequest request) {
        this.sender = sender;
        this.request = request;
    }

    @Override
    public void execute() {
        sender.send(request);
    }
}
