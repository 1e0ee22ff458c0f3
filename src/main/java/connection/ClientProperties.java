/*
 * Builds this client's description as JSON text: OS, OS release, device model and SDK version,
 * assembled again on every call.
 */
package connection;

import android.os.Build;

import core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes this client to the messaging server in the socket's Client-Properties header.
 */
public class ClientProperties {

    public String getHeaderValue() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("os", "ANDROID");
            properties.put("osVersion", Build.VERSION.RELEASE);
            properties.put("deviceModel", Build.MODEL);
            properties.put("sdkVersion", AppContext.instance.getSdkVersion());
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, which these string values
            // cannot be, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return properties.toString();
    }
}
