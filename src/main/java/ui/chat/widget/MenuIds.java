/*
 * Holds one public, non-final static int resource value.
 */
package ui.chat.widget;

public abstract class MenuIds {
    public static int a = 2131755015;
}
