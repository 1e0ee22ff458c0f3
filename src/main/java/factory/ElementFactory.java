/*
 * Maps a structured-content JSON object to an Element subclass by its "type", which is how nested
 * content gets built. Unknown types are logged and yield null.
 */
package factory;

import app.ui.elements.ImageElement;
import app.ui.elements.LocationElement;
import app.ui.elements.TextElement;
import app.ui.elements.TitledTextElement;

import element.Element;

import layout.element.GridLayout;
import layout.element.GroupLayout;
import layout.element.PaddedLayoutElement;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the element that a structured-content object's "type" names, with its children; null for
 * a type it doesn't know. A required field that is missing throws JSONException.
 */
public final class ElementFactory {

    private ElementFactory() {
    }

    public static Element create(JSONObject json) throws JSONException {
        // getString throws JSONException when "type" is missing, unlike Element's constructor,
        // which uses optString.
        String type = json.getString("type");
        switch (type) {
            case "text":
                return new TextElement(json);
            case "button":
                return new TitledTextElement(json);
            case "image":
                return new ImageElement(json);
            case "map":
                return new LocationElement(json);
            // Both layouts go to GroupLayout; the element keeps the exact type string through
            // Element's type field.
            case "vertical":
            case "horizontal":
                return new GroupLayout(json);
            case "carousel":
                return new PaddedLayoutElement(json);
            case "quickReplies":
                return new GridLayout(json);
            // Returns null rather than throwing, so callers must skip null children.
            default:
                Logger.warn("ElementFactory", "Unknown element type skipped: " + type);
                return null;
        }
    }
}
