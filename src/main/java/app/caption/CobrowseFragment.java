/*
 * Hosts a web view that loads a cobrowse URL taken from the fragment arguments and closes the
 * session when broadcasts or callbacks report that the matching dialog or call has ended. Camera
 * and microphone requests from the page are mapped to Android runtime permissions through an
 * activity-result launcher, and the page request is granted or denied from the combined result.
 * onAttach registers the launcher and picks the listener, onCreate reads the arguments, and
 * onViewCreated sets the title and builds the web view. onResume locks the screen orientation and
 * registers the receivers, and onPause releases both. When the host is CobrowseActivity, a handler
 * started after a page finishes loading re-checks picture-in-picture once a second and hides the
 * web view while that mode is active.
 */
package app.caption;

import res.FeatureFlags;
import res.Ids;
import res.LayoutIds;
import res.Strings;

import ams.dialogs.Dialog;
import model.DialogMetadata;

import kotlin.Unit;

import web.CobrowseListener;
import web.ReceiverRegistrar;
import web.WebViewUtils;

import preferences.PreferenceManager;

import logging.Logger;

import app.ui.util.AccessibilityUtils;
import app.ui.util.PermissionUtils;

import config.ConfigReader;

import permissions.PermissionType;

import utils.BroadcastReceiverBuilder;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import messaging.core.AppContainer;
import messaging.core.MessagingController;

import cobrowse.CobrowseManager;

/**
 * Ends the session in one of two ways: by closing the CobrowseActivity host when the
 * cobrowseInActivity flag is on, or otherwise by asking the parent PreviewListener to close its
 * preview.
 */
public class CobrowseFragment extends Fragment implements CobrowseListener {

    private static final String TAG = "CobrowseFragment";

    /**
     * Filled from the arguments in onCreate; dialogId is matched against broadcast extras and
     * callback ids to decide whether an event belongs to this session.
     */
    private String url;
    private String dialogId;
    private String brandId;
    /**
     * Set to the parent fragment when it implements PreviewListener, else to a no-op listener; it
     * is reset to no-op on detach, so later calls through it do nothing.
     */
    private PreviewListener listener;
    /**
     * Stays null unless a page has finished loading inside CobrowseActivity, and while it is null
     * the periodic picture-in-picture refresh never runs.
     */
    private Handler handler;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Holds the most recent page permission request so the launcher callback can answer it; each
     * new request overwrites it.
     */
    private PermissionRequest pendingPermissionRequest;

    private BroadcastReceiver actionsReceiver;

    private BroadcastReceiverBuilder cobrowseReceiver;

    private BroadcastReceiverBuilder updateReceiver;

    /**
     * -1 means no orientation is saved; the value captured on resume is restored and cleared on
     * pause.
     */
    private int savedOrientation = -1;
    private WebView webView;

    public CobrowseFragment() {
    }

    private void notifyActivityState(boolean isInPip) {
        Activity activity = getActivity();
        if (activity instanceof CobrowseActivity) {
            ((CobrowseActivity) activity).setPictureInPictureActive(isInPip);
        }
    }

    /**
     * Hides the web view only when the host is CobrowseActivity and in picture-in-picture; any
     * other host or state shows it.
     */
    private void updatePipVisibility() {
        Activity activity = getActivity();
        if (activity instanceof CobrowseActivity && activity.isInPictureInPictureMode()) {
            WebViewUtils.setVisibility(webView, false);
        }else {
            WebViewUtils.setVisibility(webView, true);
        }
    }

    /**
     * Reads the per-brand flag recording whether the camera permission dialog was already shown
     * and passes it with code 2 to PermissionUtils; nothing happens once the fragment is detached.
     */
    private void requestCameraPermission() {
        boolean dialogShown = PreferenceManager.getInstance().getBoolean("pref_camera_permission_dialog_status", brandId, false);
        if (getActivity() != null) {
            PermissionUtils.handleNotGrantedPermission(brandId, 2, Manifest.permission.CAMERA,
                    PermissionType.PHOTO_SHARING, dialogShown, getActivity());
        }
    }

    /**
     * The closed id is compared with the controller's current default dialog, not with this
     * fragment's dialogId; an action other than the two handled ones leaves receivedId null.
     */
    private void handleBroadcastIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            String receivedId = null;
            switch (action) {
                case "BROADCAST_UPDATE_DIALOG_CLOSED":
                    receivedId = intent.getStringExtra("DIALOG_ID");
                    break;
                case "BROADCAST_UPDATE_CONVERSATION_CLOSED":
                    receivedId = intent.getStringExtra("CONVERSATION_ID");
                    break;
            }

            MessagingController mc = AppContainer.getInstance().getMessagingController();
            // An absent or uninitialized controller makes the broadcast a no-op.
            if (mc != null && mc.isInitialized()) {
                Dialog currentDialog = mc.dialogManager.getDefault();
                if (currentDialog != null && TextUtils.equals(currentDialog.getDialogId(), receivedId)) {
                    endCobrowse();
                }
            }
        }
    }

    /**
     * Same flow as the camera case, using the record-audio preference flag and code 3.
     */
    private void requestRecordPermission() {
        boolean dialogShown = PreferenceManager.getInstance().getBoolean("pref_record_permission_dialog_status", brandId, false);
        if (getActivity() != null) {
            PermissionUtils.handleNotGrantedPermission(brandId, 3, Manifest.permission.RECORD_AUDIO,
                    PermissionType.VOICE_RECORDING, dialogShown, getActivity());
        }
    }

    /**
     * Maps each granted Android permission back to its web resource, and for each denied one
     * starts the follow-up permission flow.
     */
    private void handlePermissionResult(Map<String, Boolean> permissions) {

        List<String> grantedPermissions = new ArrayList<>();
        for (Map.Entry<String, Boolean> result : permissions.entrySet()) {
            String permission = result.getKey();
            boolean isGranted = result.getValue();
            switch (permission) {
                case Manifest.permission.CAMERA:
                    if (isGranted) {
                        grantedPermissions.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                    } else {
                        requestCameraPermission();
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (isGranted) {
                        grantedPermissions.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                    } else {
                        requestRecordPermission();
                    }
                    break;
                default:
                    Logger.log.d(TAG, "Unsupported permission: " + permission);
            }
        }

        if (pendingPermissionRequest != null) {
            // The page request is all or nothing: if the page asked for video and audio and only
            // the camera was granted, 1 < 2 and the whole request is denied.
            if (grantedPermissions.size() < pendingPermissionRequest.getResources().length) {
                pendingPermissionRequest.deny();
            } else {
                pendingPermissionRequest.grant(grantedPermissions.toArray(new String[0]));
            }
        }
    }

    /**
     * The local brandId read from the extras hides the field, so the metadata lookup uses the
     * broadcast's brand, while the dialog match uses the field dialogId.
     */
    private void onCobrowseReceived(Context context, Intent intent) {
        String dialogid = intent.getStringExtra("dialogId");
        String brandId = intent.getStringExtra("brandId");
        boolean isMainDialogResolved = intent.getBooleanExtra("isMainDialogResolved", false);
        if (TextUtils.equals(dialogId, dialogid)) {
            DialogMetadata metadata = CobrowseManager.INSTANCE.getDialogMetadata(brandId, dialogid);
            Logger appLog = Logger.log;
            appLog.d(TAG, "CoBrowseLogic cobrowsefragment registerCobrowseReceivedReceiver brandId: "+ brandId +
                    " callback " + dialogid + "   mDialogId:" + dialogId + "   metdata: " + (metadata != null));
            // Ends when the known call is terminated, or when the main dialog has been resolved,
            // whatever the metadata says.
            if ((metadata != null && metadata.isTerminated()) || isMainDialogResolved) {
                endCobrowse();
            }
        }
    }

    /**
     * Pins the activity to its current orientation, for example ORIENTATION_LANDSCAPE becomes
     * SCREEN_ORIENTATION_LANDSCAPE; any other configuration value leaves the requested orientation
     * as it is.
     */
    private void holdCurrentOrientation() {
        int config = getResources().getConfiguration().orientation;
        Logger appLog = Logger.log;
        appLog.d(TAG, "holdCurrentOrientation: config = " + (config == Configuration.ORIENTATION_PORTRAIT ? "Configuration.ORIENTATION_PORTRAIT" : "Configuration.ORIENTATION_LANDSCAPE"));
        appLog.d(TAG, "holdCurrentOrientation: old orientation = "+ requireActivity().getRequestedOrientation());
        // Saving only when the slot is -1 keeps the value from before the first lock if this runs
        // again before onPause restores it.
        if (savedOrientation == -1) {
            savedOrientation = requireActivity().getRequestedOrientation();
        }
        appLog.d(TAG,"holdCurrentOrientation: Getting old orientation: " + savedOrientation);
        if (config == Configuration.ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (config == Configuration.ORIENTATION_LANDSCAPE) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void onDialogClosed(Context context, Intent intent) {
        handleBroadcastIntent(intent);
    }

    // Re-checks the picture-in-picture state every second while the web view exists.
    private class PeriodicRefreshTask implements Runnable {

        /**
         * Reposts itself before the asynchronous picture-in-picture check; the chain stops once
         * webView or handler has been cleared on destroy, because nothing is reposted then.
         */
        @Override
        public void run() {
            WebView view = webView;
            if (view != null) {
                updatePipVisibility();
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
                WebViewUtils.checkPictureInPicture(view, aBoolean -> {
                    notifyActivityState(aBoolean);
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Needs url already read in onCreate; file and content access are turned off, JavaScript is
     * enabled and media may autoplay without a user gesture.
     */
    private void setupWebView(@NonNull View view) {
        webView = view.findViewById(Ids.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // A request that arrives after detach is left unanswered.
                if (getContext() == null) {
                    return;
                }
                requestAndroidPermissions(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                if (getContext() == null) {
                    return;
                }
                // Dismisses the child dialog tagged "dialog" when the page withdraws its
                // permission request.
                DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("dialog");
                if (fragment != null) {
                    fragment.dismiss();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log.d(TAG, "onPageFinished sdk - " + Build.VERSION.SDK_INT);
                // Writes the page markup length to the debug log after each load.
                webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", CobrowseFragment::logHtml);
                FragmentActivity activity = getActivity();

                // The null check starts the refresh chain once, on the first finished load,
                // instead of adding another chain on every page load.
                if (handler == null && activity instanceof CobrowseActivity) {
                    handler = new Handler();
                    handler.postDelayed(new PeriodicRefreshTask(), 1000);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.log.w(TAG, "PCI receive  error: " + error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.log.w(TAG, "PCI receive http error: " + errorResponse);
            }

            // Returning false lets the web view follow the redirect itself; the URL is only
            // logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log.w(TAG, "PCI receive  redirect: " + url);
                return false;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Logs only the markup length, with 0 for a null result.
     */
    private static void logHtml(String value) {
        Logger.log.d("HTML", "length: " + (value == null ? 0 : value.length()));
    }

    /**
     * The keys here must match the ones read in onCreate and onViewCreated.
     */
    public static Bundle createArguments(String url, String dialogId, String brandId, boolean isVideo) {
        Bundle args = new Bundle();
        args.putString("dialogId", dialogId);
        args.putString("url", url);
        args.putString("brandId", brandId);
        args.putBoolean("is_video", isVideo);
        return args;
    }

    public static CobrowseFragment newInstance(String url, String dialogId, String brandId, boolean isVideo) {
        CobrowseFragment fragment = new CobrowseFragment();
        fragment.setArguments(createArguments(url, dialogId, brandId, isVideo));
        return fragment;
    }

    /**
     * A new builder is created when the field is null; register() on an existing builder is
     * reached only if an earlier unregister failed and left the field set.
     */
    private void registerCobrowseReceivers() {
        if (cobrowseReceiver == null) {
            Logger.log.d(TAG, "CoBrowseLogic cobrowsefragment registerCobrowseReceivedReceiver");
            cobrowseReceiver = new BroadcastReceiverBuilder.Builder()
                    .addAction("BROADCAST_COBROWSE_RECEIVED")
                    .build(this::onCobrowseReceived);
        } else {
            cobrowseReceiver.register();
        }
        if (actionsReceiver == null) {
            // Registered through ReceiverRegistrar once per resume cycle, with this fragment as
            // the CobrowseListener.
            actionsReceiver = ReceiverRegistrar.register(requireActivity(), this);
        }
    }

    /**
     * Each supported web resource is mapped to an Android permission, and unsupported ones leave
     * null slots that are dropped. For example, [VIDEO_CAPTURE, MIDI_SYSEX] launches only CAMERA,
     * so even a granted camera gives 1 < 2 and the page request is denied.
     */
    private void requestAndroidPermissions(final PermissionRequest request) {
        pendingPermissionRequest = request;
        String[] requestedResources = request.getResources();
        String[] resources = new String[requestedResources.length];

        for (int i = 0; i < requestedResources.length; i++) {
            String requestedResource = requestedResources[i];

            switch (requestedResource) {
                case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                    resources[i] = Manifest.permission.CAMERA;
                    break;
                case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                    resources[i] = Manifest.permission.RECORD_AUDIO;
                    break;
            }
        }

        List<String> permissions = new ArrayList<>();
        for (String resource : resources) {
            if (resource != null) {
                permissions.add(resource);
            }
        }
        // The launcher comes from onAttach, so this must run while the fragment is attached.
        permissionLauncher.launch(permissions.toArray(new String[0]));
    }

    /**
     * Each receiver is released in its own try block so a failure does not skip the rest; a failed
     * one keeps its field set. This is called from onPause and again from onDestroy, where the
     * null checks make the second pass a no-op.
     */
    private void unregisterReceivers() {
        if (actionsReceiver != null) {
            try {
                requireActivity().unregisterReceiver(actionsReceiver);
                actionsReceiver = null;
            } catch (Exception e) {
                Logger.log.e(TAG, "Failed to unregister cobrowse actions receiver", e);
            }
        }
        if (cobrowseReceiver != null) {
            try {
                cobrowseReceiver.unregister();
                cobrowseReceiver = null;
            } catch (Exception e) {
                Logger.log.e(TAG, "Failed to unregister cobrowse state receiver", e);
            }
        }
        if (updateReceiver != null) {
            try {
                updateReceiver.unregister();
                updateReceiver = null;
            } catch (Exception e) {
                Logger.log.e(TAG, "Failed to unregister cobrowse state receiver", e);
            }
        }
    }

    /**
     * Picks the video or voice call title string and hands it to the listener.
     */
    private void applyVideoMode(boolean isVideo) {
        int newTitle = isVideo ? Strings.videoCallTitle : Strings.voiceCallTitle;
        if (listener != null) {
            listener.setTitle(newTitle);
        }
    }

    /**
     * Always returns true, which closeDialogIfMatches reports as handled; in the fallback branch
     * nothing happens without a parent fragment.
     */
    private boolean endCobrowse() {
        FragmentActivity activity = getActivity();
        if (ConfigReader.getBoolean(FeatureFlags.cobrowseInActivity) && activity instanceof CobrowseActivity) {
            closeCobrowse();
        } else {
            if (getParentFragment() != null) {
                if (listener != null) {
                    listener.closePreview();
                }
            }
        }
        return true;
    }

    /**
     * Leaves picture-in-picture through the activity's own method when it is active, and otherwise
     * finishes the activity.
     */
    private void closeCobrowse() {
        Activity activity = getActivity();
        if (activity != null && activity.isInPictureInPictureMode() && activity instanceof CobrowseActivity) {
            ((CobrowseActivity) activity).closeFromPictureInPicture();
        } else if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cobrowseFragment, container, false);
    }

    /**
     * Resumes the web view and re-applies picture-in-picture visibility.
     */
    @Override
    public void onBecomeVisible() {
        WebViewUtils.onResume(webView);
        updatePipVisibility();
    }

    @Override
    public void onCobrowseResumed() {
        WebViewUtils.resumeTimers(webView);
        updatePipVisibility();
    }

    @Override
    public void onBecomeHidden() {
        WebViewUtils.onPause(webView);
    }

    /**
     * The title is set from is_video before the web view starts loading the URL.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            applyVideoMode(args.getBoolean("is_video"));
        }
        setupWebView(view);
        view.setClickable(true);
    }

    /**
     * Locks orientation before registering the update and cobrowse receivers; onPause undoes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            AccessibilityUtils.requestFocusDelayed(webView);
        }
        holdCurrentOrientation();
        registerUpdateReceivers();
        registerCobrowseReceivers();
    }

    /**
     * Restores the orientation saved on resume and clears the slot, so the next resume captures a
     * fresh value.
     */
    @Override
    public void onPause() {
        unregisterReceivers();
        // The orientation locked in onResume is released here and locked again on the next resume.
        requireActivity().setRequestedOrientation(savedOrientation);
        savedOrientation = -1;
        super.onPause();
    }

    /**
     * Ends the manager session with reason "endCall" and closes the host directly, without the
     * feature-flag check in endCobrowse.
     */
    @Override
    public void onCallEnded(String dialogId) {
        if (TextUtils.equals(dialogId, this.dialogId)) {
            CobrowseManager.INSTANCE.endSession(brandId, url, "endCall");
            closeCobrowse();
        }
    }

    /**
     * Listens for both dialog-closed and conversation-closed actions and routes them to
     * handleBroadcastIntent.
     */
    protected void registerUpdateReceivers() {
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiverBuilder.Builder()
                    .addAction("BROADCAST_UPDATE_DIALOG_CLOSED")
                    .addAction("BROADCAST_UPDATE_CONVERSATION_CLOSED")
                    .build(CobrowseFragment.this::onDialogClosed);
        } else {
            updateReceiver.register();
        }
    }

    /**
     * Clears the pending callbacks before posting a new task so that only one refresh chain runs
     * after each mode change.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPicture) {
        if (isInPictureInPicture) {
            WebViewUtils.setVisibility(webView, false);
        } else {
            WebViewUtils.setVisibility(webView, true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new PeriodicRefreshTask(), 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            dialogId = args.getString("dialogId");
            brandId = args.getString("brandId");
        }
    }

    /**
     * Registering the result launcher here happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        registerPermissionLauncher();
        if (getParentFragment() instanceof PreviewListener) {
            listener = (PreviewListener) getParentFragment();
        } else {
            listener = new PreviewListener.NoOpPreviewListener();
        }
    }

    public boolean closeDialogIfMatches(String targetDialogId) {
        // Matches either this fragment's dialog id or the literal "dialog.id.current"; any other
        // id returns false without closing.
        if (TextUtils.equals(targetDialogId, dialogId) || TextUtils.equals(targetDialogId, "dialog.id.current")
        ) {
            return endCobrowse();
        }
        return false;
    }

    /**
     * Unregisters the launcher and swaps in a no-op listener so callbacks after detach do not
     * reach the old parent.
     */
    @Override
    public void onDetach() {
        permissionLauncher.unregister();
        listener = new PreviewListener.NoOpPreviewListener();
        super.onDetach();
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
    }

    private void onPermissionResult(Map<String, Boolean> permissions) {
        handlePermissionResult(permissions);
    }

    @Override
    public void onDestroy() {
        // Clearing webView first stops a refresh task that is already running from reposting.
        webView = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            view.setOnClickListener(null);
        }
        // Detaches the clients and stops the refresh handler before the view goes, so page and
        // refresh callbacks cannot run against a destroyed view.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        webView = null;
        super.onDestroyView();
    }

}
