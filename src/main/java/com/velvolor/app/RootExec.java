package com.velvolor.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ExecResult2;

/** Runs one command through su; also the process runner of the app-private runtimes. */
public final class RootExec {
    /** Each stream keeps at most this much; the rest is read and dropped so the child never blocks. */
    private static final int MAX_OUTPUT_BYTES = 1024 * 1024;

    /**
     * Where Android puts su: /system/bin (Magisk, KernelSU, APatch) and /system/xbin (emulator
     * images, SuperSU). The process PATH is not searched: on a desktop host it finds the login su,
     * which asks for a password instead of a root manager's grant.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su"};

    private RootExec() {}

    /** The first su present, or null when the device has none. */
    public static String suPath() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return path;
        }
        return null;
    }

    /**
     * Runs the command with "su -c". stdin, when not null, is written to the command and then
     * closed. A blank command, a non-positive time limit or a device without su is refused before
     * su is started.
     */
    public static ExecResult2 run(String command, long timeoutSeconds, String stdin) {
        if (command == null || command.trim().isEmpty()) {
            return new ExecResult2(-1, "", "INVALID_ARGUMENT: 命令为空", false, 0L, command, "INVALID_ARGUMENT");
        }
        if (timeoutSeconds <= 0) {
            return new ExecResult2(-1, "", "INVALID_ARGUMENT: 超时必须大于 0 秒", false, 0L, command,
                    "INVALID_ARGUMENT");
        }
        String su = suPath();
        if (su == null) {
            return new ExecResult2(-1, "", "SU_NOT_FOUND: 未找到 su", false, 0L, command, "SU_NOT_FOUND");
        }
        return exec(Arrays.asList(su, "-c", command), null, null, timeoutSeconds, stdin, command);
    }

    /**
     * Starts argv and collects stdout and stderr apart. On timeout the process is killed, exitCode
     * stays -1 and error is "TIMEOUT"; a process that cannot start gives "EXEC_FAILED" with the
     * reason in stderr. Never throws.
     */
    static ExecResult2 exec(List<String> argv, File directory, Map<String, String> environment,
                            long timeoutSeconds, String stdin, String label) {
        long started = System.currentTimeMillis();
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(argv);
            if (directory != null) builder.directory(directory);
            if (environment != null) builder.environment().putAll(environment);
            process = builder.start();
            // Both pipes drain at once, so a child that fills one cannot stall while we wait.
            Drain out = new Drain(process.getInputStream());
            Drain err = new Drain(process.getErrorStream());
            Thread outThread = new Thread(out, "exec-stdout");
            Thread errThread = new Thread(err, "exec-stderr");
            outThread.start();
            errThread.start();
            try (OutputStream input = process.getOutputStream()) {
                // Closing stdin even when there is none sends end of input, so a command that
                // reads it does not wait for the time limit.
                if (stdin != null) input.write(stdin.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // The command exited without reading its input.
            }
            boolean finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
            if (!finished) process.destroyForcibly();
            // Bounded joins: a grandchild holding the pipes open cannot hang the caller.
            outThread.join(2000);
            errThread.join(2000);
            long elapsed = System.currentTimeMillis() - started;
            if (!finished) {
                return new ExecResult2(-1, out.text(), err.text(), true, elapsed, label, "TIMEOUT");
            }
            return new ExecResult2(process.exitValue(), out.text(), err.text(), false, elapsed, label, null);
        } catch (InterruptedException e) {
            if (process != null) process.destroyForcibly();
            Thread.currentThread().interrupt();
            return new ExecResult2(-1, "", "interrupted", false, System.currentTimeMillis() - started, label,
                    "INTERRUPTED");
        } catch (Exception e) {
            if (process != null) process.destroyForcibly();
            String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            return new ExecResult2(-1, "", message, false, System.currentTimeMillis() - started, label,
                    "EXEC_FAILED");
        }
    }

    private static final class Drain implements Runnable {
        private final InputStream input;
        private final ByteArrayOutputStream output = new ByteArrayOutputStream();

        Drain(InputStream input) { this.input = input; }

        @Override public void run() {
            byte[] buffer = new byte[8192];
            try {
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    synchronized (output) {
                        if (output.size() < MAX_OUTPUT_BYTES) {
                            output.write(buffer, 0, Math.min(read, MAX_OUTPUT_BYTES - output.size()));
                        }
                    }
                }
            } catch (IOException ignored) {
                // The pipe closed when the process was killed.
            }
        }

        String text() {
            synchronized (output) {
                return new String(output.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
