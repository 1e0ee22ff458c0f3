/*
 * Accepts one untyped value; implementers decide what applying it means.
 */
package app.hosting;

public interface ObjectConsumer {
    void apply(Object value);
}
