package welcome;

/**
 * The message of an outbound campaign: its content (JSON event text), the text shown when the
 * content has none, and when it expires (0 = never).
 */
public class CampaignMessage {

    private final String content;
    private final String fallbackText;
    private final long expiresAt;

    public CampaignMessage(String content, String fallbackText, long expiresAt) {
        this.content = content;
        this.fallbackText = fallbackText;
        this.expiresAt = expiresAt;
    }

    public String getContent() {
        return content;
    }

    public String getFallbackText() {
        return fallbackText;
    }

    public boolean isExpired() {
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }
}
