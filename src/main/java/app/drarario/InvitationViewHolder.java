/*
 * Binds a form invitation message in an agent bubble. The message text is JSON holding formId,
 * invitationId and title, and the invitation's status picks the label, the icons and whether the
 * action button shows. Status comes from the invitation store, from a MessageState in the bind
 * bundle, or from applyState, with MessageState values translated to invitation statuses before
 * display. Tapping the button requests an upload token when the connection is up and the
 * invitation usable, and marks the form aborted when the invitation is missing or its dialog
 * closed.
 */
package app.drarario;

import app.ui.style.ViewStyles;


import res.Colors;
import res.Dimens;
import res.Drawables;
import res.Ids;
import res.Strings;

import logging.Logger;

import animation.AnimatedIcons;

import ams.dialogs.ChatMessage;
import ams.dialogs.ChatMessage.MessageState;
import ams.dialogs.Invitation;

import model.DeliveryStatus;

import messaging.core.AppContainer;
import messaging.core.MessagingController;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationViewHolder extends BaseAgentViewHolder {
   private static final String TAG = "d";
   private Button actionButton;
   private String formId;
   private String invitationId;
   private ImageView iconView;
   /**
    * Last recorded message state; onMessageBound reads it to decide whether the fill hint is
    * spoken.
    */
   private MessageState state;
   private RelativeLayout stateContainer;
   private ImageView stateIcon;
   private HashMap stateStyles;
   private ImageView statusIcon;
   private String title;
   private TextView titleView;

   public InvitationViewHolder(View view, final String connectionId) {
      super(view);
      this.iconView = (ImageView)view.findViewById(Ids.form_icon);
      this.stateIcon = (ImageView)view.findViewById(Ids.form_state_icon);
      this.stateContainer = (RelativeLayout)view.findViewById(Ids.form_state_container);
      this.statusIcon = (ImageView)view.findViewById(Ids.form_progress_icon);
      this.titleView = (TextView)view.findViewById(Ids.form_title);
      this.actionButton = (Button)view.findViewById(Ids.form_action_button);
      this.actionButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            InvitationViewHolder.this.onActionClicked(connectionId, clicked);
         }
      });
      // Label text and icon per form status.
      this.stateStyles = new HashMap();
      // READY's -1 is never used as a drawable, because the ready state reads only the label and
      // draws its own icon.
      this.stateStyles.put(Invitation.Status.READY.name(), new Pair(this.actionButton.getResources().getString(Strings.form_status_ready), -1));
      this.stateStyles.put(Invitation.Status.ABORTED.name(), new Pair(this.actionButton.getResources().getString(Strings.form_status_failed), Drawables.form_failed));
      this.stateStyles.put(Invitation.Status.ERROR.name(), new Pair(this.actionButton.getResources().getString(Strings.form_status_failed), Drawables.form_failed));
      this.stateStyles.put(Invitation.Status.VIEWED.name(), new Pair(this.actionButton.getResources().getString(Strings.form_status_viewed), Drawables.form_closed));
      this.stateStyles.put(Invitation.Status.EXPIRED.name(), new Pair(this.actionButton.getResources().getString(Strings.form_status_expired), Drawables.form_closed));
      this.stateStyles.put(Invitation.Status.SUBMITTED.name(), new Pair(this.actionButton.getResources().getString(Strings.form_status_submitted), Drawables.form_submitted));
      // Runs before any form data is parsed, so the title is still unset here.
      this.refreshState();
   }

   private void abortForm(Invitation invitation) {
      // The aborted state is shown at once, and the ABORTED delivery status is stored through the
      // conversation manager.
      this.showState(Invitation.Status.ABORTED);
      AppContainer.getInstance().getMessagingController().conversationManager.updateFormMessageStatus(invitation, DeliveryStatus.ABORTED);
   }

   /**
    * index must be a valid MessageState ordinal. VIEWED, SUBMITTED, EXPIRED and ERROR keep their
    * meaning, PENDING becomes READY, and every other state, READ and RECEIVED included, falls to
    * ABORTED; so the index of PENDING shows the ready state with its button.
    */
   private void applyStateIndex(int index) {
      MessageState messageState = MessageState.values()[index];
      Invitation.Status status;
      switch(messageState) {
      case VIEWED:
         status = Invitation.Status.VIEWED;
         break;
      case SUBMITTED:
         status = Invitation.Status.SUBMITTED;
         break;
      case EXPIRED:
         status = Invitation.Status.EXPIRED;
         break;
      case ERROR:
         status = Invitation.Status.ERROR;
         break;
      case PENDING:
         status = Invitation.Status.READY;
         break;
      default:
         status = Invitation.Status.ABORTED;
      }

      StringBuilder message = new StringBuilder();
      message.append("convertState state: ");
      message.append(index);
      message.append(" formState: ");
      message.append(status.name());
      Logger.instance.debug(TAG, message.toString());
      this.showState(status);
   }

   private void acceptInvitation(Context context, String connectionId) {
      MessagingController controller = AppContainer.getInstance().getMessagingController();
      // Both a live connection and a synced connection record are required; otherwise only a toast
      // appears and the button stays.
      if(controller.connectionManager.isConnected(connectionId) && controller.connectionManager.findRecord(connectionId).isSynced()) {
         // The button turns into the progress icon before the invitation is checked; the rejected
         // paths below then hide the state area through the aborted state.
         this.setActionVisible(false);
         Invitation invitation = controller.conversationManager.invitationStore.getInvitation(this.invitationId);
         if(invitation == null) {
            Logger.instance.warn(TAG, "form not found");
            Toast.makeText(context, Strings.form_unavailable, Toast.LENGTH_LONG).show();
            this.abortForm(invitation);
         } else if(controller.isDialogClosed(invitation.getDialogId())) {
            Toast.makeText(context, Strings.form_unavailable, Toast.LENGTH_LONG).show();
            this.abortForm(invitation);
         } else {
            // Only an existing invitation whose dialog is still open reaches the token request,
            // and the progress icon stays shown meanwhile.
            controller.requestUploadToken(this.formId, connectionId, this.invitationId);
         }
      } else {
         Toast.makeText(context, Strings.not_connected, Toast.LENGTH_LONG).show();
      }

   }

   private void onActionClicked(String connectionId, View view) {
      this.acceptInvitation(view.getContext(), connectionId);
   }

   private void parseFormData(String formData) throws JSONException {
      JSONObject json = new JSONObject(formData);
      // A missing formId gives an empty string, while a missing invitationId or title throws;
      // fields are set in this order, so a failure can leave earlier ones assigned until
      // bindMessageText clears them.
      this.formId = json.optString("formId");
      this.invitationId = json.getString("invitationId");
      this.title = json.getString("title");
      this.refreshState();
   }

   /**
    * Shows the stored status only when the store knows the invitation; the title and its cleared
    * click listener are applied either way.
    */
   private void refreshState() {
      Invitation invitation = AppContainer.getInstance().getMessagingController().conversationManager.invitationStore.getInvitation(this.invitationId);
      if(invitation != null) {
         this.showState(invitation.getStatus());
      }

      this.titleView.setText(this.title);
      this.suppressAccessibilityFocus(this.titleView);
      this.titleView.setOnClickListener(null);
   }

   private void suppressAccessibilityFocus(View view) {
      // The delegate reports the view as not focused each time its node info is built.
      view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
         @Override
         public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setAccessibilityFocused(false);
         }
      });
   }

   private void showReadyState() {
      // The ready label goes into the message view, the tinted ready icon shows, the status icon
      // is hidden and the action button replaces the progress icon.
      this.messageView.setText((String)((Pair)this.stateStyles.get(Invitation.Status.READY.name())).first);
      this.suppressAccessibilityFocus(this.messageView);
      this.stateIcon.setImageDrawable(this.iconView.getResources().getDrawable(Drawables.form_state_ready));
      this.stateIcon.setColorFilter(ContextCompat.getColor(this.itemView.getContext(), Colors.form_state_icon));
      this.iconView.setVisibility(View.GONE);
      this.setActionVisible(true);
   }

   private void showState(Invitation.Status status) {
      // A null status changes nothing; a status with no style entry hides the whole state area,
      // button and progress icon included.
      if(status != null) {
         String key = status.name();
         if(!this.stateStyles.containsKey(key)) {
            Logger.instance.warn(TAG, "No such state!");
            this.stateContainer.setVisibility(View.GONE);
         } else if(status.equals(Invitation.Status.READY)) {
            this.showReadyState();
         } else {
            this.showStyledState(key);
         }
      }
   }

   /**
    * Closed states show their label and status icon and hide the state area, so no button or
    * progress icon remains.
    */
   private void showStyledState(String key) {
      this.messageView.setText((String)((Pair)this.stateStyles.get(key)).first);
      this.stateIcon.setImageDrawable(ResourcesCompat.getDrawable(this.iconView.getResources(), Drawables.form_state_closed, this.iconView.getContext().getTheme()));
      this.stateIcon.setColorFilter(ContextCompat.getColor(this.itemView.getContext(), Colors.form_state_icon));
      ImageView icon = this.iconView;
      icon.setImageDrawable(ResourcesCompat.getDrawable(icon.getResources(), ((Integer)((Pair)this.stateStyles.get(key)).second).intValue(), this.iconView.getContext().getTheme()));
      this.iconView.setVisibility(View.VISIBLE);
      this.stateContainer.setVisibility(View.GONE);
   }

   // Shows either the action button or the progress icon in the state area.
   private void setActionVisible(boolean visible) {
      // The container is shown first because showState and showStyledState may have hidden it.
      this.stateContainer.setVisibility(View.VISIBLE);
      // INVISIBLE, not GONE, so the button and progress icon swap in place without shifting the
      // layout. The animation plays only while progress shows.
      Button button = this.actionButton;
      int visibility;
      if(visible) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.INVISIBLE;
      }

      button.setVisibility(visibility);
      ImageView progressIcon = this.statusIcon;
      if(visible) {
         visibility = View.INVISIBLE;
      } else {
         visibility = View.VISIBLE;
      }

      progressIcon.setVisibility(visibility);
      if(!visible) {
         AnimatedIcons.play(this.statusIcon, Drawables.form_progress);
      }

   }

   @Override
   public String getMessageText() {
      return this.title;
   }

   @Override
   public void onMessageBound() {
      // The label joins agent label, sender name, title and status text, each followed by ". ",
      // and ends with the display name.
      StringBuilder label = new StringBuilder();
      String agentLabel = this.itemView.getContext().getString(Strings.lp_accessibility_agent);
      this.getSelfLabel();
      label.append(agentLabel);
      label.append(". ");
      label.append(this.getSenderNameOrEmpty());
      label.append(". ");
      label.append(this.title);
      label.append(". ");
      label.append(this.messageView.getText());
      label.append(". ");
      MessageState currentState = this.state;
      // Only READ or RECEIVED adds the fill hint and button label, since applyState draws those
      // states with the action button.
      if(currentState == MessageState.READ || currentState == MessageState.RECEIVED) {
         String hint = this.itemView.getContext().getString(Strings.form_fill_hint);
         String buttonLabel = this.itemView.getContext().getString(Strings.accessibility_button);
         label.append(hint);
         label.append(". ");
         label.append(buttonLabel);
         label.append(". ");
      }

      this.setAccessibilityLabel(label.append(this.buildDisplayName()).toString());
   }

   @Override
   public void registerAccessibility() {
      ViewStyles.setGradientStroke(this.messageView, Colors.agent_bubble_border, Dimens.agent_bubble_border_width);
      ViewStyles.setSolidBackground(this.messageView, Colors.agent_bubble_background);
      ViewStyles.setSolidBackground(this.stateIcon, Colors.form_state_icon);
      ViewStyles.setTextColor(this.titleView, Colors.form_title_text);
      ViewStyles.setLinkTextColor(this.messageView, Colors.agent_bubble_link_text);
      ViewStyles.setTextColor(this.timeView, Colors.agent_bubble_timestamp);
      ViewStyles.setTextColor(this.actionButton, Colors.form_button_text);
      ViewStyles.setSolidBackground(this.actionButton, Colors.form_button_background);
   }

   @Override
   public void bindFromBundle(Bundle bundle, ChatMessage listener) {
      super.bindFromBundle(bundle, listener);
      // A READ state is ignored and leaves display and recorded state as they were; any other
      // state is drawn, recorded, then spoken through onMessageBound.
      if(bundle != null && bundle.getSerializable("EXTRA_MESSAGE_STATE") != null) {
         int stateIndex = (Integer)bundle.getSerializable("EXTRA_MESSAGE_STATE");
         if(stateIndex == MessageState.READ.ordinal()) {
            return;
         }

         this.applyStateIndex(stateIndex);
         this.state = MessageState.values()[stateIndex];
         this.onMessageBound();
      }
   }

   @Override
   public void bindMessageText(String formData) {
      try {
         this.parseFormData(formData);
      } catch (JSONException e) {
         Logger.instance.error(TAG, "cannot parse form data", e);
         this.formId = null;
         this.invitationId = null;
         this.title = null;
         this.refreshState();
      }
   }

   /**
    * Records the state without redrawing; it takes effect at the next onMessageBound.
    */
   public void setState(MessageState state) {
      this.state = state;
   }

   public void applyState(MessageState state) {
      // READ and RECEIVED are handled here because applyStateIndex would map them to ABORTED; both
      // show the ready state with its button.
      if(state != MessageState.READ && state != MessageState.RECEIVED) {
         this.applyStateIndex(state.ordinal());
         return;
      }

      this.showReadyState();
   }
}
