// Stand-in for Expo's view event dispatcher: the delegated property's name is the event's name, and a call
// sends the event through the view's app context.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher<T> {
    private lateinit var view: ExpoView
    private lateinit var name: String

    operator fun getValue(thisRef: ExpoView, property: KProperty<*>): EventDispatcher<T> {
        view = thisRef
        name = property.name
        return this
    }

    operator fun invoke(payload: T) = view.appContext.dispatchViewEvent(view, name, payload)
}
