/*
 * Keeps an enabled flag, false by default, that enable and disable set; subclasses may override
 * isEnabled.
 */
package app.toggle

abstract class ToggleBase(enabled: Boolean = false): Toggleable {

    private var enabled = enabled
    open fun isEnabled() = enabled

    override fun disable(){
        enabled = false
    }

    override fun enable(){
        enabled = true
    }
}
