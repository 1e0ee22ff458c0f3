package ui.chat.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.widget.ConstraintLayout;

import content.StructuredContentLog;

import element.Element;

import factory.ElementFactory;

import listener.ActionCallback;
import listener.ActionListener;

import logging.LogLevel;

import org.json.JSONObject;

import structured.view.StyleHelper;
import structured.view.ViewBuilderVisitor;
import structured.view.ViewListener;

/**
 * Turns a structured-content message into views: the JSON is parsed into the element tree, which
 * is built into the attached layout, its actions going to the action listener. Quick replies and
 * slot lists are not drawn in the row (handleJson says so): the conversation shows those of its
 * latest message.
 */
final class ChatController implements StyleHelper {

    private final Context context;
    private final ActionListener actionListener;
    private final ActionCallback actionCallback;
    private final ViewListener viewListener;
    private ConstraintLayout layout;
    private ViewBuilderVisitor builder;
    private StructuredContentLog log;

    ChatController(Context context, ActionListener actionListener, ActionCallback actionCallback, ViewListener viewListener) {
        this.context = context;
        this.actionListener = actionListener;
        this.actionCallback = actionCallback;
        this.viewListener = viewListener;
    }

    /**
     * Whether the content's actions run (clickable) and whether it takes focus; the views built
     * keep them.
     */
    void setVisibility(boolean clickable, boolean focusable) {
        if (builder != null) {
            builder.setClickable(clickable);
            builder.setFocusable(focusable);
        }
    }

    /**
     * TRUE when the message is shown elsewhere than in its row: quick replies, and a slot list
     * (the appointment scheduler).
     */
    Boolean handleJson(JSONObject json) {
        String type = json.optString("type");
        return "quickReplies".equals(type) || "scheduleSlotList".equals(type);
    }

    /**
     * Builds the message into the attached layout. Content that does not parse into an element
     * throws IllegalArgumentException, and nothing is added.
     */
    void sendJson(JSONObject json, boolean clickable, boolean focusable) {
        Element root;
        try {
            root = ElementFactory.create(json);
        } catch (Exception e) {
            log(LogLevel.ERROR, "Structured content could not be parsed: " + e);
            throw new IllegalArgumentException(e);
        }
        if (root == null) {
            log(LogLevel.ERROR, "Structured content of unknown type: " + json.optString("type"));
            throw new IllegalArgumentException("unknown structured content type");
        }
        if (viewListener != null) {
            viewListener.onStart();
        }
        builder = new ViewBuilderVisitor(context, actionListener, viewListener, this, clickable, focusable);
        builder.setCallback(actionCallback);
        root.accept(builder);
        ViewGroup content = builder.getContainer();
        if (layout != null && content != null) {
            layout.addView(content, new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        }
        log(LogLevel.INFO, "Structured content shown: " + json.optString("type"));
        if (viewListener != null) {
            viewListener.onFinish();
        }
    }

    void attachLayout(ConstraintLayout view) {
        layout = view;
    }

    void logStructuredContent(StructuredContentLog structuredContentLog) {
        log = structuredContentLog;
    }

    /**
     * Rounds the attached layout's corners.
     */
    @Override
    public void setRadius(float radius) {
        if (layout == null) {
            return;
        }
        layout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        layout.setClipToOutline(true);
    }

    private void log(LogLevel level, String message) {
        if (log != null) {
            log.log(level, message);
        }
    }
}
