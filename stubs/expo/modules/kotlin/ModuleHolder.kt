// Stand-in for Expo's holder of a module: the native module that the React host keeps under the module's
// name, through which JS calls the module's async functions and makes its view.
package expo.modules.kotlin

import android.content.Context
import com.facebook.react.bridge.NativeModule
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module

class ModuleHolder(val module: Module) : NativeModule {
    val definition = module.definition()

    override fun getName(): String = definition.name

    /** Calls the async function of that name with JS's arguments; what it throws rejects the promise. */
    fun call(function: String, args: List<Any?>, promise: Promise) {
        val body = definition.asyncFunctions[function]
            ?: throw IllegalArgumentException("No function $function in $name")
        try {
            body(args, promise)
        } catch (e: Exception) {
            promise.reject(e as? CodedException ?: CodedException(e.message, e))
        }
    }

    fun createView(context: Context): android.view.View =
        definition.viewClass!!.getConstructor(Context::class.java, AppContext::class.java)
            .newInstance(context, module.appContext)
}
