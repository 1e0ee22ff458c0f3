package event;

/**
 * How urgently an event is sent.
 */
public enum EventPriority {
  DEFAULT,
  HIGHEST
}
