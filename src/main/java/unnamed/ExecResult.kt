package unnamed

/**
 * Outcome of one terminal command as TerminalCommandRunner reports it: exit code (-1 when it
 * never finished), output, whether the time limit killed it, how long it took, the command as
 * given and an error message when it could not run. Kotlin's own copy of RootBridge's
 * ExecResult2, so the runner can build it with named arguments.
 */
data class ExecResult(
    val exitCode: Int,
    val stdout: String,
    val stderr: String,
    val timedOut: Boolean,
    val durationMs: Long,
    val command: String,
    val error: String?
) {
    /** The same rule as ExecResult2: exit 0 within the time limit and no error. */
    val isSuccess: Boolean get() = exitCode == 0 && !timedOut && error == null
}
