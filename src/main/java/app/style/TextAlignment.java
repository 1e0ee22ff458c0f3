/*
 * Horizontal placement of text; StyleParser maps any unknown name to UNSPECIFIED.
 */
package app.style;

public enum TextAlignment {
    UNSPECIFIED,
    LEADING,
    CENTER,
    TRAILING
}
