package a11y;

import actions.Action;
import actions.LinkAction;
import actions.NavigateAction;

import element.Element;

import java.util.List;

/**
 * The role an element is announced with: "link" when its first action opens a link or a place,
 * "button" for any other action, none without actions.
 */
public final class ContentDescriptions {

    private ContentDescriptions() {
    }

    public static String from(Element element) {
        List actions = element.getActions();
        if (actions == null || actions.isEmpty()) {
            return "";
        }
        Action first = (Action) actions.get(0);
        return first instanceof LinkAction || first instanceof NavigateAction ? "link" : "button";
    }
}
