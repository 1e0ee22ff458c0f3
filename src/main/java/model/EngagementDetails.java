/*
 * Holds the six string fields of one engagement entry as Engagement.fromJson reads them; each is
 * null when the reply lacks that key.
 */
package model;

/**
 * One engagement the monitoring service offers the consumer: its campaign, engagement, context
 * and connector ids, the campaign type and the engagement's revision.
 */
public class EngagementDetails {

    private final String campaignId;
    private final String engagementId;
    private final String contextId;
    private final String campaignType;
    private final String connectorId;
    /**
     * The entry's engagementRevision, kept as text even when the server sends a number.
     */
    private final String revision;

    /**
     * Callers must keep this parameter order: all six are Strings, so a swap still compiles.
     */
    public EngagementDetails(String campaignId, String engagementId, String contextId, String campaignType, String connectorId, String revision) {
        this.campaignId = campaignId;
        this.engagementId = engagementId;
        this.contextId = contextId;
        this.campaignType = campaignType;
        this.connectorId = connectorId;
        this.revision = revision;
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

    public String getRevision() {
        return revision;
    }
}
