package responses;

import model.Engagement;
import model.EngagementDetails;

import java.util.List;

/**
 * The engagements answered for the consumer, with the page, site and session they were answered for.
 */
public class EngagementResponse {

    private final Engagement engagement;

    public EngagementResponse(Engagement engagement) {
        this.engagement = engagement;
    }

    public List<EngagementDetails> getEngagementDetails() {
        return engagement.engagementDetails();
    }

    public String getPageId() {
        return engagement.pageId();
    }

    public String getSiteId() {
        return engagement.siteId();
    }

    public String getSessionId() {
        return engagement.sessionId();
    }
}
