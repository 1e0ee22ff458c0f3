package web;

import android.view.View;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Co-browse web view helpers; each does nothing for a null view.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    public static void setVisibility(WebView webView, boolean visible) {
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Asks the page whether it shows an element in its own picture-in-picture window.
     */
    public static void checkPictureInPicture(WebView webView, Function1<Boolean, Unit> callback) {
        if (webView != null) {
            webView.evaluateJavascript("document.pictureInPictureElement != null",
                    value -> callback.invoke("true".equals(value)));
        }
    }

    public static void onResume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void resumeTimers(WebView webView) {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    public static void onPause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }
}
