package responses;

import model.Engagement;

/**
 * The monitoring service's answer to a send-SDE request.
 */
public class SdeResponse {

    private final Engagement engagement;

    public SdeResponse(Engagement engagement) {
        this.engagement = engagement;
    }

    public String getPageId() {
        return engagement.pageId();
    }
}
