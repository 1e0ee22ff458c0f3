package core;

/**
 * Result of an asynchronous SDK call: exactly one of the two methods is called.
 */
public interface ChatCallback<T, E extends Throwable> {

    void onSuccess(T result);

    void onError(E error);
}
