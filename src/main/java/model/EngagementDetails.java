package model;

/**
 * One engagement the monitoring service offers the consumer: its campaign, engagement, context
 * and connector ids and the campaign type.
 */
public class EngagementDetails {

    private final String campaignId;
    private final String engagementId;
    private final String contextId;
    private final String campaignType;
    private final String connectorId;

    public EngagementDetails(String campaignId, String engagementId, String contextId, String campaignType, String connectorId) {
        this.campaignId = campaignId;
        this.engagementId = engagementId;
        this.contextId = contextId;
        this.campaignType = campaignType;
        this.connectorId = connectorId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public String getContextId() {
        return contextId;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public String getConnectorId() {
        return connectorId;
    }
}
