/*
 * Turns each entry of a JSON actions array into a typed Action, chosen by the entry's "type"
 * string. Entries that cannot be read are logged as warnings and skipped. The result keeps the
 * order of the input array.
 */
package action;

import actions.Action;
import actions.DatePickerAction;
import actions.LinkAction;
import actions.NavigateAction;
import actions.PublishTextAction;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a click's "actions" array into actions by their "type"; entries of another type, and
 * entries that are not objects, are left out.
 */
public final class ActionParser {

    private ActionParser() {
    }

    public static List<Action> parse(JSONArray actions, JSONArray metadata) {
        List<Action> result = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            // optJSONObject yields null for an entry that is not an object, so type stays null and
            // the entry falls through to the warning; a missing "type" reads as "" and does the
            // same.
            JSONObject obj = actions.optJSONObject(i);
            String type = obj == null ? null : obj.optString("type");
            if ("link".equals(type)) {
                result.add(new LinkAction(obj));
            } else if ("navigate".equals(type)) {
                result.add(new NavigateAction(obj));
            } else if ("publishText".equals(type)) {
                result.add(new PublishTextAction(obj));
            } else if ("datePicker".equals(type)) {
                result.add(new DatePickerAction(obj));
            } else {
                Logger.warn("ActionParser", "Unknown action skipped: " + actions.opt(i));
            }
        }
        // An empty array, or one with no known types, gives an empty list rather than null.
        return result;
    }
}
