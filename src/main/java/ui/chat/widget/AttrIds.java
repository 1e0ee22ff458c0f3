/*
 * Mutable public statics holding raw resource values. Each array field is its own array, so
 * changing the contents of one leaves the others unchanged.
 */
package ui.chat.widget;

public abstract class AttrIds {
    public static int b;
    public static int e;
    public static int g;
    public static int[] a = new int[] {2130969172};
    public static int h = 1;
    public static int[] c = new int[] {2130969172};
    public static int[] d = new int[] {2130969172};
    public static int[] f = new int[] {2130968639, 2130968640};
}
