/*
 * Looks up a row by forwarding each id to the conversation manager of the messaging controller
 * given at construction.
 */
package app.messaging.lookup;

import ams.dialogs.MessageRow;

import static common.Checks.checkNotNull;

import messaging.core.MessagingController;

public final class MessagingRowLookup implements MessageRowLookup {
  private final MessagingController messaging;

  public MessagingRowLookup(MessagingController messaging) {
    // The controller is checked at construction rather than on the first lookup.
    checkNotNull(messaging, "messaging");

    this.messaging = messaging;
  }

  @Override
  public MessageRow getMessageRow(long rowId) {
    return messaging.conversationManager.getMessageRow(rowId);
  }
}
