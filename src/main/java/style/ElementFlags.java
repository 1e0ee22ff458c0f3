package style;

import element.Element;

/**
 * The flags an element's JSON may carry: "selected" (unset: null), "disabled" and "hidden" (from
 * screen readers).
 */
public final class ElementFlags {

    private ElementFlags() {
    }

    public static boolean isAccessibilityHidden(Element element) {
        return element.isAccessibilityHidden();
    }

    public static boolean isDisabled(Element element) {
        return element.isDisabled();
    }

    public static Boolean getSelected(Element element) {
        return element.getSelected();
    }
}
