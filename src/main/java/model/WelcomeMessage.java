package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import welcome.WelcomeMessageOption;

/**
 * The welcome message a brand shows before the consumer writes: its text, how often it is shown
 * and its quick-reply actions (JSON objects as configured).
 */
public class WelcomeMessage {

    /**
     * When the welcome message is shown. Stored by ordinal.
     */
    public enum MessageFrequency {
        FIRST_TIME_CONVERSATION,
        EVERY_CONVERSATION;

        /**
         * The frequency stored under the given value; FIRST_TIME_CONVERSATION for an unknown one.
         */
        public static MessageFrequency fromValue(int value) {
            return value >= 0 && value < values().length ? values()[value] : FIRST_TIME_CONVERSATION;
        }
    }

    private final String content;
    private MessageFrequency messageFrequency = MessageFrequency.FIRST_TIME_CONVERSATION;
    private List<JSONObject> actions = new ArrayList<>();
    /**
     * The quick-reply options the host gives, of which the conversation screen offers at most
     * maxOptions.
     */
    private List<WelcomeMessageOption> options = new ArrayList<>();
    private int maxOptions;

    public WelcomeMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public MessageFrequency getMessageFrequency() {
        return messageFrequency;
    }

    public void setMessageFrequency(MessageFrequency messageFrequency) {
        this.messageFrequency = messageFrequency;
    }

    /**
     * The configured actions; without them, the host's options (at most maxOptions) as quick-reply
     * buttons.
     */
    public List<JSONObject> getActions() {
        if (actions.isEmpty() && !options.isEmpty()) {
            List<JSONObject> replies = new ArrayList<>();
            for (WelcomeMessageOption option : options.subList(0, Math.min(maxOptions, options.size()))) {
                replies.add(option.toQuickReply());
            }
            return replies;
        }
        return actions;
    }

    public void setActions(List<JSONObject> actions) {
        this.actions = actions;
    }

    public void setOptions(List<WelcomeMessageOption> options) {
        this.options = options;
    }

    public void setMaxOptions(int maxOptions) {
        this.maxOptions = maxOptions;
    }

    /**
     * JSON text of the message in the stored form: "content", "frequency" (ordinal) and, when
     * asked, "actions".
     */
    public String serialize(boolean withActions) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("frequency", messageFrequency.ordinal());
            if (withActions) {
                json.put("actions", new JSONArray(getActions()));
            }
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
