/*
 * Three text sizes; StyleParser falls back to SMALL for any unknown name.
 */
package app.style;

public enum TextSize { SMALL, MEDIUM, LARGE }
