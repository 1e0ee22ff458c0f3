package model;

/**
 * Base of a dialog entry in a conversation: the channel the dialog runs on.
 */
public class ChannelType {

    /**
     * Channel of a dialog. Stored in the dialogs table by name.
     */
    public enum ChannelKind {
        MESSAGING,
        COBROWSE;

        /**
         * The kind of the given name; MESSAGING for null or an unknown name.
         */
        public static ChannelKind parse(String name) {
            for (ChannelKind kind : values()) {
                if (kind.name().equals(name)) {
                    return kind;
                }
            }
            return MESSAGING;
        }
    }

    public ChannelKind channelType = ChannelKind.MESSAGING;

    public ChannelKind getChannelKind() {
        return channelType;
    }
}
