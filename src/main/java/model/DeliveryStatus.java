package model;

/**
 * Delivery status of a message; its name is sent to the server as text.
 */
public enum DeliveryStatus {
    ACCEPT,
    READ,
    VIEWED,
    ERROR,
    ABORTED
}
