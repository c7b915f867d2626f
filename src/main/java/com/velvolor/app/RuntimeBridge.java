package com.velvolor.app;

import android.content.Context;

import com.quanebex.bunservice.BunApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExecResult2;

/**
 * Runs Python and Node.js from the runtimes that BusyboxInstaller unpacks under
 * files/terminal-tools, under the app's own UID (no su).
 */
public final class RuntimeBridge {
    private static final String PYTHON_HOME = "python";
    private static final String PYTHON_BINARY = "python/bin/python3.14";
    private static final String NODE_HOME = "node-v26.4.0-android-arm64";
    private static final String NODE_BINARY = "node-v26.4.0-android-arm64/bin/node";
    /** The installer treats anything this small as a broken extraction. */
    private static final long MIN_BINARY_BYTES = 32L;
    private static final int MAX_TIMEOUT_SECONDS = 3600;

    private RuntimeBridge() {}

    public static boolean preparePython() {
        return prepare(new File(toolsDir(context()), PYTHON_BINARY));
    }

    public static boolean prepareNode() {
        return prepare(new File(toolsDir(context()), NODE_BINARY));
    }

    public static JSONObject runPython(String scriptOrPath, int timeoutSeconds) {
        Context context = context();
        File home = new File(toolsDir(context), PYTHON_HOME);
        Map<String, String> env = baseEnvironment(context, new File(home, "lib"));
        // The interpreter is relocated, so it finds its standard library only through PYTHONHOME.
        env.put("PYTHONHOME", home.getAbsolutePath());
        env.put("PYTHONDONTWRITEBYTECODE", "1");
        return run("python", new File(toolsDir(context), PYTHON_BINARY), ".py", scriptOrPath, timeoutSeconds, env);
    }

    public static JSONObject runNode(String scriptOrPath, int timeoutSeconds) {
        Context context = context();
        File home = new File(toolsDir(context), NODE_HOME);
        Map<String, String> env = baseEnvironment(context, new File(home, "lib"));
        return run("node", new File(toolsDir(context), NODE_BINARY), ".js", scriptOrPath, timeoutSeconds, env);
    }

    /**
     * An existing file is run as it is; any other text is the program itself, written to a cache
     * file that is deleted afterwards. The time limit is clamped to 1..3600 seconds, so 0 becomes 1.
     */
    private static JSONObject run(String runtime, File binary, String suffix, String scriptOrPath,
                                  int timeoutSeconds, Map<String, String> env) {
        if (scriptOrPath == null || scriptOrPath.trim().isEmpty()) {
            return error("INVALID_ARGUMENT", "脚本内容或路径为空");
        }
        if (!prepare(binary)) {
            return error("RUNTIME_NOT_INSTALLED", runtime + " 运行时未安装: " + binary.getAbsolutePath());
        }
        Context context = context();
        File given = new File(scriptOrPath);
        File script = given.isAbsolute() && given.isFile() ? given : null;
        File temp = null;
        try {
            if (script == null) {
                File dir = new File(context.getCacheDir(), "runtime-scripts");
                dir.mkdirs();
                temp = new File(dir, runtime + "-" + System.nanoTime() + suffix);
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    out.write(scriptOrPath.getBytes(StandardCharsets.UTF_8));
                }
                script = temp;
            }
            int limit = Math.max(1, Math.min(MAX_TIMEOUT_SECONDS, timeoutSeconds));
            ExecResult2 result = RootExec.exec(
                    Arrays.asList(binary.getAbsolutePath(), script.getAbsolutePath()),
                    context.getFilesDir(), env, limit, null, runtime + " " + script.getName());
            return toJson(runtime, result, limit);
        } catch (IOException e) {
            return error("SCRIPT_WRITE_FAILED", e.getMessage());
        } finally {
            if (temp != null) {
                //noinspection ResultOfMethodCallIgnored
                temp.delete();
            }
        }
    }

    /** Ready means present, not a truncated extraction, and executable by this UID. */
    private static boolean prepare(File binary) {
        if (!binary.isFile() || binary.length() <= MIN_BINARY_BYTES) return false;
        //noinspection ResultOfMethodCallIgnored
        binary.setExecutable(true, false);
        return binary.canExecute();
    }

    private static Map<String, String> baseEnvironment(Context context, File libDir) {
        Map<String, String> env = new HashMap<>();
        env.put("HOME", context.getFilesDir().getAbsolutePath());
        env.put("TMPDIR", context.getCacheDir().getAbsolutePath());
        env.put("LD_LIBRARY_PATH", libDir.getAbsolutePath());
        return env;
    }

    /** ok means the script exited with 0 within its time; the raw fields are always reported. */
    private static JSONObject toJson(String runtime, ExecResult2 result, int limit) {
        JSONObject out = new JSONObject();
        try {
            out.put("ok", result.exitCode == 0 && !result.timedOut && result.error == null);
            out.put("runtime", runtime);
            out.put("exitCode", result.exitCode);
            out.put("stdout", result.stdout);
            out.put("stderr", result.stderr);
            out.put("timedOut", result.timedOut);
            out.put("timeoutSeconds", limit);
            out.put("durationMs", result.durationMs);
            if (result.error != null) {
                JSONObject err = new JSONObject();
                err.put("code", result.timedOut ? "SCRIPT_TIMEOUT" : result.error);
                err.put("message", result.timedOut ? "脚本超过 " + limit + " 秒，已终止" : result.stderr);
                out.put("error", err);
            }
        } catch (JSONException ignored) {}
        return out;
    }

    private static JSONObject error(String code, String message) {
        JSONObject out = new JSONObject();
        try {
            JSONObject err = new JSONObject();
            err.put("code", code);
            err.put("message", message == null ? code : message);
            out.put("ok", false);
            out.put("error", err);
            out.put("nextActions", new JSONArray());
        } catch (JSONException ignored) {}
        return out;
    }

    private static File toolsDir(Context context) {
        return new File(context.getFilesDir(), "terminal-tools");
    }

    private static Context context() {
        return BunApp.getInstance();
    }
}
