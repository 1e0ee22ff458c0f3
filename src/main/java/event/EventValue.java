package event;

/**
 * An immutable Event that stores only the code, payload and priority. The context and product data
 * passed to the constructor are dropped, and both of their getters return null. Equality and
 * hashing cover the three stored fields.
 */
final class EventValue extends Event {

  private final Integer code;
  private final Object payload;
  private final EventPriority priority;

  /**
   * A null payload or priority throws NullPointerException here, so equals and hashCode can
   * dereference both. A null code is allowed.
   */
  EventValue(Integer code, Object payload, EventPriority priority, EventContext eventContext, ProductData productData) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
  }

  @Override
  public Integer getCode() {
    return code;
  }

  @Override
  public ProductData getProductData() {
    return null;
  }

  @Override
  public Object getPayload() {
    return payload;
  }

  @Override
  public EventPriority getPriority() {
    return priority;
  }

  @Override
  public EventContext getEventContext() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Event, not just an EventValue, and compares it through its getters.
    if (o instanceof Event) {
      Event that = (Event) o;
      if (((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
           && (this.payload.equals(that.getPayload()))
           && (this.priority.equals(that.getPriority()))) {
        // The other event's context and product data are read but not compared
        that.getEventContext();
        that.getProductData();
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each stored field's hash is mixed in by multiplying by 1000003 and XOR-ing, with a null code
    // contributing 0. Two events with null codes and equal payload and priority therefore hash
    // alike.
    int h = 1;
    h *= 1000003;
    h ^= (this.code == null) ? 0 : this.code.hashCode();
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority.hashCode();
    // Event context and product data are always null and hash as 0
    h *= 1000003;
    h *= 1000003;
    return h;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority + ", "
        + "productData=" + null + ", "
        + "eventContext=" + null
        + "}";
  }

}
