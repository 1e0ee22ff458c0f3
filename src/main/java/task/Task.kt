package task

/**
 * One step of a task chain: it runs with what the step before handed on (e.g. a connector id) and
 * starts the next step, or ends the chain.
 */
interface Task {
    fun executeNextTask(args: Map<String, Any?> = emptyMap())
}
