package infra;

/**
 * Holds one long value, null until set.
 */
public class LongStore {

    private volatile Long value;

    public Long get() {
        return value;
    }

    public void set(Long value) {
        this.value = value;
    }
}
