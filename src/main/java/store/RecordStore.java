package store;

/**
 * Keeps records of type T: found by id, saved, and removed by target and record id.
 */
public interface RecordStore<T> {
    void removeRecord(String targetId, String recordId);

    T find(String id);

    T getDefault();

    void saveRecord(T record);
}
