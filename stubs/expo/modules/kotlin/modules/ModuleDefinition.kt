// Stand-in for Expo's module definition DSL: Name, OnCreate, AsyncFunction, OnActivityResult and View
// with its Events, kept in a ModuleDefinitionData.
package expo.modules.kotlin.modules

import android.app.Activity
import expo.modules.kotlin.Promise
import expo.modules.kotlin.events.OnActivityResultPayload
import kotlin.reflect.KClass

class ModuleDefinitionData(
    val name: String,
    val onCreate: (() -> Unit)?,
    val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>,
    val onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)?,
    val viewClass: Class<out android.view.View>?,
    val viewEvents: List<String>,
)

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
    private var name = ""
    private var onCreate: (() -> Unit)? = null
    private val asyncFunctions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()
    private var onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)? = null
    private var viewClass: Class<out android.view.View>? = null
    private val viewEvents = ArrayList<String>()

    /** The name JS reaches the module by. */
    fun Name(name: String) {
        this.name = name
    }

    /** Runs once the module is made. */
    fun OnCreate(body: () -> Unit) {
        onCreate = body
    }

    fun AsyncFunction(name: String, body: (Promise) -> Unit) {
        asyncFunctions[name] = { _, promise -> body(promise) }
    }

    /** A function of one JS argument, given as JS sent it. */
    fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        asyncFunctions[name] = { args, promise -> body(args[0] as P0, promise) }
    }

    /** Gets the results of the activities that the host's activity started. */
    fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
        onActivityResult = body
    }

    /** The module's view, made with (Context, AppContext); Events names the events it sends. */
    fun <T : android.view.View> View(viewClass: KClass<T>, body: ViewDefinitionBuilder.() -> Unit) {
        this.viewClass = viewClass.java
        ViewDefinitionBuilder().body()
    }

    inner class ViewDefinitionBuilder {
        fun Events(vararg names: String) {
            viewEvents.addAll(names)
        }
    }

    fun build() = ModuleDefinitionData(name, onCreate, asyncFunctions, onActivityResult, viewClass, viewEvents)
}
