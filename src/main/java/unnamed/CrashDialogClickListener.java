/*
 * Handles a click in the crash dialog by writing a confirmation marker file named from a hash of
 * the activity's token. It then closes the activity's task and kills the current process.
 */
package unnamed;

import android.content.DialogInterface;

import com.welverex.mcp.CrashReportActivity;

import java.io.File;

public final class CrashDialogClickListener implements DialogInterface.OnClickListener {
    public final CrashReportActivity activity;

    public CrashDialogClickListener(CrashReportActivity crashReportActivity) {
        this.activity = crashReportActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        CrashReportActivity activity = this.activity;
        String token = activity.token;
        // The token must have been set on the activity before the dialog is clicked; otherwise
        // throwUninitialized reports it.
        if (token == null) {
            Objects2.throwUninitialized("token");
            throw null;
        }
        String hashString = CrashAck.hashToken(token);
        // No marker is written when hashing yields null. A failed write is caught and turned into
        // a Failure, so the shutdown below still runs.
        if (hashString != null) {
            Object result;
            try {
                FileUtils.writeText(new File(activity.getFilesDir(), "crash-ack-".concat(hashString)), "confirmed");
                result = Boolean.TRUE;
            } catch (Throwable th) {
                result = new Failure(th);
            }
            Boolean acknowledged = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
        }
        // The task is removed before the process is killed, because nothing after killProcess gets
        // to run.
        activity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
