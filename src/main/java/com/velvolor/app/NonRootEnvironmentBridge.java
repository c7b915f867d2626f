/*
 * Reports whether the app can work without root. It runs the system shell, checks that filesDir
 * and cacheDir can be read and written, and asks the Node and Python binaries under
 * filesDir/terminal-tools for their version. Each check becomes an entry in checks: probe runs
 * each command under a timeout and returns a Probe, while addTool and add format the entries. The
 * top-level ok depends only on the shell and directory checks, so a missing tool is reported
 * without failing the diagnosis.
 */
package com.velvolor.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Non-root diagnostics. It never invokes su or mutates /data/local/tmp. */
public final class NonRootEnvironmentBridge {
    private NonRootEnvironmentBridge() {}

    public static JSONObject diagnose(Context context) {
        JSONObject out = new JSONObject();
        JSONArray checks = new JSONArray();
        try {
            File filesDir = context.getFilesDir();
            File cacheDir = context.getCacheDir();
            // Sets java.io.tmpdir for the whole process, not only for this check, to the cache
            // directory.
            System.setProperty("java.io.tmpdir", cacheDir.getAbsolutePath());

            // The shell's exit status is that of its last command, so ok reflects command -v ps
            // succeeding rather than every lookup; the printed text carries the uid and the other
            // results.
            Probe shell = probe(new String[]{"/system/bin/sh", "-c",
                    "id; command -v sh; command -v ls; command -v cat; command -v grep; command -v ps"}, cacheDir, 8);
            add(checks, "platformShell", shell.ok, shell.output);
            add(checks, "filesDir", filesDir.isDirectory() && filesDir.canRead() && filesDir.canWrite(),
                    filesDir.getAbsolutePath());
            add(checks, "cacheDir", cacheDir.isDirectory() && cacheDir.canRead() && cacheDir.canWrite(),
                    cacheDir.getAbsolutePath());

            File tools = new File(filesDir, "terminal-tools");
            File node = new File(tools, "node-v26.4.0-android-arm64/bin/node.real");
            File python = new File(tools, "python/bin/python3.14");
            // Both binaries are marked executable before the checks; on a missing file the call
            // just returns false.
            node.setExecutable(true, false);
            python.setExecutable(true, false);
            addTool(checks, "nodejs", node, cacheDir, "--version");
            addTool(checks, "python", python, cacheDir, "--version");

            // BusyBox is only recorded as present or absent, never run, and is marked optional.
            File busybox = new File(tools, "busybox");
            JSONObject bb = new JSONObject();
            bb.put("name", "busybox");
            bb.put("installed", busybox.isFile());
            bb.put("optional", true);
            bb.put("note", "免 Root 命令使用 /system/bin/sh 与系统 toybox；BusyBox 不可执行不会阻断其他工具");
            checks.put(bb);

            // Node, Python and BusyBox results are left out, in line with their notes that absence
            // is not an environment fault.
            boolean ok = shell.ok && filesDir.canRead() && filesDir.canWrite() && cacheDir.canWrite();
            out.put("ok", ok);
            out.put("mode", "non-root");
            out.put("executionUid", android.os.Process.myUid());
            out.put("rootProbeSkipped", true);
            out.put("dataLocalTmpRequired", false);
            out.put("busyboxRequired", false);
            out.put("checks", checks);
            out.put("hint", "免 Root 工具直接使用应用 UID、/system/bin/sh 和应用私有目录；只有跨进程注入、eBPF DEX dump、Rusda 服务端等 Root 工具需要切换 Root 模式");
            out.put("nextActions", new JSONArray());
            return out;
        } catch (Throwable t) {
            try {
                out.put("ok", false);
                out.put("mode", "non-root");
                out.put("error", t.getClass().getSimpleName() + ": " + t.getMessage());
            } catch (Throwable ignored) {}
            return out;
        }
    }

    /**
     * An absent binary is listed as not usable, with a note, and is not run; a present one is run
     * with arg under a 10-second limit, and its trimmed output is stored as version.
     */
    private static void addTool(JSONArray checks, String name, File path, File cwd, String arg) throws Exception {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("installed", path.isFile());
        item.put("path", path.getAbsolutePath());
        if (path.isFile()) {
            path.setExecutable(true, false);
            Probe probe = probe(new String[]{path.getAbsolutePath(), arg}, cwd, 10);
            item.put("usable", probe.ok);
            item.put("version", probe.output);
        } else {
            item.put("usable", false);
            item.put("note", "尚未安装；不计为免 Root 环境故障");
        }
        checks.put(item);
    }

    private static void add(JSONArray checks, String name, boolean usable, String detail) throws Exception {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("usable", usable);
        item.put("detail", detail == null ? "" : detail);
        checks.put(item);
    }

    /**
     * Runs with stderr merged, cwd as working directory, HOME set to its parent, TMPDIR to cwd and
     * PATH limited to system folders; output is read only after exit. A timeout gives (false,
     * timeout), and any exception gives false with its class and message; the finally block
     * destroys the process on every path.
     */
    private static Probe probe(String[] command, File cwd, int timeoutSeconds) {
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.directory(cwd);
            builder.redirectErrorStream(true);
            Map<String, String> env = builder.environment();
            env.put("HOME", cwd.getParentFile().getAbsolutePath());
            env.put("TMPDIR", cwd.getAbsolutePath());
            env.put("PATH", "/system/bin:/system/xbin:/vendor/bin");
            process = builder.start();
            boolean finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
            if (!finished) {
                process.destroy();
                return new Probe(false, "timeout");
            }
            return new Probe(process.exitValue() == 0, read(process.getInputStream()).trim());
        } catch (Throwable t) {
            return new Probe(false, t.getClass().getSimpleName() + ": " + t.getMessage());
        } finally {
            if (process != null) process.destroy();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Outcome of running a command: success flag and its combined output. */
    private static final class Probe {
        final boolean ok;
        final String output;

        Probe(boolean ok, String output) {
            this.ok = ok;
            this.output = output;
        }
    }
}
