package campaigns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pusher.NotificationStore;
import pusher.ProactiveMessage;

import welcome.CampaignMessage;

/**
 * Outbound campaigns known to the app: the active one, the campaign of each brand and the
 * campaign messages with the dialog each belongs to, keyed by campaign message id and brand. A
 * campaign message is a proactive message the push service gave (pusher.NotificationStore).
 */
public final class CampaignStore {

    public static final CampaignStore instance = new CampaignStore();

    private volatile String activeCampaignId;
    private final Map<String, String> campaignIds = new ConcurrentHashMap<>();
    private final Map<String, String> dialogIds = new ConcurrentHashMap<>();

    private CampaignStore() {
    }

    private static String key(String campaignMessageId, String brandId) {
        return campaignMessageId + "|" + brandId;
    }

    public boolean hasActiveCampaign() {
        return activeCampaignId != null;
    }

    public String getActiveCampaignId() {
        return activeCampaignId;
    }

    public String getCampaignId(String brandId) {
        return campaignIds.get(brandId);
    }

    public CampaignMessage getCampaignMessage(String campaignMessageId, String brandId) {
        ProactiveMessage message = campaignMessageId == null ? null : NotificationStore.INSTANCE.getProactiveMessage(campaignMessageId, brandId);
        return message == null ? null : new CampaignMessage(null, message.getText(), message.getExpiresAt());
    }

    /**
     * The campaign message's fallback text, or null when there is no such message.
     */
    public String getMessageText(String campaignMessageId, String brandId) {
        CampaignMessage message = getCampaignMessage(campaignMessageId, brandId);
        return message != null ? message.getFallbackText() : null;
    }

    public String getDialogId(String campaignMessageId, String brandId) {
        return campaignMessageId == null ? null : dialogIds.get(key(campaignMessageId, brandId));
    }
}
