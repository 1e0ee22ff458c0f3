package ams.dialogs;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tasks.AsyncTask;

/**
 * The consumer's id per brand and the participants known so far, in memory.
 */
public class MessageStore {

    private final Map<String, String> consumerIds = new ConcurrentHashMap<>();
    private final Map<String, Participant> participants = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> addedAgents = new ConcurrentHashMap<>();

    public MessageStore() {
    }

    public String getConsumerId(String brandId) {
        return consumerIds.get(brandId);
    }

    public void saveConsumer(String brandId, String consumerId) {
        if (consumerId == null) {
            consumerIds.remove(brandId);
        } else {
            consumerIds.put(brandId, consumerId);
        }
    }

    /**
     * Forgets the consumer id under whichever brand holds it.
     */
    public void removeConsumer(String consumerId) {
        consumerIds.values().remove(consumerId);
    }

    /**
     * Task yielding the stored participant with this id, or null.
     */
    public AsyncTask<Participant> loadParticipant(String participantId) {
        return new AsyncTask<>(() -> participants.get(participantId));
    }

    public void addParticipant(Participant participant) {
        participants.put(participant.getId(), participant);
    }

    /**
     * The agents already linked to the account's dialogs (a copy; empty when none).
     */
    public Set<String> getAddedAgents(String accountId) {
        Set<String> agents = addedAgents.get(accountId);
        return agents != null ? new HashSet<>(agents) : new HashSet<>();
    }

    public void saveAddedAgents(String accountId, Set<String> agents) {
        addedAgents.put(accountId, new HashSet<>(agents));
    }

    public void clearForBrand(String brandId) {
        consumerIds.remove(brandId);
    }

    public void clear() {
        consumerIds.clear();
        participants.clear();
        addedAgents.clear();
    }
}
