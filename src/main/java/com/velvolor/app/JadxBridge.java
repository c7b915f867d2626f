/*
 * Runs JADX in a separate JVM process on the device and returns its JSON result, or a uniform
 * error object. run checks the arguments, then calls ensureRuntime, which unpacks the bundled JRE
 * archive and JADX jar into app storage once per bundle version. It then builds a fixed positional
 * command for the native launcher and waits up to the timeout while StreamCollector drains the
 * child's output. The child reports back through a uniquely named result file, which run reads,
 * deletes and parses. Every failure along the way, thrown or not, ends up as the object built by
 * error.
 */
package com.velvolor.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tukaani.xz.XZInputStream;

/** Private on-device JVM launcher for JADX. */
public final class JadxBridge {
    /**
     * Upper bound on one JADX run; when it expires the child is killed and JADX_TIMEOUT is
     * returned with up to 32 KB of its output.
     */
    private static final long TIMEOUT_MINUTES = 15;
    private static final String ASSET_JRE = "jadx/jre17-arm64.tar.xz";
    private static final String ASSET_JADX = "jadx/jadx-runtime.jar";
    /**
     * ensureRuntime compares this with the .bundle-version marker; any other value makes it wipe
     * and re-extract the runtime on the next run.
     */
    private static final String BUNDLE_VERSION = "openjdk17-jadx156-r2";

    private JadxBridge() {}

    /**
     * path falls back to filePath when it is blank after trimming, and action defaults to save;
     * argument errors return before any runtime work. Example: {"path":" ","filePath":"/x/a.apk"}
     * uses /x/a.apk because the trimmed path is empty.
     */
    public static JSONObject run(Context context, JSONObject args) {
        String path = optString(args, "path", "");
        if (path.isEmpty()) path = optString(args, "filePath", "");
        if (path.isEmpty()) return error("INVALID_ARGUMENT", "Missing path (APK/DEX/JAR)", null);

        File target = new File(path);
        if (!target.isFile()) return error("FILE_NOT_FOUND", "File not found: " + path, null);

        String action = optString(args, "action", "save");
        if (!"save".equals(action) && !"list".equals(action) && !"class".equals(action)) {
            return error("INVALID_ARGUMENT", "action must be save, list or class", null);
        }
        String className = optString(args, "className", "");
        if ("class".equals(action) && className.isEmpty()) {
            return error("INVALID_ARGUMENT", "action=class requires className", null);
        }

        try {
            RuntimeFiles runtime = ensureRuntime(context);
            File outputDir;
            if ("save".equals(action)) {
                // save output persists under filesDir in a folder named after the sanitized input
                // file, so two inputs that sanitize to the same name share it; list and class
                // reuse one cache folder per action.
                outputDir = new File(context.getFilesDir(), "jadx-out/" + safeName(target.getName()));
            } else {
                outputDir = new File(context.getCacheDir(), "jadx-jvm/" + action);
            }
            outputDir.mkdirs();
            // nanoTime keeps runs from sharing a result file; if the file is missing after exit,
            // that marks the run as failed below.
            File resultFile = new File(context.getCacheDir(), "jadx-jvm/result-" + System.nanoTime() + ".json");
            File tmpDir = new File(context.getCacheDir(), "jadx-jvm/tmp");
            tmpDir.mkdirs();

            // Positions in this list are fixed: className is added even when empty, so the limit
            // and the second result path keep their slots.
            List<String> command = new ArrayList<>();
            command.add(runtime.launcher.getAbsolutePath());
            command.add(runtime.home.getAbsolutePath());
            command.add(runtime.jadxJar.getAbsolutePath());
            command.add(resultFile.getAbsolutePath());
            command.add("jadx");
            command.add(runtime.launcher.getParentFile().getAbsolutePath());
            command.add("--main");
            command.add("com.velvolor.jadx.JadxJvmRunner");
            command.add(action);
            command.add(target.getAbsolutePath());
            command.add(outputDir.getAbsolutePath());
            command.add(className);
            // A missing limit becomes 500, and values are clamped to 1..20000, e.g. 0 gives 1 and
            // 50000 gives 20000.
            command.add(String.valueOf(clamp(args.optInt("limit", 500), 1, 20000)));
            command.add(resultFile.getAbsolutePath());

            ProcessBuilder builder = new ProcessBuilder(command);
            // stdout and stderr are merged into one stream so a single collector thread can drain
            // both.
            builder.redirectErrorStream(true);
            builder.directory(runtime.home);
            builder.environment().put("JAVA_HOME", runtime.home.getAbsolutePath());
            builder.environment().put("HOME", context.getFilesDir().getAbsolutePath());
            builder.environment().put("TMPDIR", tmpDir.getAbsolutePath());
            builder.environment().put("JAVA_TOOL_OPTIONS", "-Djava.io.tmpdir=" + tmpDir.getAbsolutePath());
            builder.environment().put("LD_LIBRARY_PATH",
                    runtime.launcher.getParentFile().getAbsolutePath() + ":" +
                            new File(runtime.home, "lib").getAbsolutePath() + ":" +
                            new File(runtime.home, "lib/server").getAbsolutePath());

            Process process = builder.start();
            // Output is drained on its own thread while this one waits; an undrained pipe can fill
            // up and stall the child.
            StreamCollector collector = new StreamCollector(process.getInputStream());
            Thread reader = new Thread(collector, "jadx-jvm-output");
            reader.start();
            try {
                if (!process.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                    process.destroyForcibly();
                    // A short join lets the collector take the last output after the kill without
                    // blocking the caller for long.
                    reader.join(2000);
                    return error("JADX_TIMEOUT", "JADX JVM exceeded " + TIMEOUT_MINUTES + " minutes", collector.text());
                }
                reader.join(2000);
            } catch (InterruptedException e) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
                throw e;
            }
            // The exit code is not checked on its own: a result file means the runner reported; no
            // file means failure, with the collected output as diagnostics.
            if (!resultFile.isFile()) {
                return error("JADX_JVM_FAILED",
                        "JADX JVM exited with code " + process.exitValue(),
                        collector.text());
            }
            String resultText = readText(resultFile);
            //noinspection ResultOfMethodCallIgnored
            resultFile.delete();
            // The runner's JSON is returned as is; text that does not parse throws JSONException,
            // which the catch below handles.
            return new JSONObject(resultText);
        } catch (Throwable t) {
            // Walks to the deepest cause, stopping at a cause that refers to itself, so the
            // message names the underlying error rather than a wrapper.
            Throwable root = t;
            while (root.getCause() != null && root.getCause() != root) root = root.getCause();
            return error("JADX_JVM_FAILED", root.getClass().getSimpleName() + ": " + safeMessage(root), null);
        }
    }

    /**
     * Synchronized so two runs cannot extract into the same directory at once. Returns at once
     * when the launcher, lib/modules, the jar and a matching version marker all exist; otherwise
     * it wipes the JRE home and reinstalls both assets. Wiping removes the marker, which is
     * rewritten only after extraction and the jar copy succeed, so an interrupted install is
     * redone on the next call.
     */
    private static synchronized RuntimeFiles ensureRuntime(Context context) throws Exception {
        File home = new File(context.getFilesDir(), "jadx-jvm/jre17");
        File version = new File(home, ".bundle-version");
        File modules = new File(home, "lib/modules");
        File jadxJar = new File(context.getFilesDir(), "jadx-jvm/jadx-runtime.jar");
        // The launcher sits in the APK's native library directory and is never extracted here, so
        // its absence is fatal rather than repairable.
        File launcher = new File(context.getApplicationInfo().nativeLibraryDir, "libjvmjava.so");
        if (launcher.isFile() && modules.isFile() && jadxJar.isFile() && version.isFile() &&
                BUNDLE_VERSION.equals(readText(version).trim())) {
            return new RuntimeFiles(home, launcher, jadxJar);
        }
        if (!launcher.isFile()) {
            throw new IOException("Bundled JVM launcher is missing for this ABI");
        }
        if (home.getParentFile() == null) throw new IOException("Invalid JVM install path");
        deleteRecursively(home);
        home.mkdirs();
        try (InputStream raw = context.getAssets().open(ASSET_JRE);
             XZInputStream xz = new XZInputStream(raw)) {
            extractTar(xz, home);
        }
        copyAsset(context, ASSET_JADX, jadxJar);
        writeText(version, BUNDLE_VERSION);
        // lib/modules is the check that extraction produced a usable JRE.
        if (!modules.isFile()) throw new IOException("Bundled JVM module image is missing after extraction");
        return new RuntimeFiles(home, launcher, jadxJar);
    }

    /**
     * Minimal tar reader. Each entry is a 512-byte header followed by its data, padded to a
     * multiple of 512 bytes; an all-zero header or a clean end of stream stops the loop. Only
     * directories and regular files are written; other entry types have their data skipped, but
     * their names still pass the path check.
     */
    private static void extractTar(InputStream input, File destination) throws IOException {
        byte[] header = new byte[512];
        byte[] copyBuffer = new byte[64 * 1024];
        String canonicalRoot = destination.getCanonicalPath() + File.separator;
        while (readBlock(input, header)) {
            if (isZeroBlock(header)) return;
            String name = tarString(header, 0, 100);
            String prefix = tarString(header, 345, 155);
            // Long paths are split into prefix (offset 345) and name (offset 0), joined here with
            // a slash.
            if (!prefix.isEmpty()) name = prefix + "/" + name;
            while (name.startsWith("./")) name = name.substring(2);
            long size = tarOctal(header, 124, 12);
            char type = (char) (header[156] & 0xff);
            File out = new File(destination, name);
            String canonical = out.getCanonicalPath();
            // The entry must resolve to the root itself or to a path below the root plus a
            // separator. Example: ../x resolves next to the root, fails both tests and aborts the
            // install; the separator suffix also rejects a sibling folder such as jre17-other.
            if (!canonical.equals(destination.getCanonicalPath()) && !canonical.startsWith(canonicalRoot)) {
                throw new IOException("Unsafe path in JVM archive: " + name);
            }
            if (type == '5') {
                out.mkdirs();
            } else if (type == '0' || type == '\0') {
                File parent = out.getParentFile();
                if (parent != null) parent.mkdirs();
                try (FileOutputStream output = new FileOutputStream(out)) {
                    copyExactly(input, output, size, copyBuffer);
                }
            } else {
                skipExactly(input, size, copyBuffer);
            }
            // Data fills whole blocks: size 1000 leaves 1000 % 512 = 488, so 24 bytes of padding
            // are skipped; size 1024 gives (512 - 0) % 512 = 0.
            long padding = (512 - (size % 512)) % 512;
            skipExactly(input, padding, copyBuffer);
        }
    }

    /**
     * Fills the whole block despite short reads. Returns false only at end of stream on a block
     * boundary; end of stream partway through a header throws.
     */
    private static boolean readBlock(InputStream input, byte[] block) throws IOException {
        int offset = 0;
        while (offset < block.length) {
            int read = input.read(block, offset, block.length - offset);
            if (read < 0) {
                if (offset == 0) return false;
                throw new IOException("Truncated JVM tar header");
            }
            offset += read;
        }
        return true;
    }

    private static boolean isZeroBlock(byte[] block) {
        for (byte b : block) if (b != 0) return false;
        return true;
    }

    private static String tarString(byte[] data, int offset, int length) {
        int end = offset;
        int stop = offset + length;
        while (end < stop && data[end] != 0) end++;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8).trim();
    }

    /**
     * Skips leading NULs and spaces, then reads octal digits up to the first other byte. Example:
     * 00000001750 then NUL gives 1*512 + 7*64 + 5*8 + 0 = 1000; an all-zero field gives 0.
     */
    private static long tarOctal(byte[] data, int offset, int length) {
        long value = 0;
        int index = offset;
        int stop = offset + length;
        while (index < stop && (data[index] == 0 || data[index] == ' ')) index++;
        while (index < stop && data[index] >= '0' && data[index] <= '7') {
            value = (value << 3) + (data[index] - '0');
            index++;
        }
        return value;
    }

    /**
     * Asks for no more than the bytes still owed, so the next header is never consumed; the int
     * cast is bounded by the buffer length. End of stream before size bytes throws.
     */
    private static void copyExactly(InputStream input, FileOutputStream output, long size, byte[] buffer)
            throws IOException {
        long remaining = size;
        while (remaining > 0) {
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read < 0) throw new IOException("Truncated JVM archive");
            output.write(buffer, 0, read);
            remaining -= read;
        }
    }

    /**
     * The same bounded loop with the data thrown away, so an early end of stream is still
     * detected.
     */
    private static void skipExactly(InputStream input, long size, byte[] buffer) throws IOException {
        long remaining = size;
        while (remaining > 0) {
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read < 0) throw new IOException("Truncated JVM archive");
            remaining -= read;
        }
    }

    private static void copyAsset(Context context, String asset, File output) throws IOException {
        File parent = output.getParentFile();
        if (parent != null) parent.mkdirs();
        byte[] buffer = new byte[64 * 1024];
        try (InputStream input = context.getAssets().open(asset);
             FileOutputStream out = new FileOutputStream(output)) {
            int read;
            while ((read = input.read(buffer)) >= 0) out.write(buffer, 0, read);
        }
    }

    private static String readText(File file) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        try (FileInputStream input = new FileInputStream(file)) {
            int read;
            while ((read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
        }
        return output.toString("UTF-8");
    }

    private static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes depth-first; missing files are a no-op, and listFiles gives null for plain files,
     * which are then deleted directly. The first failed delete throws and leaves the rest in
     * place.
     */
    private static void deleteRecursively(File file) throws IOException {
        if (!file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        if (!file.delete()) throw new IOException("Unable to delete " + file);
    }

    /**
     * Builds {ok:false, error:{...}, nextActions:[]}; diagnostics holds the text when there is
     * some, else an empty object.
     */
    private static JSONObject error(String code, String message, String diagnostics) {
        JSONObject out = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            err.put("code", code);
            err.put("message", message);
            err.put("severity", "error");
            err.put("recoverable", true);
            err.put("retrySameArguments", false);
            if (diagnostics != null && !diagnostics.isEmpty()) err.put("diagnostics", diagnostics);
            else err.put("diagnostics", new JSONObject());
            out.put("ok", false);
            out.put("error", err);
            out.put("nextActions", new JSONArray());
        } catch (JSONException ignored) {}
        return out;
    }

    /**
     * Trims the value; a missing key gives the fallback, but a value of only spaces becomes empty
     * rather than the fallback.
     */
    private static String optString(JSONObject object, String key, String fallback) {
        String value = object.optString(key, fallback);
        return value == null ? fallback : value.trim();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Replaces each character other than letters, digits, underscore, dot and hyphen, e.g. my app
     * (1).apk becomes my_app__1_.apk; an empty result becomes output.
     */
    private static String safeName(String value) {
        String safe = value.replaceAll("[^A-Za-z0-9_.-]", "_");
        return safe.isEmpty() ? "output" : safe;
    }

    private static String safeMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.isEmpty() ? throwable.getClass().getSimpleName() : message;
    }

    private static final class RuntimeFiles {
        final File home;
        final File launcher;
        final File jadxJar;
        RuntimeFiles(File home, File launcher, File jadxJar) {
            this.home = home;
            this.launcher = launcher;
            this.jadxJar = jadxJar;
        }
    }

    /**
     * Keeps the first 32768 bytes but reads to the end, so the child never stalls on a full pipe
     * once the cap is reached; a read error ends collection quietly.
     */
    private static final class StreamCollector implements Runnable {
        private final InputStream input;
        private final ByteArrayOutputStream output = new ByteArrayOutputStream();

        StreamCollector(InputStream input) { this.input = input; }

        @Override public void run() {
            byte[] buffer = new byte[4096];
            try {
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    if (output.size() < 32768) {
                        output.write(buffer, 0, Math.min(read, 32768 - output.size()));
                    }
                }
            } catch (IOException ignored) {}
        }

        /**
         * Decodes the kept bytes as UTF-8, or returns an empty string if that fails.
         */
        String text() {
            try {
                return output.toString("UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
