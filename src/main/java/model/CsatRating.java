package model;

/**
 * How a satisfaction survey was answered; sent to the server by name.
 */
public enum CsatRating {
    FILLED,
    PARTIALLY_FILLED,
    SKIPPED
}
