/*
 * Base for elements that own a list of child elements built from a JSON array. The constructor
 * reads the array under the given key, or under "elements" when the key is null or empty. It
 * creates each child through the element factory, links the child back to this container as its
 * parent and keeps it, so children are in place before subclass constructors run.
 */
package layout.element;

import element.Element;

import factory.ElementFactory;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LayoutContainer extends Element {

    protected List children;
    private String childrenKey = "elements";




    public LayoutContainer(JSONObject object, String key) throws JSONException {
        super(object);
        if (!TextUtils.isEmpty(key)) {
            childrenKey = key;
        }

        children = new ArrayList<>();
        // getJSONArray throws when the key is missing and getJSONObject throws on a non-object
        // entry, so either one aborts construction.
        JSONArray array = object.getJSONArray(childrenKey);
        Element element;
        for (int i = 0; i < array.length(); i++) {
            JSONObject child = array.getJSONObject(i);
            element = ElementFactory.create(child);

            // Entries for which the factory returns null are dropped, so child indexes can differ
            // from array indexes.
            if (element != null) {
                element.setParent(this);
            }

            if (element != null) {
                children.add(element);
            }
        }



    }

    public LayoutContainer(JSONObject object) throws JSONException {
        this(object, null);
    }


    public List getChildren() {
        return children;
    }
}
