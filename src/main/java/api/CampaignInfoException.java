package api;

/**
 * A campaign info that cannot be made: its campaign or engagement id is missing.
 */
public class CampaignInfoException extends Exception {

    public CampaignInfoException(String message) {
        super(message);
    }
}
