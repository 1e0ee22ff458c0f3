package app.requests;

import requests.SendMessageRequest;

/**
 * Sends a message request some other way than the conversation socket.
 */
public interface Sender {

    void send(SendMessageRequest request);
}
