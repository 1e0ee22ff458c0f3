/*
 * Models the outcome of fetching a log list: one of the Failure subclasses, or a Success that
 * carries the raw log list bytes and its signature bytes. Success supports destructuring and
 * compares by array content.
 */
package app.quabeto

sealed interface RawLogListResult {

    sealed class Failure: RawLogListResult

    class Success(
        val logList: ByteArray,
        val signature: ByteArray
    ): RawLogListResult {

        /**
         * Lets callers write val (logList, signature) = result.
         */
        operator fun component1() = logList
        operator fun component2() = signature

        /**
         * Arrays are compared by content, not reference, so two Success values built from separate
         * but identical byte arrays are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Success

            if (!logList.contentEquals(other.logList)) return false
            if (!signature.contentEquals(other.signature)) return false

            return true
        }

        /**
         * Combines the content hashes of both arrays, so equal Success values hash alike.
         */
        override fun hashCode(): Int {
            var result = logList.contentHashCode()
            result = 31 * result + signature.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "Success(logList=${logList.contentToString()}, signature=${signature.contentToString()})"
        }
    }
}
