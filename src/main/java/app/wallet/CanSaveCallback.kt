package app.wallet

import expo.modules.kotlin.Promise

/**
 * A null response resolves false, same as any nonzero status.
 */
class CanSaveCallback(private val promise: Promise) : (Int?) -> Unit {
  override fun invoke(response: Int?) {
    // A status of `0` means passes can be saved
    if (response == 0) {
        promise.resolve(true)
    } else {
        promise.resolve(false)
    }
  }
}
