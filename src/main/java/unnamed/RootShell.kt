package unnamed

import android.content.Context
import android.os.Process
import com.velvolor.app.RootExec

/**
 * The diagnostics' questions about root. su is the app's only elevation channel, so each one is
 * answered by RootUtil over RootBridge.
 */
object RootShell {
    fun hasRoot(context: Context): Boolean = RootUtil.hasRoot()

    /** Root mode is selected and su is present. */
    fun isRooted(): Boolean = RootUtil.checkRoot()

    fun isAuthorized(): Boolean = RootUtil.isRootGranted()

    /** su is present, whatever the permission mode. */
    fun isSuAvailable(context: Context): Boolean = RootExec.suPath() != null

    /** su answers with uid 0. */
    fun isRootExecution(): Boolean = RootUtil.isRootGranted()

    fun getCurrentUid(): Int = Process.myUid()

    fun executeWithRoot(cmd: String): ExecResult2 = RootUtil.runCommand(cmd)

    fun executeAsRoot(cmd: String): ExecResult2 = RootUtil.runCommandTimed(cmd)
}
