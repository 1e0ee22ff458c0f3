/*
 * Declares an empty abstract base class that has no members or behavior of its own.
 */
package ams.dialogs;

public abstract class ConversationBase {
}
