package event;

/**
 * The product an event belongs to; an event may carry none.
 */
public interface ProductData {
}
