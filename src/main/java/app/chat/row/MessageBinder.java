/*
 * Static helpers that push a message row's data into a view holder. The holder is cast to
 * ChatRowView, so it must implement that interface or a ClassCastException is thrown.
 * bindRowMessage sets the avatar and sender, then hands the inner chat message to bindChatMessage.
 */
package app.chat.row;

import ams.dialogs.ChatMessage;
import ams.dialogs.MessageRow;

import chat.viewholder.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public abstract class MessageBinder {
   public static final void bindRowMessage(BaseViewHolder $this$bindRowMessage, MessageRow message) {
      Intrinsics.checkNotNullParameter($this$bindRowMessage, "<this>");
      Intrinsics.checkNotNullParameter(message, "message");
      ChatRowView rowView = (ChatRowView)$this$bindRowMessage;
      rowView.setAvatarUrl(message.getAvatarUrl());
      rowView.setSenderName(message.getSenderName());
      ChatMessage chatMessage = message.getMessagingChatMessage();
      Intrinsics.checkNotNullExpressionValue(chatMessage, "message.messagingChatMessage");
      bindChatMessage($this$bindRowMessage, chatMessage);
   }

   /**
    * When the text is null, bindMessageText is not called at all. The timestamp is still set, and
    * onMessageBound runs last, after all fields are applied.
    */
   public static final void bindChatMessage(BaseViewHolder $this$bindChatMessage, ChatMessage message) {
      Intrinsics.checkNotNullParameter($this$bindChatMessage, "<this>");
      Intrinsics.checkNotNullParameter(message, "message");
      String text = message.getText();
      if (text != null) {
         ((ChatRowView)$this$bindChatMessage).bindMessageText(text);
      }

      $this$bindChatMessage.setTimestamp(message.getTimestamp());
      $this$bindChatMessage.onMessageBound();
   }
}
