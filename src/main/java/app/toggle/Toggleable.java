package app.toggle;

/**
 * Something that can be switched on and off.
 */
public interface Toggleable {
    void enable();

    void disable();
}
