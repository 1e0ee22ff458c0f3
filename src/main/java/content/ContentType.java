package content;

/**
 * MIME type of a message's content.
 */
public enum ContentType {
    text_plain("text/plain");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
