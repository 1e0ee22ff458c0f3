package web;

/**
 * What the host app tells the co-browse screen through its actions broadcasts (see
 * ReceiverRegistrar).
 */
public interface CobrowseListener {

    void onBecomeVisible();

    void onCobrowseResumed();

    void onBecomeHidden();

    /**
     * The call of this dialog was ended from outside the page.
     */
    void onCallEnded(String dialogId);
}
