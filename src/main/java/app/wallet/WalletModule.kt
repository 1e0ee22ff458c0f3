package app.wallet

import android.app.Activity
import android.util.Log
import com.google.android.gms.pay.Pay
import com.google.android.gms.pay.PayClient
import expo.modules.kotlin.Promise
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.oapwalletmodule.OapWalletModuleView

/**
 * Pending save state lives in pendingPromise, which holds one promise at a time and is filled by
 * savePassToWallet.
 */
class WalletModule : Module() {
  /**
   * Tags the screen started by savePassToWallet so OnActivityResult can ignore results meant for
   * other screens.
   */
  private val requestCode: Int = 1000

  /**
   * Assigned only in OnCreate, and only when an activity exists; reading it before that throws an
   * uninitialized-property error.
   */
  private lateinit var walletClient: PayClient

  // Variable to hold the Promise for the ongoing pass saving operation.
  // This allows us to resolve or reject the JavaScript promise when the Android activity returns.
  private var pendingPromise: Promise? = null

  override fun definition() = ModuleDefinition {
    Name("OapWalletModule")

    OnCreate {
      // Initialize the PayClient when the module is created.
      // This client is used to interact with the Google Wallet API.
      // The current activity is required for the client to function correctly.
      val activity = appContext.currentActivity
      if (activity != null) {
        walletClient = Pay.getClient(activity)
      } else {
        Log.e("WalletUtils", "Current activity is null, cannot initialize PayClient.")
      }
    }

    // --- Function to check whether passes can be saved to the wallet ---
    AsyncFunction("canSavePassToWallet") { promise: Promise ->
      val listener = CanSaveCallback(promise)

      // Ask the Pay API for its availability status (request type 2)
      walletClient.getPayApiAvailabilityStatus(2)
        .addOnSuccessListener(FunctionAdapter(listener))
        .addOnFailureListener(PayErrorCallback(promise))
    }

    // The promise is stored before launching so the result handler can settle it later; here it is
    // settled only on failure.
    AsyncFunction("savePassToWallet") { passId: String, promise: Promise ->
      this@WalletModule.pendingPromise = promise

      val activity = appContext.currentActivity
      // A finishing activity is rejected the same way as a missing one.
      if (activity != null && !activity.isFinishing) {
          try {
              walletClient.savePasses(passId, activity, requestCode)
          } catch (e: Exception) {
            // Clearing after rejecting keeps a later activity result from settling the same
            // promise a second time.
            pendingPromise!!.reject("Issue adding to wallet", e.message, e.cause)
            pendingPromise = null
          }
      } else {
          pendingPromise = null
          promise.reject(CodedException("ERROR: Unable to access current activity"))
      }
    }

    // --- Handle the result returned from the Google Wallet add pass screen ---
    // This function listens for the activity result of the screen started in savePassToWallet.
    // It checks the result code to determine if the pass was successfully added,
    // cancelled, or an error occurred.
    OnActivityResult { currentActivity: Activity, payload: OnActivityResultPayload ->
      // Extract the API response codes from the activity result.
      val requestCode = payload.requestCode
      val resultCode = payload.resultCode

      val data = payload.data

      // Check if we have a pending promise to resolve and if the request code matches our defined one.
      if (pendingPromise == null || requestCode != this@WalletModule.requestCode) {
        return@OnActivityResult // Exit if not our intent or no promise to resolve.
      }

      // Every branch resolves instead of rejecting: only RESULT_OK gives true, while cancel, error
      // and unknown codes all give false.
      when (resultCode) {
        Activity.RESULT_OK -> {
          // The pass was saved
          pendingPromise!!.resolve(true)
        }
        Activity.RESULT_CANCELED -> {
          Log.d("WalletActivity", "Pass saving cancelled.")
          pendingPromise!!.resolve(false)
        }
        2 -> {
          // The Pay API reported an error
          val errorMessage = data?.getStringExtra("extra_api_error_message")
          Log.e("WalletActivity", "Error saving pass: $errorMessage")
          pendingPromise!!.resolve(false)
        }
        else -> {
          // Handle other possible resultCodes or unknown results
          Log.w("WalletActivity", "Received unknown result code: $resultCode")
          pendingPromise!!.resolve(false)
        }
      }
      pendingPromise = null
    }

    View(OapWalletModuleView::class) {
      Events("onButtonPress")
    }
  }
}
