package sdk;

import api.CampaignInfoException;

/**
 * The campaign a conversation is started from: campaign and engagement ids and the monitoring
 * session of the engagement, and the engagement context id that refreshEngagement updates. The
 * visitor id stays unset: the host gives none.
 */
public class CampaignInfo {

    private final Long campaignId;
    private final Long engagementId;
    private final String sessionId;
    private String visitorId;
    private String contextId;

    public CampaignInfo(Long campaignId, Long engagementId, String campaignType, String siteId, String sessionId) throws CampaignInfoException {
        if (campaignId == null || engagementId == null) {
            throw new CampaignInfoException("Campaign id and engagement id are required");
        }
        this.campaignId = campaignId;
        this.engagementId = engagementId;
        this.sessionId = sessionId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public Long getEngagementId() {
        return engagementId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toString() {
        return "CampaignInfo{campaignId=" + campaignId + ", engagementId=" + engagementId + ", contextId=" + contextId + "}";
    }
}
