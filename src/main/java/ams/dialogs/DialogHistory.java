package ams.dialogs;

import java.util.ArrayList;
import java.util.List;

import requests.SendMessageRequest;

/**
 * Message requests a dialog queues in memory until they can be sent under its server ids.
 */
public class DialogHistory {

    private final ArrayList<SendMessageRequest> messages = new ArrayList<>();

    public synchronized ArrayList<SendMessageRequest> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void insertAll(int index, List<SendMessageRequest> messages) {
        this.messages.addAll(index, messages);
    }

    public synchronized void addAll(List<SendMessageRequest> messages) {
        this.messages.addAll(messages);
    }

    public synchronized void enqueue(SendMessageRequest request) {
        messages.add(request);
    }

    public synchronized void clear() {
        messages.clear();
    }
}
