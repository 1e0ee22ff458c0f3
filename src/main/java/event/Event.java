/*
 * An event with a code, a payload, a priority, product data and a context. Both factories build an
 * EventValue that sets only the payload and the priority, and they reject a null payload.
 */
package event;

public abstract class Event {

  public abstract Integer getCode();

  public abstract ProductData getProductData();

  public abstract Object getPayload();

  public abstract EventPriority getPriority();

  public abstract EventContext getEventContext();

  public static Event ofDefault(Object payload) {
    return new EventValue(null, payload, EventPriority.DEFAULT, null, null);
  }

  public static Event ofHighest(Object payload) {
    return new EventValue(null, payload, EventPriority.HIGHEST, null, null);
  }
}
