/*
 * Container element whose children come from the "replies" array. It adds a per-row item count and
 * dispatches to the visitor's visitQuickReplies method.
 */
package layout.element;

import chat.callback.MessageCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class GridLayout extends LayoutContainer {

    private int itemsPerRow;

    public GridLayout(JSONObject content) throws JSONException {
        super(content, "replies");

        // Defaults to 5 when the key is absent or its value cannot be read as a number.
        itemsPerRow = content.optInt("itemsPerRow", 5);
    }

    @Override
    public void accept(MessageCallbacks visitor) {
        visitor.visitQuickReplies(this);
    }

    public int getItemsPerRow() {
        return itemsPerRow;
    }

    @Override
    public String toString() {
        return null;
    }
}
