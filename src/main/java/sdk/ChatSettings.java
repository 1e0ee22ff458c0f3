package sdk;

import model.WelcomeMessage;

/**
 * The host's settings for the conversation screen: the campaign the conversation comes from,
 * whether it is shown open or closed, and the time limit on offering a satisfaction survey.
 */
public class ChatSettings {

    /**
     * Which date the survey time limit counts from.
     */
    public enum DateType {
        startConversationDate,
        endConversationDate
    }

    private CampaignInfo campaignInfo;
    /**
     * Without content, so the welcome-message manager falls back to the default text.
     */
    private WelcomeMessage welcomeMessage = new WelcomeMessage(null);
    /**
     * Unset (null) unless the host screen sets it, so neither OPEN nor CLOSE checks match. No
     * time limit is set, so getDays and getDateType are then not consulted.
     */
    private ConnectionState connectionState;
    private boolean timeLimited;
    private int days;
    private DateType dateType;

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public void setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
    }

    public WelcomeMessage getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(WelcomeMessage welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public int getDays() {
        return days;
    }

    public DateType getDateType() {
        return dateType;
    }

    @Override
    public String toString() {
        return "ChatSettings{campaignInfo=" + campaignInfo + ", connectionState=" + connectionState + ", timeLimited=" + timeLimited + ", days=" + days + ", dateType=" + dateType + "}";
    }
}
