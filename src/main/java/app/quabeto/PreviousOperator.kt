/*
 * Holds an operator's name and the instant its service ended.
 */
package app.quabeto

import java.time.Instant

data class PreviousOperator(val name: String, val endDate: Instant) {

    companion object
}
