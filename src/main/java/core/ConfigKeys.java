package core;

import com.altarex.R;

/**
 * Resource ids of configuration values read through config.ConfigReader.
 */
public final class ConfigKeys {

    /** Minutes after a conversation ends during which the satisfaction survey may still show; 0 turns the limit off. */
    public static final int csatExpirationKey = R.integer.messaging_csat_expiration_minutes;
    /** The numeric id this app is registered under. */
    public static final int NUMERIC_ID = R.integer.messaging_numeric_id;

    private ConfigKeys() {
    }
}
