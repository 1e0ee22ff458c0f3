/*
 * Container element built from the default "elements" array. It adds a padding value and
 * dispatches to the visitor's visitCarousel method, and its toString lists the class name followed
 * by each child's string form.
 */
package layout.element;

import element.Element;

import chat.callback.MessageCallbacks;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PaddedLayoutElement extends LayoutContainer {

    private int padding;

    public PaddedLayoutElement(JSONObject content) throws JSONException {
        super(content);
        // optInt yields 0 both when the key is absent and when its value cannot be read as a
        // number.
        padding = content.optInt("padding", 0);
    }

    @Override
    public void accept(MessageCallbacks visitor) {
        visitor.visitCarousel(this);
    }

    public int getPadding() {
        return padding;
    }

    @Override
    public String toString(){
        StringBuilder builder;
        builder = new StringBuilder();
        builder.append("" + getClass().getSimpleName() + "{\n");
        builder.append("Elements[\n");
        // The Element cast holds because the base constructor adds only Element instances to
        // children.
        if (children != null) {
            Iterator<Element> it = (Iterator<Element>) children.iterator();
            while (it.hasNext()) {
                Element child = it.next();
                builder.append(child.toString());


            }
        }
        builder.append("]\n");
        builder.append("}\n");
        return builder.toString();

    }
}
