package model;

/**
 * Kind of dialog inside a conversation. Stored in the dialogs table by name.
 */
public enum DialogType {
    MAIN,
    POST_SURVEY;

    /**
     * The type of the given name; null for null or an unknown name.
     */
    public static DialogType parse(String name) {
        if (name == null) {
            return null;
        }
        for (DialogType value : values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
