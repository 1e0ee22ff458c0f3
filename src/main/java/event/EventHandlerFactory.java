package event;

/**
 * Creates an EventHandler for one account id, event class, configuration and encryption setting.
 */
public interface EventHandlerFactory {

  EventHandler create(
      String accountId,
      Class eventClass,
      EventConfig eventConfig,
      EventEncryption eventEncryption
  );

}
