package welcome;

/**
 * A quick-reply option of a welcome message: the value sent when the consumer picks it and the
 * text shown for it.
 */
public class WelcomeMessageOption {

    private final String value;
    private final String displayName;

    public WelcomeMessageOption(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName + "=" + value;
    }
}
