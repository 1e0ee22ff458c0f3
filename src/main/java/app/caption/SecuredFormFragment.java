/*
 * Shows a form page in a WebView and turns JSON messages that the page sends through a JavaScript
 * bridge into status updates for one invitation. A "viewed" message marks the invitation viewed. A
 * "submit" message stores the page's token, resends the form and closes the screen. "error",
 * "aborted" or any other state shows a dialog whose confirm button closes the screen. On every
 * start the activity's orientation is locked, and the orientation captured the first time is given
 * back when the form closes. Closing reports to the parent fragment when it implements
 * PreviewListener. Bridge messages count only while the loaded page shares scheme, host and port
 * with the starting url.
 */
package app.caption;

import resources.FeatureFlags;
import resources.Ids;
import resources.LayoutIds;
import resources.Strings;
import resources.ThemeIds;

import ams.dialogs.Invitation;

import app.dialogs.ConversationDialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.util.AccessibilityUtils;

import logging.Logger;

import errors.ErrorCode;

import model.DeliveryStatus;

import messaging.core.AppContainer;

import org.json.JSONException;
import org.json.JSONObject;

import config.ConfigReader;

/**
 * Secured form preview screen ( to show PCI content )
 */

public class SecuredFormFragment extends Fragment {

    /**
     * Assigned in onAttach. When getParentFragment() is not a PreviewListener, a no-op listener is used, so later
     * calls on controller need no null check.
     */
    private PreviewListener controller;
    private WebView webView;
    /**
     * Last state string the page sent. It stays null until a message with a readable "state"
     * arrives, and onConfirmDialogClick uses null to record the form as viewed.
     */
    private String state = null;

    /**
     * Form address from the "url" argument. It is also the origin that bridge messages are checked
     * against.
     */
    private String pageUrl;
    /**
     * Written by WebViewClient callbacks on the UI thread and read in onPCIMessage, which the
     * WebView runs on a background thread, hence volatile.
     */
    private volatile String loadedUrl;
    /**
     * Key passed to every status update and to resendForm.
     */
    private String invitationId;
    /**
     * Only passed to controller.onUploadStatus in onActivityCreated.
     */
    private String formTitle;

    /**
     * Integer.MIN_VALUE marks "not yet captured", so only the first holdCurrentOrientation call stores the
     * activity's requested orientation.
     */
    private int savedOrientation = Integer.MIN_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.INSTANCE.debug("SecuredFormFragment", "On Create");
        // With no arguments, all three fields stay null.
        if (getArguments() != null) {
            pageUrl = getArguments().getString("url");
            invitationId = getArguments().getString("invitation_id");
            formTitle = getArguments().getString("form_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.INSTANCE.debug("SecuredFormFragment", "onActivityCreated");
        View view = inflater.inflate(LayoutIds.FORM, container, false);
        webView = view.findViewById(Ids.WEB_VIEW);
        if (getArguments() != null) {
            pageUrl = getArguments().getString("url");
        }
        Logger.INSTANCE.debug("SecuredFormFragment", "Url = " + pageUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Needed for the bridge and for the script run in onPageFinished.
        webSettings.setJavaScriptEnabled(true);

        // setForceDark exists only from API 29, which is the first level above P. Dark rendering
        // is forced only when both config flags are enabled and is turned off otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (isFeatureSupported(FeatureFlags.DARK_MODE_WEB) && isFeatureSupported(FeatureFlags.DARK_MODE_UI)) {
                webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }

        // Page scripts reach WebAppInterface as window.android, for example
        // android.onPCIMessage('{"state":"viewed"}').
        webView.addJavascriptInterface(new WebAppInterface(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set when loading starts, so once a new page begins loading, messages are judged
                // against that page's address and not the previous one.
                loadedUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadedUrl = url;
                Logger.INSTANCE.debug("SecuredFormFragment", "onPageFinished sdk - " + Build.VERSION.SDK_INT);
                // The page's HTML is fetched only so that its length can be logged, with a null
                // result logged as 0.
                webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                        html -> logHtml(html));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.INSTANCE.warn("SecuredFormFragment", "PCI receive  error: " + error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.INSTANCE.warn("SecuredFormFragment", "PCI receive http error: " + errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.INSTANCE.warn("SecuredFormFragment", "PCI receive  redirect: " + url);
                // Returning false lets the WebView follow the redirect itself. onPageStarted then
                // records the new address, so a redirect to another origin silences the bridge.
                return false;
            }

            private static void logHtml(String s) {
                Logger.INSTANCE.debug("SecuredFormFragment", "HTML length: " + (s == null ? 0 : s.length()));
            }
        });
        webView.loadUrl(pageUrl);

        // Registering a listener makes the root view clickable, so taps on it are consumed here
        // even though the handler does nothing.
        view.setOnClickListener(SecuredFormFragment::onContainerClick);
        return view;
    }

    private boolean isFeatureSupported(int feature){
        return ConfigReader.isEnabled(feature);
    }

    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Its methods run on a WebView thread, not the UI thread, so UI work is posted through
     * finishOnUiThread and showErrorDialog.
     */
    private class WebAppInterface {
        @JavascriptInterface
        public void onPCIMessage(String message) {
            if (!isSameOrigin(loadedUrl, pageUrl)) {
                Logger.INSTANCE.warn("WebAppInterface", "Ignoring message from page outside the form origin");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(message);
                // A missing "state" throws JSONException, which is caught below. Any state that is
                // read is kept, even an unknown one, so state is no longer null.
                state = jsonObject.getString("state");
                Logger.INSTANCE.debug("WebAppInterface", "the state is: " + state);
                if (state.equalsIgnoreCase("viewed")) {
                    recordViewed();
                } else if (state.equalsIgnoreCase("submit")) {
                    // A missing token throws before anything is stored or resent, so the screen
                    // stays open.
                    String token = jsonObject.getString("token");
                    // The page's token is the submission's id, which the submitted form message
                    // carries.
                    AppContainer.getInstance().getMessagingController().conversationManager.invitationStore
                            .updateSubmission(invitationId, token);
                    // The submission is stored first, then the form is resent, then the screen
                    // closes.
                    AppContainer.getInstance().getMessagingController().resendForm(invitationId);
                    finishOnUiThread();
                } else if (state.equalsIgnoreCase("error")) {
                    AppContainer.getInstance().getMessagingController().conversationManager.updateFormStatus(invitationId, Invitation.Status.ERROR, DeliveryStatus.ERROR);
                    showErrorDialog();
                } else if (state.equalsIgnoreCase("aborted")) {
                    AppContainer.getInstance().getMessagingController().conversationManager.updateFormStatus(invitationId, Invitation.Status.ABORTED, DeliveryStatus.ABORTED);
                    showErrorDialog();
                } else {
                    Logger.INSTANCE.info("WebAppInterface", "Couldn't parse the response");
                    showErrorDialog();
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged: no status changes and no dialog is shown.
                Logger.INSTANCE.error("WebAppInterface", ErrorCode.ERR_000000E6, "Exception while parsing json.", e);
            }
        }
    }

    /**
     * Sets both the invitation status and the delivery status to VIEWED. It is called from the
     * bridge and from the dialog's confirm button.
     */
    private void recordViewed() {
        AppContainer.getInstance().getMessagingController().conversationManager.updateFormStatus(invitationId, Invitation.Status.VIEWED, DeliveryStatus.VIEWED);
    }

    /**
     * Locks to the current configuration, so a device held in landscape gets
     * SCREEN_ORIENTATION_LANDSCAPE. Any other value leaves the request unchanged. The original is
     * captured only on the first start, so a later start does not mistake its own earlier lock for
     * the original.
     */
    private void holdCurrentOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        // Any value other than portrait is logged as landscape.
        Logger.INSTANCE.debug("SecuredFormFragment", "holdCurrentOrientation: config = " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));
        Logger.INSTANCE.debug("SecuredFormFragment", "holdCurrentOrientation: old orientation = " + requireActivity().getRequestedOrientation());
        if (savedOrientation == Integer.MIN_VALUE)
            savedOrientation = requireActivity().getRequestedOrientation();
        Logger.INSTANCE.debug("SecuredFormFragment", "holdCurrentOrientation: Getting old orientation: " + savedOrientation);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private static void onContainerClick(View v) {
    }

    /**
     * When the page never sent a readable state, the form is still recorded as viewed before
     * closing.
     */
    private void onConfirmDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (state == null) {
            recordViewed();
        }
        finishOnUiThread();
    }

    /**
     * Only dismisses, leaving the form open.
     */
    private static void onCancelDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Keep this on UI thread
     */
    private void finishForm() {
        // Restores the orientation before the parent is told the form is done.
        restoreOriginalOrientation();
        controller.onDone();
    }

    /**
     * Restore the original orientation
     */
    private void restoreOriginalOrientation() {
        Logger.INSTANCE.debug("SecuredFormFragment", "restoreOriginalOrientation: oldOrientation = " + savedOrientation);
        requireActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public void onDestroy() {
        // A form closed by back, not through finishForm, gives the activity its orientation back too.
        if (savedOrientation != Integer.MIN_VALUE) {
            restoreOriginalOrientation();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // webView is null when no view was created.
        if (webView != null) {
            AccessibilityUtils.requestFocusDelayed(webView);
        }
        holdCurrentOrientation();
    }

    /**
     * Builds and shows the dialog on the UI thread, because the bridge calls it from a background
     * thread. It returns true whether or not the dialog appears. The neutral button closes the
     * form and the negative button only dismisses the dialog.
     */
    public boolean showErrorDialog() {
        requireActivity().runOnUiThread(() -> {
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), ThemeIds.DIALOG).create();
            alertDialog.setCustomTitle(ConversationDialogs.createTitleView(getActivity(), Strings.TITLE));
            alertDialog.setMessage(getString(Strings.MESSAGE));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(Strings.CONFIRM),
                    (dialog, which) -> SecuredFormFragment.this.onConfirmDialogClick(dialog, which));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(Strings.CANCEL), SecuredFormFragment::onCancelDialogClick);
            alertDialog.show();
        });
        return true;
    }

    public void finishOnUiThread() {
        requireActivity().runOnUiThread(SecuredFormFragment.this::finishForm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.INSTANCE.debug("SecuredFormFragment", "onActivityCreated");
        // Depends on onAttach having set controller, which happens before this callback.
        controller.onUploadStatus(true, formTitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that does not implement PreviewListener, or no parent at all, gets the no-op
        // listener.
        if (getParentFragment() instanceof PreviewListener) {
            controller = (PreviewListener) getParentFragment();
        } else {
            controller = new PreviewListener.NoOpPreviewListener();
        }
    }

}
