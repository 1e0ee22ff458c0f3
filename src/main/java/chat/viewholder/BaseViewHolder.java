/*
 * Base RecyclerView holder for one chat message: it looks up the message and time text views,
 * turns message text into clickable links, and keeps a relative timestamp fresh. Link clicks go
 * through a fixed inner listener that forwards to whatever link listener is current. Relative-time
 * refresh works by the holder acting as a Runnable that a RefreshHost schedules. setTimestamp
 * stores the time and calls the subclass bindViews. Each run reports the holder's adapter position
 * to the host and reschedules itself every 15 seconds while the message stays inside the refresh
 * window. release cancels the pending run and drops the host.
 */
package chat.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import ams.dialogs.ChatMessage;
import app.text.links.LinkClickListener;
import app.text.links.LinkTextUtils;
import app.util.TimeFormatter;
import colors.ColorUtils;
import config.ConfigReader;
import logging.Logger;
import res.Dimens;
import res.FeatureFlags;
import res.Ids;
import res.Strings;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements Runnable {
    public enum LinkType {
        URL,
        PHONE,
        EMAIL,
        NAVIGATION
    }

    // Messages younger than this keep having their relative time refreshed
    private static final long REFRESH_WINDOW_MS = TimeUnit.MINUTES.toMillis(21);
    /**
     * Delay between refresh runs while the message is inside the 21-minute window.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(15);
    /**
     * May be null; the delegating listener then reports the click as not handled.
     */
    protected LinkClickListener linkListener;

    protected long timestamp;
    protected TextView messageView;
    protected TextView timeView;

    /**
     * Host that owns the timer; while null, every schedule and cancel call does nothing and run
     * returns at once.
     */
    private RefreshHost callback;

    private LinkType linkType;

    /**
     * Reads linkListener at click time, so a listener set after setMessageText still receives
     * clicks from text that is already bound.
     */
    private final LinkClickListener delegatingListener = new LinkClickListener() {
        @Override
        public boolean onLinkClick(String url) {
            return linkListener != null && linkListener.onLinkClick(url);
        }
    };

    /**
     * Host side of the refresh loop: it is told which adapter position to refresh, and it posts
     * and removes the holder as a delayed task.
     */
    public interface RefreshHost {
        void onPosition(int position);
        void postDelayed(long delayMs, Runnable runnable);
        void removeCallbacks(Runnable runnable);
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        messageView = itemView.findViewById(Ids.messageText);
        timeView = itemView.findViewById(Ids.messageTime);
        // Visibility of the time view is chosen here from the show-time flag, so changing that
        // flag later does not affect existing holders unless updateTimeView is called again.
        updateTimeView();
    }

    private void scheduleCallback(long delay, Runnable task) {
        if (callback != null) {
            callback.postDelayed(delay, task);
        }
    }

    private void cancelCallback(Runnable task) {
        if (callback != null) {
            callback.removeCallbacks(task);
        }
    }

    protected void setMessageLongClickListener(View.OnLongClickListener listener) {
        messageView.setOnLongClickListener(listener);
    }

    public void setMessageText(String text) {
        // Linkifies with the link colour, then swaps the URL spans for ones that call
        // delegatingListener, so every tap reaches the current linkListener.
        SpannableString processed = LinkTextUtils.replaceUrlSpans(LinkTextUtils.linkify(getViewContext(), text, getLinkColor()), delegatingListener);
        messageView.setText(processed);
        // Lets accessibility services reach the clickable spans in the message text.
        ViewCompat.enableAccessibleClickableSpanSupport(messageView);
    }

    public void setClickListener(View.OnClickListener listener) {
        itemView.setClickable(true);
        itemView.setOnClickListener(listener);
    }

    public void setLinkListener(LinkClickListener listener) {
        this.linkListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(listener);
    }

    public void setCallback(RefreshHost callback) {
        this.callback = callback;
    }

    /**
     * The timestamp is stored before bindViews so that the subclass formats the new value.
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        bindViews();
    }

    protected void updateTimeView() {
        if (timeView == null) {
            return;
        }
        if (isTimeFormatEnabled()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setTextSize(ConfigReader.getDimension(Dimens.timeTextSize, 2));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    protected boolean isWithinRefreshWindow() {
        boolean absoluteTime = ConfigReader.getBoolean(FeatureFlags.absoluteTime);
        // Math.abs also treats timestamps up to 21 minutes in the future as fresh; for example, a
        // 5-minute-old message refreshes only when show-time is on and absolute time is off.
        return isTimeFormatEnabled() && !absoluteTime && Math.abs(System.currentTimeMillis() - timestamp) < REFRESH_WINDOW_MS;
    }

    /**
     * After this call, run returns early and scheduling does nothing until setCallback supplies a
     * new host.
     */
    public void release() {
        cancelCallback(this);
        callback = null;
    }

    public void onAttach() {}

    public void onDetach() {}

    public abstract void bindViews();

    public abstract void onMessageBound();

    /**
     * Empty or missing text leaves the views untouched and skips onMessageBound; otherwise text is
     * set first so onMessageBound sees it.
     */
    public void bindFromBundle(Bundle bundle, ChatMessage chatListener) {
        String text = bundle.getString("EXTRA_MESSAGE_TEXT", null);
        if (!TextUtils.isEmpty(text)) {
            setMessageText(text);
            onMessageBound();
        }
    }

    protected void clearSelection() {
        CharSequence content = messageView.getText();
        if (content instanceof Spannable) {
            Selection.removeSelection((Spannable) content);
        }
    }

    protected Context getViewContext() {
        return itemView.getContext();
    }

    protected int getLinkColor() {
        return Color.BLUE;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public String getMessageText() {
        return messageView.getText().toString();
    }

    /**
     * With absolute time on, this always returns a date; otherwise a delta under 1 minute,
     * including a negative one, gives the just-now string.
     */
    protected String formatTimestamp(long timestamp) {
        if (ConfigReader.getBoolean(FeatureFlags.absoluteTime)) {
            return TimeFormatter.formatDate(itemView.getContext().getString(Strings.dateFormat), 3, timestamp);
        }
        long delta = System.currentTimeMillis() - timestamp;
        if (delta < TimeUnit.MINUTES.toMillis(1)) {
            return itemView.getContext().getString(Strings.justNow);
        }
        // Whole minutes are floored, so 150 seconds shows as 2; from 20 minutes on the date is
        // shown, and the 21-minute refresh window lets one later run pick up that switch.
        if (delta < TimeUnit.MINUTES.toMillis(20)) {
            return String.format(itemView.getContext().getString(Strings.minutesAgo), TimeUnit.MILLISECONDS.toMinutes(delta));
        }
        return TimeFormatter.formatDate(itemView.getContext().getString(Strings.dateFormat), 3, timestamp);
    }

    protected int getTimeColor() {
        return ColorUtils.fromTimestamp(timestamp);
    }

    /**
     * Returned boxed and unboxed by run when it is passed to scheduleCallback.
     */
    public Long getRefreshInterval() {
        return REFRESH_INTERVAL_MS;
    }

    protected boolean isTimeVisible() {
        return !ConfigReader.getBoolean(FeatureFlags.hideTime);
    }

    protected boolean isTimeFormatEnabled() {
        return ConfigReader.getBoolean(FeatureFlags.showTime);
    }

    public void setAccessibilityLabel(String label) {
        itemView.setContentDescription(label);
        // Replaces any earlier delegate and reports the node as not accessibility-focused whenever
        // its info is built.
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setAccessibilityFocused(false);
            }
        });
    }

    /**
     * Calls the listener directly with itemView instead of going through a view click event.
     */
    public void performClick(View.OnClickListener listener) {
        itemView.setClickable(true);
        listener.onClick(itemView);
    }

    public boolean performLongClick(View.OnLongClickListener listener) {
        itemView.setLongClickable(true);
        return listener.onLongClick(itemView);
    }

    protected void setMessageClickListener(View.OnClickListener listener) {
        messageView.setOnClickListener(listener);
    }

    /**
     * Posted on the view itself, not through the RefreshHost, so release does not cancel it.
     */
    public void focusAfterDelay(long delayMs) {
        itemView.postDelayed(this::focusAccessibility, delayMs);
    }

    private void focusAccessibility() {
        itemView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        Logger.INSTANCE.debug("BaseViewHolder", "moveFocusToLast. isFocused = " + itemView.isAccessibilityFocused());
    }

    @Override
    public void run() {
        if (callback == null) {
            return;
        }
        // The host receives the position current at run time, so a holder that has moved reports
        // where it is now.
        callback.onPosition(getBindingAdapterPosition());
        // Rescheduling stops by itself once the message leaves the window or relative time is
        // turned off.
        if (isWithinRefreshWindow()) {
            scheduleCallback(getRefreshInterval(), this);
        }
    }

    /**
     * Cancelling first keeps only one refresh chain pending before the immediate run is posted.
     */
    public void refreshNow() {
        cancelCallback(this);
        scheduleCallback(0, this);
    }
}
