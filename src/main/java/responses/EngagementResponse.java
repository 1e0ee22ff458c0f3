package responses;

import model.EngagementDetails;

import java.util.List;

/**
 * The engagements answered for the consumer.
 */
public class EngagementResponse {

    private final List<EngagementDetails> engagementDetails;

    public EngagementResponse(List<EngagementDetails> engagementDetails) {
        this.engagementDetails = engagementDetails;
    }

    public List<EngagementDetails> getEngagementDetails() {
        return engagementDetails;
    }
}
