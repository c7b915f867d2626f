package unnamed

import android.content.Context
import com.quanebex.bunservice.BunApp

/**
 * The terminal's two app statics. The first commit keeps them in MultiPolicy.java, a class merged
 * with okio, okhttp and Compose internals that the build takes from their packages.
 */
object TerminalEnv {
    /** The Application; null before it exists, and the runner then works without the app's dirs. */
    val appContext: Context?
        get() = try {
            BunApp.getInstance()
        } catch (_: IllegalStateException) {
            null
        }

    /**
     * Rewrites only a leading busybox command, with an optional path, that is followed by
     * whitespace or the end. For example, "/sbin/busybox ls" becomes "/system/bin/toybox ls".
     */
    fun replaceBusybox(str: String): String =
        str.replaceFirst(Regex("^\\s*(?:\\S*/)?busybox(?=\\s|$)"), "/system/bin/toybox")
}
