/*
 * Reads the fields shared by every structured-content element from its JSON object once, at
 * construction; each subclass passes its object here and then implements accept to hand itself to
 * MessageCallbacks. Only the corner flags and the parent change after construction, through
 * setCorners and setParent.
 */
package element;

import action.ActionParser;

import capability.ActionProvider;
import capability.MetadataProvider;

import chat.callback.MessageCallbacks;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every structured-content element: its type, tooltip, click actions and metadata
 * ("click": {"actions": [...], "metadata": [...]}), the selected, disabled and hidden flags, the
 * corners the builder rounds, and the parent layout.
 */
public abstract class Element implements ActionProvider, MetadataProvider {

    protected final String type;
    public boolean topLeft;
    public boolean topRight;
    public boolean bottomRight;
    public boolean bottomLeft;

    private final String ariaLabel;
    private final List actions;
    private final JSONArray metadata;
    private final Boolean selected;
    private final boolean disabled;
    private final boolean accessibilityHidden;
    private Element parent;

    protected Element(JSONObject obj) throws JSONException {
        // optString yields "" rather than null when "type" or "tooltip" is missing.
        type = obj.optString("type");
        ariaLabel = obj.optString("tooltip");
        JSONObject click = obj.optJSONObject("click");
        // Metadata is null when there is no "click" object or it has no "metadata" array. The same
        // array is handed to ActionParser with the actions.
        metadata = click == null ? null : click.optJSONArray("metadata");
        JSONArray actionArray = click == null ? null : click.optJSONArray("actions");
        // Without an "actions" array the element gets an empty list rather than null.
        actions = actionArray == null ? Collections.emptyList() : ActionParser.parse(actionArray, metadata);
        // Three states: null when "selected" is absent, otherwise the flag. optBoolean gives false
        // for a value that isn't a boolean.
        selected = obj.has("selected") ? obj.optBoolean("selected") : null;
        // An absent "disabled" or "hidden" key reads as false.
        disabled = obj.optBoolean("disabled");
        accessibilityHidden = obj.optBoolean("hidden");
    }

    public abstract void accept(MessageCallbacks callbacks);

    public void setCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    public Element getParent() {
        return parent;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    public String getElementType() {
        return type;
    }

    public String getAriaLabel() {
        return ariaLabel;
    }

    @Override
    public List getActions() {
        return actions;
    }

    @Override
    public JSONArray getMetadata() {
        return metadata;
    }

    public Boolean getSelected() {
        return selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isAccessibilityHidden() {
        return accessibilityHidden;
    }
}
