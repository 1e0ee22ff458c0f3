/*
 * Callback that receives a clicked link's URL string and returns a boolean result.
 */
package app.text.links;

public interface LinkClickListener {
    boolean onLinkClick(String str);
}
