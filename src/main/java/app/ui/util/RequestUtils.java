package app.ui.util;

import g.c_2;
import g.h_2;

public abstract class RequestUtils {
    /**
     * A null callback is ignored; otherwise it receives one freshly built request.
     */
    public static final void sendRequest(c_2 resultCallback) {
        if (resultCallback != null) {
            resultCallback.a(new h_2.a_2().c(h.g_2.d_2.a).a());
        }
    }
}
