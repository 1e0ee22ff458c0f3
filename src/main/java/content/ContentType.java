package content;

/**
 * MIME type of a message's content.
 */
public enum ContentType {
    text_plain("text/plain"),
    /**
     * An agent's invitation to a secure form.
     */
    forms_secure_invitation("forms/secure-invitation");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
