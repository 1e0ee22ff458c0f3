/*
 * Checked exception whose getMessage returns only the message it was created with.
 */
package app.util.error;

public final class MessageException extends Exception {

    private final String message;

    public MessageException(String message) {
        this.message = message;
    }

    @Override // java.lang.Throwable
    public String getMessage() {
        return this.message;
    }
}
