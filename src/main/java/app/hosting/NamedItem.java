/*
 * Exposes a single name string for whatever implements it.
 */
package app.hosting;

public interface NamedItem {
    String getName();
}
