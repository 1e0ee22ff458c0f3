package app.text;

/**
 * Callback that receives a piece of text.
 */
public interface TextListener {

    /**
     * Receives any CharSequence, so callers need not pass a String.
     */
    void onText(final CharSequence text);
}
