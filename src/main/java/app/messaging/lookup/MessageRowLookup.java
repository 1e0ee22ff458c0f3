/*
 * Abstraction for fetching a message row by its numeric row id.
 */
package app.messaging.lookup;

import ams.dialogs.MessageRow;

public interface MessageRowLookup {
  MessageRow getMessageRow(long rowId);
}
