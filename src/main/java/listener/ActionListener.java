package listener;

import datepicker.model.PickerInfo;

import org.json.JSONArray;

/**
 * Where the actions of structured content go: a link or a place to open, a text to send as the
 * consumer's message, a date picker to show. The metadata is the element's.
 */
public interface ActionListener {
    void onLinkAction(String url, JSONArray metadata);

    void onNavigateAction(String url, String target, JSONArray metadata);

    void onPublishTextAction(String text, String callbackKey);

    void onDatePickerAction(PickerInfo date);
}
