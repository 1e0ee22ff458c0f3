/*
 * Provides static helpers that shape what a screen reader gets from chat views. They can blank a
 * view's spoken description, build a spoken string from a chat message based on its type, and give
 * a localized label for a shared document type. They also set heading and click-label values and
 * post focus moves to the view's queue. The focus path runs from requestFocusDelayed through
 * postRequestFocus$default, which supplies a 250 ms delay, to postRequestFocus, whose posted task
 * later asks for both input focus and accessibility focus. The helpers share no state and act only
 * on the view or message passed in.
 */
package app.ui.util;

import res.Strings;

import ams.dialogs.ChatMessage;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import files.DocumentType;

import app.accessibility.AccessibilityLabelsKt;
import app.text.links.LinkTextUtils;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import errors.ErrorCode;

import org.json.JSONObject;

public abstract class AccessibilityUtils {
    /**
     * Installs a delegate that clears the description in the accessibility node after the default
     * fill-in, so the view keeps its own content description but it is not exposed; this delegate
     * takes the place of any delegate set earlier through ViewCompat.
     */
    public static final void hideContentDescription(View hideContentDescription) {
        Intrinsics.checkNotNullParameter(hideContentDescription, "<this>");
        ViewCompat.setAccessibilityDelegate(hideContentDescription, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                Intrinsics.checkNotNullParameter(host, "host");
                Intrinsics.checkNotNullParameter(info, "info");
                // The base call runs first so the node gets its normal state and actions, and only
                // then is the description blanked.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription("");
            }
        });
    }

    /**
     * Chooses the spoken string from the message type and never returns null, because a failed
     * JSON parse leaves the result null and that becomes "". For example, an AGENT_FORM message
     * whose text is {"title":"Survey"} with accessibilityText "Form" yields "Survey. Form".
     */
    public static final String buildAccessibleMessage(ChatMessage buildAccessibleMessage, String accessibilityText, Context context) {
        Intrinsics.checkNotNullParameter(buildAccessibleMessage, "<this>");
        Intrinsics.checkNotNullParameter(accessibilityText, "accessibilityText");
        Intrinsics.checkNotNullParameter(context, "context");
        ChatMessage.ConsumerType messageType = buildAccessibleMessage.getMessageType();
        String describeElements = null;
        // Messages without a type or with an unhandled type are read out as plain message text.
        boolean usePlainMessage = messageType == null;
        if (messageType != null) {
            switch (messageType) {
                case AGENT_FORM: {
                    try {
                        // A text without a "title" key also lands in the catch, since getString
                        // throws JSONException for a missing key.
                        describeElements = new JSONObject(buildAccessibleMessage.getText()).getString("title") + ". " + accessibilityText;
                    } catch (Throwable e) {
                        Logger.appLog.errorWithThrowable("AccessibilityUtils", ErrorCode.ERR_000000A2, "JSONException while unpacking Agent Form.", e);
                    }
                    break;
                }
                case AGENT_STRUCTURED_CONTENT:
                case BOT_STRUCTURED_CONTENT: {
                    try {
                        describeElements = AccessibilityLabelsKt.describeElements(new JSONObject(buildAccessibleMessage.getText()), context);
                    } catch (Throwable e) {
                        Logger.appLog.errorWithThrowable("AccessibilityUtils", ErrorCode.ERR_000000A2, "JSONException while unpacking Structure content.", e);
                    }
                    break;
                }
                case AGENT_URL:
                case BOT_URL:
                    describeElements = buildAccessibleMessage.getText() + ". " + accessibilityText;
                    break;
                case AGENT_MARKDOWN_HYPERLINK:
                case BOT_MARKDOWN_HYPERLINK:
                    // Hyperlink messages are spoken from accessibilityText, not from the message
                    // text.
                    describeElements = LinkTextUtils.toPlainText(accessibilityText);
                    break;
                default:
                    usePlainMessage = true;
                    break;
            }
        }
        if (usePlainMessage) {
            String message = buildAccessibleMessage.getText();
            // A null message text fails here, before the plain-text conversion.
            Intrinsics.checkNotNullExpressionValue(message, "message");
            describeElements = LinkTextUtils.toPlainText(message);
        }
        return describeElements == null ? "" : describeElements;
    }

    public static final void setAccessibilityHeading(View accessibilityHeading, boolean z) {
        Intrinsics.checkNotNullParameter(accessibilityHeading, "<this>");
        accessibilityHeading.setAccessibilityHeading(z);
    }

    /**
     * Maps PDF, DOCX, PPTX and XLSX to their own label strings; every other DocumentType value
     * gets the unknown-type label.
     */
    public static final String getFileSharingTypeLabel(Context context, DocumentType fileSharingType) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(fileSharingType, "fileSharingType");
        String string = context.getString(fileSharingType == DocumentType.PDF ? Strings.file_type_pdf : fileSharingType == DocumentType.DOCX ? Strings.file_type_docx : fileSharingType == DocumentType.PPTX ? Strings.file_type_pptx : fileSharingType == DocumentType.XLSX ? Strings.file_type_xlsx : Strings.file_type_unknown);
        Intrinsics.checkNotNullExpressionValue(string, "getString(resId)");
        return string;
    }

    public static final void requestFocusDelayed(View requestFocusDelayed) {
        Intrinsics.checkNotNullParameter(requestFocusDelayed, "<this>");
        // Mask 1 tells the $default helper that no delay was passed, so the 250 ms default
        // applies.
        postRequestFocus$default(requestFocusDelayed, 0L, 1, null);
    }

    public static final void postRequestFocus(View requestDelayedFocus, long j) {
        Intrinsics.checkNotNullParameter(requestDelayedFocus, "<this>");
        requestDelayedFocus.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AccessibilityUtils.postRequestFocus$lambda$5(requestDelayedFocus);
            }
        }, j);
    }

    /**
     * Bit 0 of i marks the delay as omitted: i = 1 replaces j with 250, while i = 0 keeps the
     * caller's j. The last argument is not read.
     */
    public static void postRequestFocus$default(View view, long j, int i, Object obj) {
        if ((i & 1) != 0) {
            j = 250;
        }
        postRequestFocus(view, j);
    }

    private static final void postRequestFocus$lambda$5(View this_requestDelayedFocus) {
        Intrinsics.checkNotNullParameter(this_requestDelayedFocus, "$this_requestDelayedFocus");
        // Input focus and accessibility focus are separate on Android, so both are requested in
        // turn.
        this_requestDelayedFocus.requestFocus();
        this_requestDelayedFocus.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    /**
     * Relabels the click action with the string resource i, read from the view's own resources, so
     * i must be a string resource id.
     */
    public static final void setAccessibilityAction(View setAccessibilityAction, int i) {
        Intrinsics.checkNotNullParameter(setAccessibilityAction, "<this>");
        AccessibilityNodeInfoCompat.AccessibilityActionCompat action = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
        String string = setAccessibilityAction.getContext().getResources().getString(i);
        Intrinsics.checkNotNullExpressionValue(string, "context.resources.getString(res)");
        ViewCompat.replaceAccessibilityAction(setAccessibilityAction, action, string, null);
    }
}
