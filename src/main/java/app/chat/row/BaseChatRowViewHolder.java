/*
 * Chat-row base holder that keeps the sender name given through ChatRowView and builds label text
 * from inherited timestamp state. buildDisplayName joins the self label and the timestamp text in
 * an order chosen by a feature flag.
 */
package app.chat.row;

import android.content.Context;
import android.view.View;

import config.ConfigReader;
import res.FeatureFlags;
import res.Strings;

import chat.viewholder.StatusViewHolder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class BaseChatRowViewHolder extends StatusViewHolder implements ChatRowView {
   /**
    * Starts as an empty string, but setSenderName may store null or a blank value;
    * getSenderNameOrEmpty turns both into an empty string.
    */
   private String senderName;

   public BaseChatRowViewHolder(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      super(view);
      this.senderName = "";
   }

   /**
    * With the flag on, label L and time T give "L T"; with it off they give "T L". An empty label
    * still leaves the joining space.
    */
   protected final String buildDisplayName() {
      return ConfigReader.isEnabled(FeatureFlags.SENDER_NAME_FIRST) ? this.getSelfLabel() + " " + this.getTimestampText() : this.getTimestampText() + " " + this.getSelfLabel();
   }

   protected final String getSenderNameOrEmpty() {
      String name = this.senderName;
      if (name != null) {
         // Whitespace-only names such as "  " count as missing and fall through to the
         // empty-string return.
         if (StringsKt.isBlank(name)) {
            name = null;
         }

         if (name != null) {
            return name;
         }
      }

      return "";
   }

   // Empty while the time is visible or no context is attached.
   protected final String getSelfLabel() {
      Context context = this.getViewContext();
      boolean timeVisible = this.isTimeVisible();
      String label = null;
      if (timeVisible) {
         context = null;
      }

      if (context != null) {
         label = context.getString(Strings.SELF_LABEL);
      }

      return label == null ? "" : label;
   }

   @Override
   public void setSenderName(String senderName) {
      this.senderName = senderName;
   }
}
