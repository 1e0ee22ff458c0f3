package app.ui.util;

import res.Strings;

import H.n_2;

import ams.dialogs.ChatMessage;

import Nc.s_2;
import Nc.t_2;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.Y_2;

import filesharing.DocumentType;

import app.accessibility.AccessibilityLabelsKt;
import app.text.links.LinkTextUtils;

import bd.q_2;

import logging.Logger;

import errors.ErrorCode;

import org.json.JSONObject;

public abstract class AccessibilityUtils {
    /**
     * Runs the default node population first, then sets an empty value, so the screen reader gets
     * no label while the view stays reachable. Swapping the two calls would let the default
     * population refill it.
     */
    public static final void hideContentDescription(View hideContentDescription) {
        q_2.g(hideContentDescription, "<this>");
        Y_2.o0(hideContentDescription, new androidx.core.view.a_2() {
            @Override
            public void g(View host, n_2 info) {
                q_2.g(host, "host");
                q_2.g(info, "info");
                super.g(host, info);
                info.j0("");
            }
        });
    }

    /**
     * Builds the text a screen reader speaks for a chat message. Never returns null: any case that
     * yields no text, such as a JSON parse failure, returns "".
     */
    public static final String buildAccessibleMessage(ChatMessage buildAccessibleMessage, String accessibilityText, Context context) {
        q_2.g(buildAccessibleMessage, "<this>");
        q_2.g(accessibilityText, "accessibilityText");
        q_2.g(context, "context");
        ChatMessage.MessageType messageType = buildAccessibleMessage.getMessageType();
        String describeElements = null;
        // Messages without a type or with an unhandled type are read out as plain message text.
        boolean usePlainMessage = messageType == null;
        if (messageType != null) {
            switch (messageType) {
                // Agent forms read as "<title>. <accessibilityText>". For example, title "Survey"
                // and text "Double tap to open" give "Survey. Double tap to open". A parse failure
                // is logged and ends as "".
                case AGENT_FORM: {
                    Object result;
                    try {
                        s_2.a_2 companion = s_2.b;
                        result = s_2.b(new JSONObject(buildAccessibleMessage.getMessage()).getString("title") + ". " + accessibilityText);
                    } catch (Throwable th) {
                        s_2.a_2 companion = s_2.b;
                        result = s_2.b(t_2.a(th));
                    }
                    Throwable e = s_2.e(result);
                    if (e != null) {
                        Logger.appLog.errorWithThrowable("AccessibilityUtils", ErrorCode.ERR_000000A2, "JSONException while unpacking Agent Form.", e);
                    }
                    describeElements = (String) (!s_2.g(result) ? result : null);
                    break;
                }
                // Structured content is described from the parsed JSON alone; accessibilityText is
                // not used in this branch.
                case AGENT_STRUCTURED_CONTENT:
                case BOT_STRUCTURED_CONTENT: {
                    Object result;
                    try {
                        s_2.a_2 companion = s_2.b;
                        result = s_2.b(AccessibilityLabelsKt.describeElements(new JSONObject(buildAccessibleMessage.getMessage()), context));
                    } catch (Throwable th) {
                        s_2.a_2 companion = s_2.b;
                        result = s_2.b(t_2.a(th));
                    }
                    Throwable e = s_2.e(result);
                    if (e != null) {
                        Logger.appLog.errorWithThrowable("AccessibilityUtils", ErrorCode.ERR_000000A2, "JSONException while unpacking Structure content.", e);
                    }
                    describeElements = (String) (!s_2.g(result) ? result : null);
                    break;
                }
                // URL messages read the raw message text followed by the accessibility hint.
                case AGENT_URL:
                case BOT_URL:
                    describeElements = buildAccessibleMessage.getMessage() + ". " + accessibilityText;
                    break;
                // For markdown hyperlinks the hint text, not the message body, is spoken, with
                // link markup reduced to plain text.
                case AGENT_MARKDOWN_HYPERLINK:
                case BOT_MARKDOWN_HYPERLINK:
                    describeElements = LinkTextUtils.toPlainText(accessibilityText);
                    break;
                // Any other type falls through to the plain-message path below, the same as a null
                // type.
                default:
                    usePlainMessage = true;
                    break;
            }
        }
        if (usePlainMessage) {
            String message = buildAccessibleMessage.getMessage();
            q_2.f(message, "message");
            describeElements = LinkTextUtils.toPlainText(message);
        }
        String str = describeElements;
        return str == null ? "" : str;
    }

    public static final void setAccessibilityHeading(View accessibilityHeading, boolean z) {
        q_2.g(accessibilityHeading, "<this>");
        accessibilityHeading.setAccessibilityHeading(z);
    }

    public static final String getFileSharingTypeLabel(Context context, DocumentType fileSharingType) {
        q_2.g(context, "<this>");
        q_2.g(fileSharingType, "fileSharingType");
        // Every type other than PDF, DOCX, PPTX and XLSX gets the unknown-type label.
        String string = context.getString(fileSharingType == DocumentType.PDF ? Strings.file_type_pdf : fileSharingType == DocumentType.DOCX ? Strings.file_type_docx : fileSharingType == DocumentType.PPTX ? Strings.file_type_pptx : fileSharingType == DocumentType.XLSX ? Strings.file_type_xlsx : Strings.file_type_unknown);
        q_2.f(string, "getString(resId)");
        return string;
    }

    /**
     * Uses the default delay of 250 ms.
     */
    public static final void requestFocusDelayed(View requestFocusDelayed) {
        q_2.g(requestFocusDelayed, "<this>");
        postRequestFocus$default(requestFocusDelayed, 0L, 1, null);
    }

    /**
     * Focus is requested j milliseconds later on the view's message queue, not immediately.
     */
    public static final void postRequestFocus(View requestDelayedFocus, long j) {
        q_2.g(requestDelayedFocus, "<this>");
        requestDelayedFocus.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AccessibilityUtils.postRequestFocus$lambda$5(requestDelayedFocus);
            }
        }, j);
    }

    /**
     * Bit 0 of i marks j as omitted, and j is then replaced by 250 ms. Pass i = 0 to keep an
     * explicit delay.
     */
    public static void postRequestFocus$default(View view, long j, int i, Object obj) {
        if ((i & 1) != 0) {
            j = 250;
        }
        postRequestFocus(view, j);
    }

    /**
     * Takes input focus first, then moves accessibility focus, so the screen reader also lands on
     * this view.
     */
    private static final void postRequestFocus$lambda$5(View this_requestDelayedFocus) {
        q_2.g(this_requestDelayedFocus, "$this_requestDelayedFocus");
        this_requestDelayedFocus.requestFocus();
        this_requestDelayedFocus.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    /**
     * i must be a string resource id; its text becomes the label announced for this view's action.
     */
    public static final void setAccessibilityAction(View setAccessibilityAction, int i) {
        q_2.g(setAccessibilityAction, "<this>");
        n_2.a_2 action = n_2.a_2.i;
        String string = setAccessibilityAction.getContext().getResources().getString(i);
        q_2.f(string, "context.resources.getString(res)");
        Y_2.k0(setAccessibilityAction, action, string, null);
    }
}
