// Stand-in for Expo's payload of an activity result, as a module's OnActivityResult gets it.
package expo.modules.kotlin.events

import android.content.Intent

class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)
