/*
 * Gates root operations behind PermissionManager.isRootMode: exec and isAvailable go to RootExec
 * only in Root mode. execWithInput pipes bytes through su to write an executable file at
 * /data/local/tmp/bb. With Root mode off, exec and execWithInput return a ROOT_MODE_REQUIRED
 * result instead of running anything. request starts RootRequest or RootCallbackRequest on a new
 * thread, and invalidate resets the shared checkedAt timestamp.
 */
package com.velvolor.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

import unnamed.ExecResult2;
import unnamed.Invokable;
import unnamed.PermissionManager;

public final class RootBridge {
    private static boolean cached;
    private static long checkedAt;

    /** Root execution is available only after the user selects Root mode. */
    public static ExecResult2 exec(String command, long timeoutSeconds, String stdin) {
        if (!PermissionManager.isRootMode()) {
            return new ExecResult2(-1, "",
                    "ROOT_MODE_REQUIRED: 请在权限模式中选择 Root",
                    false, 0L, command, "ROOT_MODE_REQUIRED");
        }
        return RootExec.run(command, timeoutSeconds, stdin);
    }

    /**
     * Closing stdin after the write ends cat's input so chmod can run; the wait has no timeout,
     * and only the first line of merged output is kept.
     */
    public static ExecResult2 execWithInput(byte[] binary) {
        if (!PermissionManager.isRootMode()) {
            return new ExecResult2(-1, "",
                    "ROOT_MODE_REQUIRED: 请在权限模式中选择 Root",
                    false, 0L, "install busybox", "ROOT_MODE_REQUIRED");
        }
        long started = System.currentTimeMillis();
        Process process = null;
        try {
            //noinspection SpellCheckingInspection
            ProcessBuilder builder = new ProcessBuilder("su", "-c",
                    "cat > /data/local/tmp/bb && chmod 755 /data/local/tmp/bb");
            builder.redirectErrorStream(true);
            process = builder.start();
            OutputStream stdin = process.getOutputStream();
            stdin.write(binary);
            stdin.close();
            int exit = process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            String output = line == null ? "" : line;
            long elapsed = System.currentTimeMillis() - started;
            return new ExecResult2(exit, output, "", false, elapsed,
                    "cat > /data/local/tmp/bb && chmod 755 /data/local/tmp/bb", null);
        } catch (Throwable t) {
            return new ExecResult2(-1, "", t.getMessage(), false, System.currentTimeMillis() - started,
                    "cat > /data/local/tmp/bb && chmod 755 /data/local/tmp/bb", null);
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * True only when Root mode is on and id -u, run with a 5-second limit, exits 0 and prints 0.
     */
    public static boolean isAvailable() {
        if (!PermissionManager.isRootMode()) return false;
        ExecResult2 result = RootExec.run("id -u", 5, null);
        return result.exitCode == 0 && "0".equals(result.stdout.trim());
    }

    public static void request() {
        new Thread(new RootRequest()).start();
    }

    public static void request(Invokable callback) {
        new Thread(new RootCallbackRequest(callback)).start();
    }

    public static void invalidate() {
        checkedAt = 0L;
    }
}
