package scope;

/**
 * Marks a provider whose result is created once and then reused.
 */
public interface Scoped {
}
