/*
 * Adapts a Kotlin function into a Play services task success listener.
 */
package app.wallet

import com.google.android.gms.tasks.OnSuccessListener

class FunctionAdapter<T>(private val function: (T?) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T?) {
        function.invoke(result)
    }
}
