/*
 * Parses a group of child elements from JSON, reading border, separator, text style, column
 * percentages and click actions after the container base has built the children. Because the base
 * constructor runs first, the child list already exists when the percentages are padded out to the
 * number of children. Any exception while reading these fields is logged and leaves the group with
 * no actions, accessibility grouping off and null metadata. Fields set before the failure keep
 * their parsed values. The visitor receives the group through visitLayout.
 */
package layout.element;

import action.ActionParser;

import capability.ActionProvider;
import capability.MetadataProvider;

import logging.Logger;

import element.Element;

import app.layout.LayoutSeparator;
import app.layout.SeparatorJsonParser;

import app.style.TextStyle;
import app.style.StyleParser;

import chat.callback.MessageCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the parsed click actions and the raw top-level actions array to callers through the two
 * provider interfaces.
 */
public class GroupLayout extends LayoutContainer implements ActionProvider, MetadataProvider {



    private String      border         = "";
    private boolean     borderLine     = true;
    /**
     * Holds one Integer width per child, in child order, filled by parsePercentages; it stays
     * empty when the JSON has no percentages key.
     */
    private List        percentages    = new ArrayList<>();
    private LayoutSeparator separator  = null;
    private boolean     vertical;
    private TextStyle   style          = StyleParser.defaultStyle;

    private final boolean accessibleGroup;
    private final JSONArray metadataArray;
    private final List actions;

    public GroupLayout(JSONObject content) throws JSONException {
        super(content);

        // True only when the type read by the base constructor equals "vertical"; any other value
        // gives false.
        vertical = type.equals("vertical");

        // Locals collect the results so each final field is assigned exactly once, after either
        // the try or the catch has run.
        JSONArray metadata = null;
        List actionList;
        boolean accessibility;
        try {
            border = content.optString("border", "");
            borderLine = content.optBoolean("borderLine", true);
            accessibility = content.optBoolean("groupAsSingleAccessibleElement");
            JSONArray actionsArray = content.optJSONArray("actions");
            JSONObject clickAction = content.optJSONObject("click");
            // Actions are parsed only from click.actions, so with no click object, or no actions
            // array inside it, the list is empty.
            if (clickAction == null) {
                actionList = Collections.emptyList();
            } else {
                JSONArray actions = clickAction.optJSONArray("actions");
                if (actions == null) {
                    actionList = Collections.emptyList();
                } else {
                    actionList = ActionParser.parse(actions, actionsArray);
                }
            }

            if (content.has("separator")) {
                separator = SeparatorJsonParser.parseSeparator(content.getJSONObject("separator"));
            }

            if (content.has("percentages")) {
                parsePercentages(content);
            }

            JSONObject style = content.optJSONObject("style");
            if (style != null) {
                this.style = StyleParser.parseTextStyle(style);
            }

            // the metadata is kept only when the whole element parsed
            metadata = actionsArray;
        } catch (Exception e) {
            Logger.instance.error("LayoutElement", "Failed to parse layout element " + e);
            accessibility = false;
            actionList = Collections.emptyList();
        }
        this.metadataArray = metadata;
        this.accessibleGroup = accessibility;
        this.actions = actionList;
    }

    /**
     * Each entry is cast to Integer, so a non-integer entry throws and sends the constructor into
     * its catch. With four children and [30, 20], 50 remains for the two unlisted children, each
     * gets 25, and the result is [30, 20, 25, 25]. With two children and [30, 20], the 50 goes to
     * the last entry, giving [30, 70]. When the entries already reach 100 or more, the list is
     * kept as given.
     */
    private void parsePercentages(JSONObject content) throws JSONException {
        int  remainingPercentage = 100;
        JSONArray percentagesJSONArray = content.getJSONArray("percentages");
        if (percentagesJSONArray.length() > 0) {
            for (int i = 0; i < percentagesJSONArray.length(); i++) {
                int actualPercentage = (Integer) percentagesJSONArray.get(i);
                percentages.add(actualPercentage);
                remainingPercentage -= actualPercentage;
            }

            // if the percentages sum up to less than 100 and their number
            // differs from the number of children,
            // the remaining percentage is split equally among the children
            // without a percentage
            if (remainingPercentage > 0 && children.size() != percentages.size()) {
                // Integer division drops any remainder, so with [50] and four children the other
                // three get 16 each and the total is 98.
                int remainingPercentagePerChild = remainingPercentage / (children.size() - percentages.size());
                int childrenWithoutPercentage = (children.size() - percentages.size());
                for (int j = 0; j < childrenWithoutPercentage; j++) {
                    percentages.add(remainingPercentagePerChild);
                }
            }
            // otherwise, if percentages sum up to less than 100,
            // add the remaining percentage to the last element
            else if (remainingPercentage > 0) {
                // The amount added reduces to remainingPercentage, so the last entry grows by
                // exactly what was left.
                int lastElementPercentage = (Integer)percentages.get(percentages.size() - 1);
                // overwrite previous value
                percentages.set(percentages.size() - 1, (lastElementPercentage + (100 - (100 - remainingPercentage))));
            }
        }
    }

    @Override
    public List getActions() {
        return actions;
    }

    @Override
    public void accept(MessageCallbacks visitor) {
        visitor.visitLayout(this);
    }

    @Override
    public JSONArray getMetadata() {
        return metadataArray;
    }

    public List getPercentages() {
        return percentages;
    }

    public LayoutSeparator getSeparator() {
        return separator;
    }

    public TextStyle getStyle(){
        return style;
    }

    public String getBorder(){
        return border;
    }

    public boolean isBorderLine() {
        return borderLine;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isAccessibleGroup() {
        return accessibleGroup;
    }

    @Override
    public String toString(){
        StringBuilder builder;
        builder = new StringBuilder();
        // Writes the class name, then each child's own toString output with no separator between
        // children.
        builder.append("" + getClass().getSimpleName() + "{\n");
        builder.append("Elements[\n");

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
