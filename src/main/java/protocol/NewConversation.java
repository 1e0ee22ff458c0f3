/*
 * Turns the consumer, brand, skill and optional campaign data given at construction into a
 * conversation request frame. build() is the only method and it also has side effects: when
 * campaign info is present it sets the public sessionId and campaignId fields, so callers read
 * those only after build() has run, and each call overwrites them.
 */
package protocol;

import sdk.CampaignInfo;

import model.TtrType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to open a conversation ("cm.ConsumerRequestConversation"); answered by
 * "cm.RequestConversationResponse" (NewConversationResponse) or a "StringResponse" error.
 */
public class NewConversation {

    public static final String TYPE = "cm.ConsumerRequestConversation";

    private final String visitorId;
    private final TtrType ttrType;
    private final String brandId;
    private final String skillId;
    private final CampaignInfo campaignInfo;

    /**
     * Filled from the campaign info by build().
     */
    public String sessionId;
    public String campaignId;
    public String campaignName;

    public NewConversation(String visitorId, TtrType ttrType, String brandId, String skillId, CampaignInfo campaignInfo) {
        this.visitorId = visitorId;
        this.ttrType = ttrType;
        this.brandId = brandId;
        this.skillId = skillId;
        this.campaignInfo = campaignInfo;
    }

    public String build(long requestId) {
        try {
            JSONObject body = new JSONObject();
            body.put("brandId", brandId);
            body.put("visitorId", visitorId);
            body.put("ttrType", ttrType.name());
            body.put("skillId", skillId);
            // Without campaign info the body has no campaignInfo object and sessionId and
            // campaignId stay null.
            if (campaignInfo != null) {
                // Numeric ids are sent as strings: a campaign id of 42 becomes "42"; a null id
                // stays null, and org.json's put with a null value leaves the key out.
                campaignId = campaignInfo.getCampaignId() != null ? String.valueOf(campaignInfo.getCampaignId()) : null;
                sessionId = campaignInfo.getSessionId();
                JSONObject campaign = new JSONObject();
                campaign.put("campaignId", campaignId);
                campaign.put("engagementId", campaignInfo.getEngagementId() != null ? String.valueOf(campaignInfo.getEngagementId()) : null);
                campaign.put("contextId", campaignInfo.getContextId());
                campaign.put("sessionId", sessionId);
                campaign.put("visitorId", campaignInfo.getVisitorId());
                body.put("campaignInfo", campaign);
            }
            return Frames.request(requestId, TYPE, body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
