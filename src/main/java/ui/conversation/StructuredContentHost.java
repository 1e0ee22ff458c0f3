/*
 * Wires structured content into the conversation screen. The constructor inserts a hidden
 * quick-reply strip and a hidden child-screen container into the input bar's parent, then listens
 * for date-picker and appointment results. onRows rebuilds the strip from the last row each time
 * the rows are shown, or hands a slot list to the scheduler handler. showChild and closeChild swap
 * the container with the conversation and input bar. Both result handlers close the child before
 * sending any text through the controller. release ends the scheduler handler's log subscription.
 */
package ui.conversation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ams.dialogs.ChatMessage;
import ams.dialogs.MessageRow;

import app.datepicker.ui.CalendarFragment;
import app.ui.util.AppointmentSchedulerHandler;

import appointment.ui.AppointmentSchedulerFragment;

import crypto.EncryptionUtil;

import datepicker.model.DateRange;
import datepicker.model.PickerInfo;
import datepicker.util.BundleExtensions;

import encoding.EncodingVersion;

import listener.ActionCallback;
import listener.ActionListener;

import logging.Logger;

import messaging.core.MessagingController;

import model.AppointmentInfo;
import model.AppointmentItem;

import structured.view.NoOpViewListener;

import ui.chat.widget.ChatWidgetFacade;

/**
 * What structured content does on the conversation screen: its actions (a text is sent as the
 * consumer's message, a link opens, a date picker opens over the conversation and the range picked
 * is sent), the quick replies of the last message when an agent's message carrying them is last,
 * and a slot list as the last message opening the appointment scheduler, whose slot is sent.
 */
class StructuredContentHost implements ActionListener, ActionCallback {

    private static final String TAG = "StructuredContentHost";

    private final Fragment fragment;
    private final MessagingController controller;
    private final String brandId;
    private final View conversation;
    private final View inputBar;
    private final ConstraintLayout quickReplies;
    private final FrameLayout childScreen;
    private final AppointmentSchedulerHandler appointments;
    /**
     * Event ids of slot lists already given to the scheduler, so showing the same rows again does
     * not reopen it; the set lives as long as this host.
     */
    private final Set<String> slotListsShown = new HashSet<>();

    /**
     * The quick replies go above the input bar; the child screens take the place of the
     * conversation and its input bar while they are open.
     */
    StructuredContentHost(Fragment fragment, MessagingController controller, String brandId, View conversation, View inputBar) {
        this.fragment = fragment;
        this.controller = controller;
        this.brandId = brandId;
        this.conversation = conversation;
        this.inputBar = inputBar;
        // The input bar and the conversation must both be children of this parent, and the views
        // added below get LinearLayout params, so the parent is expected to be a LinearLayout.
        ViewGroup screen = (ViewGroup) inputBar.getParent();
        quickReplies = new ConstraintLayout(screen.getContext());
        quickReplies.setVisibility(View.GONE);
        // Inserting at the input bar's current index moves the bar down by one, which leaves the
        // strip directly above it.
        screen.addView(quickReplies, screen.indexOfChild(inputBar),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        childScreen = new FrameLayout(screen.getContext());
        childScreen.setId(View.generateViewId());
        childScreen.setVisibility(View.GONE);
        // A height of 0 with weight 1 lets the container fill the space the conversation leaves
        // when it is hidden.
        screen.addView(childScreen, screen.indexOfChild(conversation), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        appointments = new AppointmentSchedulerHandler(screen.getContext());
        // The cast means the fragment must implement ConversationViewCallback, or construction
        // throws ClassCastException.
        appointments.setConversationCallback((app.caption.ConversationViewCallback) fragment);
        FragmentManager children = fragment.getChildFragmentManager();
        // These keys must match the ones the calendar and scheduler fragments post their results
        // under; tying the listeners to the fragment delivers results only while it is started.
        children.setFragmentResultListener("DatePickerKey", fragment, (key, result) -> onDatePicked(result));
        children.setFragmentResultListener("appointment.request", fragment, (key, result) -> onSlotPicked(result));
    }

    /**
     * Called with the conversation's rows each time they are shown.
     */
    void onRows(List<MessageRow> rows) {
        // The strip is cleared first so that every early return below leaves no stale replies
        // behind.
        quickReplies.removeAllViews();
        quickReplies.setVisibility(View.GONE);
        ChatMessage last = rows.isEmpty() ? null : rows.get(rows.size() - 1).getMessagingChatMessage();
        // A brand message with non-empty metadata is treated as the welcome message.
        boolean welcome = last != null && last.getMessageType() == ChatMessage.ConsumerType.BRAND && !TextUtils.isEmpty(last.getMetadata());
        if (last == null || (!welcome && last.getMessageType() != ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT)) {
            return;
        }
        try {
            // The welcome message keeps its actions, stored encrypted, as its quick replies.
            JSONObject json = welcome ? new JSONObject().put("type", "quickReplies").put("replies",
                    new JSONObject(EncryptionUtil.decrypt(EncodingVersion.VERSION_1, last.getMetadata())).optJSONArray("actions"))
                    : new JSONObject(last.getText());
            String type = json.optString("type");
            if ("quickReplies".equals(type)) {
                // This host is passed as both listener and callback, so taps come back to the
                // action methods and to onComplete.
                ChatWidgetFacade facade = new ChatWidgetFacade(quickReplies.getContext(), this, this, new NoOpViewListener());
                facade.attachLayout(quickReplies);
                facade.sendJson(json, true, true);
                quickReplies.setVisibility(View.VISIBLE);
            } else if ("scheduleSlotList".equals(type) && slotListsShown.add(last.getEventId())) {
                appointments.loadAppointmentScheduler(json);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Last message not shown as quick replies or slots: " + e);
        }
    }

    /**
     * Opens the scheduler over the conversation; its result arrives through the
     * "appointment.request" listener registered in the constructor.
     */
    void showAppointmentScheduler(AppointmentInfo info) {
        AppointmentSchedulerFragment scheduler = new AppointmentSchedulerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("LPAppointmentInitInfo", info);
        scheduler.setArguments(arguments);
        showChild(scheduler);
    }

    /**
     * Call when the host is done so the scheduler handler stops receiving appointment logs.
     */
    void release() {
        appointments.unsubscribeFromAppointmentLogs();
    }

    @Override
    public void onLinkAction(String url, JSONArray metadata) {
        // The metadata is not used; the URL opens through a view intent.
        ConversationFragment.openView(fragment, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onNavigateAction(String url, String target, JSONArray metadata) {
        // Handled the same way as a link; target and metadata are not used.
        ConversationFragment.openView(fragment, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onPublishTextAction(String text, String callbackKey) {
        // The brand id fills both id arguments, and callbackKey is not used.
        controller.sendMessage(brandId, brandId, text, null);
    }

    @Override
    public void onDatePickerAction(PickerInfo date) {
        showChild(CalendarFragment.newInstance(date));
    }

    /**
     * A quick reply was tapped: the replies go.
     */
    @Override
    public void onComplete() {
        quickReplies.removeAllViews();
        quickReplies.setVisibility(View.GONE);
    }

    /**
     * Hides the strip as well, so it cannot show over the child; replace drops any earlier child,
     * and commitNow attaches the new one before this returns.
     */
    private void showChild(Fragment child) {
        conversation.setVisibility(View.GONE);
        inputBar.setVisibility(View.GONE);
        quickReplies.setVisibility(View.GONE);
        childScreen.setVisibility(View.VISIBLE);
        fragment.getChildFragmentManager().beginTransaction().replace(childScreen.getId(), child).commitNow();
    }

    /**
     * The quick-reply strip is not restored here; it comes back on the next onRows if the last
     * message still carries replies.
     */
    private void closeChild() {
        FragmentManager children = fragment.getChildFragmentManager();
        Fragment child = children.findFragmentById(childScreen.getId());
        if (child != null) {
            children.beginTransaction().remove(child).commitNow();
        }
        childScreen.setVisibility(View.GONE);
        conversation.setVisibility(View.VISIBLE);
        inputBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel closes the picker; a range picked is sent as "first - last" (one date for a day).
     */
    private void onDatePicked(Bundle result) {
        DateRange range = BundleExtensions.getDatePickerResult(result);
        closeChild();
        // A null range means the picker was cancelled, so nothing is sent.
        if (range != null) {
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // The range is multiplied by 1000 because Date takes milliseconds; start and end on
            // the same day format identically, so only one date is sent.
            String start = format.format(new Date(range.getStartDate() * 1000));
            String end = format.format(new Date(range.getEndDate() * 1000));
            controller.sendMessage(brandId, brandId, start.equals(end) ? start : start + " - " + end, null);
        }
    }

    /**
     * Close sends nothing; a slot confirmed is sent as its day and time.
     */
    private void onSlotPicked(Bundle result) {
        // Slot times are passed to Date as they are, so they are already in milliseconds.
        AppointmentItem slot = result.getParcelable("appointment.slot");
        closeChild();
        if (slot != null) {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            String text = format.format(new Date(slot.getStartTime()));
            // An end time of zero or less sends only the start's date and time; otherwise the
            // end's short time is appended after " - ".
            if (slot.getEndTime() > 0) {
                text += " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(slot.getEndTime()));
            }
            controller.sendMessage(brandId, brandId, text, null);
        }
    }
}
