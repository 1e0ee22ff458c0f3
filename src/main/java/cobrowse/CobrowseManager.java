package cobrowse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ams.dialogs.Dialog;

import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;

import core.AppContext;

import logging.Logger;

import messaging.core.MessagingController;

import model.ConversationInfo;
import model.DialogMetadata;
import model.DialogPayload;
import model.DialogState;
import model.DialogType;

import utils.BroadcastSender;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the call each co-browse dialog describes, by brand and dialog, and opens the call screen
 * over the app's resumed activity when a call starts. Every change of a co-browse dialog is
 * broadcast as "BROADCAST_COBROWSE_RECEIVED" (dialogId, brandId, isMainDialogResolved), which the
 * call screen reads to close once the call ended.
 */
public final class CobrowseManager {

    public static final CobrowseManager INSTANCE = new CobrowseManager();

    private static final String TAG = "CobrowseManager";

    private final Map<String, DialogMetadata> metadata = new ConcurrentHashMap<>();
    /**
     * Dialogs whose call screen was opened, so that it opens once.
     */
    private final Set<String> opened = ConcurrentHashMap.newKeySet();
    private volatile WeakReference<Activity> resumed = new WeakReference<>(null);
    private Application watched;

    private CobrowseManager() {
    }

    private static String key(String brandId, String dialogId) {
        return brandId + "/" + dialogId;
    }

    /**
     * Follows the application's resumed activity, over which the call screen opens.
     */
    public synchronized void watch(Application application) {
        if (watched == application) {
            return;
        }
        watched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A conversation change carried a cobrowse dialog: its call is kept and broadcast, and a call
     * that is on while the main dialog is open gets its screen.
     */
    public void handleDialog(String brandId, MessagingController controller, DialogPayload dialog, ConversationInfo conversation, String consumerId) {
        DialogMetadata call = DialogMetadata.from(dialog);
        if (call == null) {
            Logger.debug(TAG, "handleDialog: dialog " + dialog.dialogId + " carries no call");
            return;
        }
        metadata.put(key(brandId, dialog.dialogId), call);
        boolean mainDialogResolved = isMainDialogResolved(conversation);
        Logger.debug(TAG, "handleDialog: brand " + brandId + " dialog " + dialog.dialogId + " terminated " + call.isTerminated()
                + ", main dialog resolved " + mainDialogResolved);
        Bundle extras = new Bundle();
        extras.putString("dialogId", dialog.dialogId);
        extras.putString("brandId", brandId);
        extras.putBoolean("isMainDialogResolved", mainDialogResolved);
        BroadcastSender.send("BROADCAST_COBROWSE_RECEIVED", extras);
        if (!mainDialogResolved) {
            open(brandId, dialog.dialogId, call);
        }
    }

    private static boolean isMainDialogResolved(ConversationInfo conversation) {
        if (conversation == null || conversation.details == null || conversation.details.dialogs == null) {
            return false;
        }
        for (DialogPayload dialog : conversation.details.dialogs) {
            if (dialog.dialogType == DialogType.MAIN) {
                return dialog.state == DialogState.CLOSE;
            }
        }
        return false;
    }

    /**
     * A stored conversation holds a cobrowse dialog that is not closed, beside its main dialog:
     * its call screen opens if its call is known and on.
     */
    public void startCobrowse(MessagingController controller, Dialog cobrowseDialog, DialogPayload mainDialog, boolean retryOnFailure) {
        String brandId = cobrowseDialog.getTargetId();
        DialogMetadata call = getDialogMetadata(brandId, cobrowseDialog.getDialogId());
        if (call == null) {
            Logger.debug(TAG, "startCobrowse: no call known for dialog " + cobrowseDialog.getDialogId());
            return;
        }
        open(brandId, cobrowseDialog.getDialogId(), call);
    }

    /**
     * The call of the dialog, or null when none is known.
     */
    public DialogMetadata getDialogMetadata(String brandId, String dialogId) {
        return metadata.get(key(brandId, dialogId));
    }

    /**
     * The consumer ended the call shown from this URL.
     */
    public void endSession(String brandId, String url, String reason) {
        for (Map.Entry<String, DialogMetadata> entry : metadata.entrySet()) {
            if (entry.getKey().startsWith(brandId + "/") && url != null && url.equals(entry.getValue().getUrl())) {
                entry.getValue().terminate();
                Logger.debug(TAG, "endSession: " + entry.getKey() + " (" + reason + ")");
            }
        }
    }

    private void open(String brandId, String dialogId, DialogMetadata call) {
        if (call.isTerminated() || call.getUrl() == null || !opened.add(key(brandId, dialogId))) {
            return;
        }
        Activity activity = resumed.get();
        if (activity == null) {
            Logger.warn(TAG, "No activity to open the call of dialog " + dialogId + " over");
            opened.remove(key(brandId, dialogId));
            return;
        }
        Logger.debug(TAG, "Opening the call screen of dialog " + dialogId);
        AppContext.instance.runOnUiThread(() -> activity.startActivity(
                CobrowseActivity.createIntent(activity, call.getUrl(), dialogId, brandId, call.isVideo())));
    }
}
