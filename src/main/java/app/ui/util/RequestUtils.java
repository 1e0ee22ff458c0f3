/*
 * Launches the system photo picker limited to images through the given launcher; a null launcher
 * does nothing, and the result goes to the launcher's own callback.
 */
package app.ui.util;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

public abstract class RequestUtils {
    public static final void sendRequest(ActivityResultLauncher<PickVisualMediaRequest> resultCallback) {
        if (resultCallback != null) {
            resultCallback.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }
    }
}
