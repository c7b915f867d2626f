package unnamed

import java.io.File

// Wraps a value in single quotes for the shell, escaping embedded single quotes
private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

suspend fun copyFile(src: File, destPath: String, timed: Int): ExecResult2 {
    val stream = RootUtil.callback
    // chmod runs only if cp succeeds; quoting keeps each path one shell argument.
    val cmd = "cp ${shellQuote(src.absolutePath)} ${shellQuote(destPath)} && chmod 644 ${shellQuote(destPath)}"
    return if (timed == 0) RootUtil.runCommand(cmd) else RootUtil.runCommandTimed(cmd)
}
