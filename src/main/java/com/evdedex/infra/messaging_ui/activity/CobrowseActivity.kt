/*
 * Hosts a cobrowse call screen: the launching intent carries a URL, dialog id, brand id and call
 * kind, which go to a fragment in the container and set the title. Back, the toolbar home button
 * and the home gesture each first try picture-in-picture. When that fails, the activity finishes
 * with its task. The current dialog id gates picture-in-picture, so it must be set before any
 * entry is tried. A permission-protected broadcast closes the screen, and the brand is marked
 * active in the session tracker when the fragment is shown and inactive on destroy.
 */
package com.evdedex.infra.messaging_ui.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.MenuItem

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

import com.evdedex.infra.messaging_ui.R

import app.caption.CobrowseFragment
import logging.AppLog
import messaging.core.AppContainer
import pip.PictureInPictureConfig
import session.CobrowseSessionTracker

class CobrowseActivity : AppCompatActivity(), Consumer<PictureInPictureModeChangedInfo> {

    companion object {
        private const val EXTRA_COBROWSE_URL = "cobrowse.url"
        private const val EXTRA_COBROWSE_DIALOG_ID = "cobrowse.dialog_id"
        private const val EXTRA_COBROWSE_BRAND_ID = "cobrowse.brand_id"
        private const val EXTRA_IS_VIDEO = "cobrowse.is_video"

        /**
         * Builds the launch intent. With JvmStatic, Java callers reach it as a static method that
         * takes the activity as its first argument.
         */
        @JvmStatic
        fun Activity.createIntent(url: String, dialogId: String, brandId: String, isVideoCall: Boolean): Intent {
            return Intent(this, CobrowseActivity::class.java)
                .putExtra(EXTRA_COBROWSE_URL, url)
                .putExtra(EXTRA_COBROWSE_DIALOG_ID, dialogId)
                .putExtra(EXTRA_COBROWSE_BRAND_ID, brandId)
                .putExtra(EXTRA_IS_VIDEO, isVideoCall)
        }
    }

    /**
     * Call kind of the current dialog, read from the intent. It picks the title and is passed into
     * the picture-in-picture setup.
     */
    private var isVideoCall: Boolean = false
    private var closeReceiver: BroadcastReceiver? = null
    /**
     * Dialog id of the shown fragment. While it is null, picture-in-picture is never entered.
     */
    private var dialogId: String? = null

    override fun getMaxNumPictureInPictureActions(): Int = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added here and removed in onDestroy, so the action bar follows picture-in-picture
        // changes for the activity's whole life.
        addOnPictureInPictureModeChangedListener(this)
        setContentView(R.layout.activity_cobrowse)

        isVideoCall = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)

        val myToolBar = this.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolBar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // Only on first creation. After recreation, the fragment manager restores the existing
        // fragment by itself.
        if (savedInstanceState == null) {
            dialogId = intent.getStringExtra(EXTRA_COBROWSE_DIALOG_ID)
            showCobrowseFragment(intent)
            restoreCobrowseSession(intent)
        }

        setTitleForCall(isVideoCall)

        // A receiver that fails to register is not kept.
        val receiver = closeReceiver ?: object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finishAndRemoveTask()
            }
        }.let { rec ->
            val filter = IntentFilter("action.close_silently")
            val permission = packageName + ".com.evdedex.permission.COBROWSE_ACTIONS"
            runCatching {
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // this app reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(rec, filter, permission, null, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    @Suppress("DEPRECATION")
                    registerReceiver(rec, filter, permission, null)
                }
                rec
            }.getOrNull()
        }
        closeReceiver = receiver
        registerBackCallback()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When picture-in-picture cannot be entered, the callback disables itself and
                // dispatches again, so the next handler (by default, finishing the activity) runs
                // instead of this one.
                if (!enterPictureInPicture()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val dialogId = intent.getStringExtra(EXTRA_COBROWSE_DIALOG_ID)
        // Intents with no dialog id, or with the current one, are ignored. Only a different dialog
        // replaces the fragment, and becomes the current one with its kind of call.
        if (dialogId == null || dialogId == this.dialogId) return
        this.dialogId = dialogId
        isVideoCall = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)
        setTitleForCall(isVideoCall)
        showCobrowseFragment(intent)
    }

    private fun showCobrowseFragment(intent: Intent) {
        // A missing string extra returns before the tracker is touched or the fragment changes.
        val url = intent.getStringExtra(EXTRA_COBROWSE_URL) ?: return
        val dialogId = intent.getStringExtra(EXTRA_COBROWSE_DIALOG_ID) ?: return
        val brandId = intent.getStringExtra(EXTRA_COBROWSE_BRAND_ID) ?: return
        val isVideoCall = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)
        CobrowseSessionTracker.setActive(brandId, true)

        val fragment = CobrowseFragment.newInstance(url, dialogId, brandId, isVideoCall)
        // replace drops whatever fragment the container holds, so a new dialog swaps out the old
        // one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.cobrowse_container, fragment, "CobrowseFragment")
            .commit()
    }

    private fun restoreCobrowseSession(intent: Intent) {
        val dispatcher = AppContainer.getInstance().messagingController
        // Returns silently unless the controller is initialized and both the brand's
        // authentication params and the view params exist. Only then does the conversation move to
        // the foreground.
        if (!dispatcher.isInitialized) return

        val brandId = intent.getStringExtra(EXTRA_COBROWSE_BRAND_ID) ?: return
        val authenticationParams = dispatcher.brandManager.getAuthenticationParams(brandId) ?: return
        val viewParams = dispatcher.getConversationViewParams() ?: return
        dispatcher.moveToForeground(brandId, authenticationParams, viewParams)
    }

    private fun setTitleForCall(isVideoCall: Boolean) {
        val title = if (isVideoCall) R.string.cobrowse_video_call_title else R.string.cobrowse_voice_call_title
        setTitle(getString(title))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Entering picture-in-picture consumes the click. Otherwise the activity finishes
                // and default handling still runs.
                if (enterPictureInPicture()) true
                else {
                    finish()
                    super.onOptionsItemSelected(item)
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun enterPictureInPicture(): Boolean = tryEnterPictureInPicture()

    override fun accept(info: PictureInPictureModeChangedInfo) {
        updateActionBarVisibility(info.isInPictureInPictureMode)
    }

    override fun onStop() {
        super.onStop()
        // A stop while in picture-in-picture, as when the window is dismissed, ends the activity
        // and removes its task.
        if (isInPictureInPictureMode) finishAndRemoveTask()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // On the home gesture the screen either goes to picture-in-picture or ends its task, so it
        // is never left in the background.
        if (!enterPictureInPicture()) finishAndRemoveTask()
    }

    private fun updateActionBarVisibility(isInPictureInPictureMode: Boolean) {
        if (isInPictureInPictureMode) supportActionBar?.hide()
        else supportActionBar?.show()
    }

    private fun tryEnterPictureInPicture(addVoiceActions: Boolean = true): Boolean {
        // Returns false without building params when no dialog is current.
        val dialogId = dialogId ?: return false
        val params = buildPictureInPictureParams(dialogId, addVoiceActions)
        // enterPictureInPictureMode reports success. A throw is logged and counts as false.
        return runCatching {
            enterPictureInPictureMode(params)
        }.onFailure { throwable ->
            AppLog.error("CobrowseActivity", "Failed to enter picture in picture mode", throwable)
        }.getOrDefault(false)
    }

    private fun buildPictureInPictureParams(dialogId: String, addVoiceActions: Boolean): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
            .also {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    it.setSeamlessResizeEnabled(true)
                }
            }
            .setAspectRatio(Rational(150, 100))

        // The builder goes to PictureInPictureConfig with this activity, the dialog id, the call
        // kind and the action flag before it is built.
        return PictureInPictureConfig.configure(builder, this, dialogId, isVideoCall, addVoiceActions).build()
    }

    fun updatePictureInPictureParams(addVoiceActions: Boolean) {
        // Outside picture-in-picture nothing is rebuilt. runCatching is inline, so the return on a
        // null dialog id leaves this method.
        if (!isInPictureInPictureMode) return
        runCatching {
            val dialogId = dialogId ?: return
            setPictureInPictureParams(buildPictureInPictureParams(dialogId, addVoiceActions))
        }.onFailure { throwable ->
            AppLog.error("CobrowseActivity", "Failed to set picture in picture params", throwable)
        }
    }

    /** Closes the cobrowse screen and removes its task. */
    fun closeCobrowse() {
        finishAndRemoveTask()
    }

    /** The call ended while in picture-in-picture: the window and its task go. */
    fun closeFromPictureInPicture() {
        closeCobrowse()
    }

    /**
     * The page shows its own picture-in-picture window: the "end call" action is offered only
     * while it does not.
     */
    fun setPictureInPictureActive(isInPip: Boolean) {
        // True from the page rebuilds the params with addVoiceActions false; false turns them back
        // on.
        updatePictureInPictureParams(!isInPip)
    }

    override fun onDestroy() {
        // The reference is cleared only when unregistering succeeds.
        runCatching { closeReceiver?.let { unregisterReceiver(it) } }
            .onSuccess { closeReceiver = null }
        // Pairs with setActive(true) in showCobrowseFragment, using the brand from the activity's
        // intent.
        intent?.getStringExtra(EXTRA_COBROWSE_BRAND_ID)?.let { brandId ->
            CobrowseSessionTracker.setActive(brandId, false)
        }
        removeOnPictureInPictureModeChangedListener(this)
        super.onDestroy()
    }
}
