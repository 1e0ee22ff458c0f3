package content;

import org.json.JSONArray;

/**
 * The metadata entries sent along with a message (JSON objects as the host app gives them).
 */
public class MetadataList {

    private final JSONArray items;

    public MetadataList(JSONArray items) {
        this.items = items;
    }

    public JSONArray getItems() {
        return items;
    }
}
