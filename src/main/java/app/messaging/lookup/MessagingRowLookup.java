package app.messaging.lookup;

import ams.dialogs.MessageRow;

import static runtime.Checks.requireNonNullParam;

import messaging.core.MessagingController;

/**
 * Reads rows from the controller's state store on each call; nothing is cached here.
 */
public final class MessagingRowLookup implements MessageRowLookup {
  private final MessagingController messaging;

  public MessagingRowLookup(MessagingController messaging) {
    requireNonNullParam(messaging, "messaging");

    this.messaging = messaging;
  }

  @Override
  public MessageRow getMessageRow(long rowId) {
    return messaging.stateStore.getMessageRow(rowId);
  }
}
