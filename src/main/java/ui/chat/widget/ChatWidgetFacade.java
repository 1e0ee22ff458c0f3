package ui.chat.widget;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import content.StructuredContentLog;

import structured.view.ViewListener;

import org.json.JSONObject;

import listener.ActionCallback;
import listener.ActionListener;

import common.Checks;

/**
 * Chat widget facade, responsible for handling incoming and outgoing messages
 */
public final class ChatWidgetFacade {
    // controller that every call is passed on to
    private final ChatController chatController;

    /**
     * @param context: context the controller is created with
     * @param chatSettings: where the content's actions go
     * @param chatStyle: told when a quick reply has been tapped
     * @param viewListener: listener handed to the controller
     */
    public ChatWidgetFacade(Context context, ActionListener chatSettings, ActionCallback chatStyle, ViewListener viewListener) {
        // Only the context is checked here; settings, style and listener reach the controller
        // exactly as given.
        Checks.checkNotNull(context, "context");

        chatController = new ChatController(context, chatSettings, chatStyle, viewListener);
    }

    /**
     * Passes a visibility change to the controller.
     */
    public void setVisibility(boolean visibility, boolean isVisibleTriggered) {
        chatController.setVisibility(visibility, isVisibleTriggered);
    }

    /**
     * Passes a json message to the controller and returns its result.
     */
    public Boolean handleJson(JSONObject json) {
        // The boxed Boolean from the controller is returned unchanged, so callers must allow for
        // null.
        return chatController.handleJson(json);
    }

    /**
     * Passes a json message to be sent to the controller.
     */
    public void sendJson(JSONObject json, boolean jsonReceived, boolean isImage) {
        chatController.sendJson(json, jsonReceived, isImage);
    }

    /**
     * Passes the layout to the controller.
     * @param view: layout that will be applied
     */
    public void attachLayout(ConstraintLayout view) {
        chatController.attachLayout(view);
    }

    /**
     * Logs the content of the structured message.
     * @param structuredContentLog: structured content log to be recorded
     */
    public void logStructuredContent(StructuredContentLog structuredContentLog) {
        // A null log is stopped here, before any controller work starts.
        Checks.checkNotNull(structuredContentLog, "structuredContentLog");

        chatController.logStructuredContent(structuredContentLog);
    }
}
