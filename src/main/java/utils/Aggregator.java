package utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects one result per slot and hands all of them, in slot order, to the callback once every
 * slot created so far has completed.
 */
public class Aggregator<T> {

    public interface Callback<T> {
        void onAll(ArrayList<T> results);
    }

    private final Callback<T> callback;
    private final List<Slot<T>> slots = new ArrayList<>();
    private int completed;

    public Aggregator(Callback<T> callback) {
        this.callback = callback;
    }

    public synchronized Slot<T> newSlot() {
        Slot<T> slot = new Slot<>(this);
        slots.add(slot);
        return slot;
    }

    private void onSlotCompleted() {
        ArrayList<T> results = null;
        synchronized (this) {
            completed++;
            if (completed == slots.size()) {
                results = new ArrayList<>(slots.size());
                for (Slot<T> slot : slots) {
                    results.add(slot.result);
                }
            }
        }
        if (results != null) {
            callback.onAll(results);
        }
    }

    public static class Slot<T> {
        private final Aggregator<T> owner;
        private T result;

        Slot(Aggregator<T> owner) {
            this.owner = owner;
        }

        /**
         * Records this slot's result; call once per slot.
         */
        public void complete(T result) {
            synchronized (owner) {
                this.result = result;
            }
            owner.onSlotCompleted();
        }
    }
}
