package unnamed

/** Runs a command as the app, without root, for the diagnostics' probes. */
object CommandExecutor {
    suspend fun execute(cmd: String): ExecResult =
        TerminalCommandRunner(false, cmd, null, 30, "/system/bin/sh", null).run()
}
