package common;

/**
 * A message the consumer is sending: the content that goes to the server, the text shown in the
 * conversation, and, when the message was masked, the notice shown after it.
 */
public class ConsumerInfo {

    private String content;
    private String displayContent;
    private final boolean masked;
    private final String maskedNotice;

    public ConsumerInfo(String content, String displayContent, boolean masked, String maskedNotice) {
        this.content = content;
        this.displayContent = displayContent;
        this.masked = masked;
        this.maskedNotice = maskedNotice;
    }

    /** The content sent to the server. */
    public String getText() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The text shown in the conversation. */
    public String getDisplayText() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public boolean isMasked() {
        return masked;
    }

    /** The notice shown after a masked message; null when the message is not masked. */
    public String getMaskedMessage() {
        return maskedNotice;
    }
}
