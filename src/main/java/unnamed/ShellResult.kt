package unnamed

/** Exit code and trimmed output of a command BusyboxInstaller runs as the app. */
data class ShellResult(val exitCode: Int, val stdout: String, val stderr: String)
