package ams.dialogs;

/**
 * Who is behind an agent profile.
 */
public enum SenderType {
    AGENT,
    BOT,
    CONTROLLER
}
