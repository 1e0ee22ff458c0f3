// Stand-in for Expo's AppContext: made over the React context by the Expo package, it makes the modules of
// the autolinked list, gives them the current activity and the activity results, and passes their views'
// events on to the JS side.
package expo.modules.kotlin

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.modules.Module

class AppContext(private val reactContext: ReactApplicationContext, moduleClasses: List<Class<out Module>>) :
    ActivityEventListener {
    val modules: List<ModuleHolder>

    /** Where JS would get the views' events (view, event name, payload); set by whoever plays the JS side. */
    var viewEventListener: ((android.view.View, String, Any?) -> Unit)? = null

    val currentActivity: Activity?
        get() = reactContext.currentActivity

    init {
        reactContext.addActivityEventListener(this)
        modules = moduleClasses.map { type ->
            ModuleHolder(type.getDeclaredConstructor().newInstance().also { it.appContext = this })
        }
        modules.forEach { it.definition.onCreate?.invoke() }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        val payload = OnActivityResultPayload(requestCode, resultCode, data)
        modules.forEach { it.definition.onActivityResult?.invoke(activity, payload) }
    }

    /** Sends a view's event to JS when its module's view definition names it. */
    fun dispatchViewEvent(view: android.view.View, name: String, payload: Any?) {
        if (modules.any { it.definition.viewClass == view.javaClass && name in it.definition.viewEvents }) {
            viewEventListener?.invoke(view, name, payload)
        }
    }
}
