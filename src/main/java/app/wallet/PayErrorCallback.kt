/*
 * Rejects the given promise with one fixed coded error whenever a Play services task fails.
 */
package app.wallet

import com.google.android.gms.tasks.OnFailureListener
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

class PayErrorCallback(private val promise: Promise) : OnFailureListener {
  override fun onFailure(error: Exception) {
      promise.reject(CodedException("ERROR: Unable to access pay api"))
  }
}
