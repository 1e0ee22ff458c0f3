/*
 * Sets the picture-in-picture actions for a dialog: none unless voice actions are requested,
 * otherwise a single end-call action that broadcasts ACTION_END_CALL with the dialog id to this
 * app's own package.
 */
package pip;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.graphics.drawable.Icon;

import java.util.Collections;

import com.evdedex.infra.messaging_ui.R;

import web.ReceiverRegistrar;

/**
 * The co-browse screen's picture-in-picture window: with voice actions it offers an "end call"
 * action, which ends the dialog's call through the co-browse actions broadcast.
 */
public final class PictureInPictureConfig {

    private PictureInPictureConfig() {
    }

    public static PictureInPictureParams.Builder configure(PictureInPictureParams.Builder builder, Activity activity, String dialogId,
                                                           Boolean isVideo, Boolean addVoiceActions) {
        if (!Boolean.TRUE.equals(addVoiceActions)) {
            // Null or false clears the actions with an empty list, so earlier actions do not stay
            // in place.
            return builder.setActions(Collections.emptyList());
        }
        Intent endCall = new Intent(ReceiverRegistrar.ACTION_END_CALL).setPackage(activity.getPackageName()).putExtra("dialogId", dialogId);
        // dialogId must not be null here; its hash is the request code, so each dialog gets its
        // own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent intent = PendingIntent.getBroadcast(activity, dialogId.hashCode(), endCall,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String title = activity.getString(R.string.end_call);
        return builder.setActions(Collections.singletonList(
                new RemoteAction(Icon.createWithResource(activity, R.drawable.end_call), title, title, intent)));
    }
}
