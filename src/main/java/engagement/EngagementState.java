package engagement;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The identities and entry points of the last engagement request, reused when the engagement is
 * refreshed.
 */
public class EngagementState {

    private final ArrayList<String> ids;
    private final JSONArray entryPoints;

    public EngagementState(ArrayList<String> ids, JSONArray entryPoints) {
        this.ids = ids;
        this.entryPoints = entryPoints;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public JSONArray getEntryPoints() {
        return entryPoints;
    }
}
