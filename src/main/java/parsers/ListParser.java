package parsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array of objects (e.g. a welcome message's quick replies) into a list.
 */
public final class ListParser {

    private ListParser() {
    }

    /**
     * The array's object elements in order; other elements are skipped.
     */
    public static List<JSONObject> parse(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
