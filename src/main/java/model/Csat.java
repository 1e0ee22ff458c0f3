package model;

/**
 * Satisfaction-survey state of a conversation or dialog.
 */
public class Csat {

    /**
     * Whether the survey was shown. Stored in the csat_status columns by value.
     */
    public enum Status {
        NOT_SHOWN(0),
        SHOWN(1),
        NO_NEED_TO_SHOW(2);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The status stored under the given value; NOT_SHOWN for an unknown value.
         */
        public static Status fromValue(int value) {
            for (Status status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return NOT_SHOWN;
        }
    }

    private final Status status;

    public Csat(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
