/*
 * Notified when the multi-select action mode begins and when it ends.
 */
package ui.selection;

public interface SelectionStateListener {
    void onSelectionStarted();
    void onSelectionEnded();
}
