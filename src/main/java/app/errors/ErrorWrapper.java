package app.errors;

/**
 * A request failure as the server reported it: the response code with its message.
 */
public class ErrorWrapper extends Exception {

    private final int code;

    public ErrorWrapper(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
