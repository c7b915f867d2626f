/*
 * Extracts a bundled Java runtime and two tool jars from app assets into private storage, then
 * runs APKEditor or apksigner as a child process and reports the outcome as JSON. Both entry
 * points, run and sign, first check their arguments and turn problems into error objects. They
 * then call ensureRuntime, which re-extracts everything when any file is missing or the version
 * marker differs, and then runJvm, which starts the native launcher with the runtime home, jar and
 * main class. runJvm's JSON string is parsed back and gets tool, action and path fields added.
 * Failures, including thrown ones, come back as objects with ok false and an error code rather
 * than as exceptions.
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
import java.util.Locale;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tukaani.xz.XZInputStream;

/**
 * Runs APKEditor and apksigner on a bundled Java 17 runtime that is started
 * as a separate process through a native launcher.
 */
public final class ApkEditorBridge {
    /**
     * Written to the marker file after extraction; changing this value makes every install
     * re-extract the runtime and jars on its next call.
     */
    private static final String BUNDLE = "apkeditor-1.4.9-openjdk17-r1";
    /**
     * Asset paths that are copied into the apkeditor-jvm directory; the runtime asset is an
     * xz-compressed tar that extractTar unpacks.
     */
    private static final String ASSET_JRE = "jadx/jre17-arm64.tar.xz";
    private static final String ASSET_EDITOR = "apkeditor/APKEditor.jar";
    private static final String ASSET_SIGNER = "apkeditor/apksigner.jar";
    private static final String ASSET_KEYSTORE = "apkeditor/velvolor-sign.p12";

    private ApkEditorBridge() {}

    /**
     * Dispatches on the lowercased action, which defaults to build. sign goes to signInternal, and
     * the four APKEditor actions share the one command path below. Any Throwable, including JSON
     * or process errors, becomes an APKEDITOR_FAILED error object.
     */
    public static JSONObject run(Context ctx, JSONObject args) {
        String action = text(args, "action", "build").toLowerCase(Locale.ROOT);
        try {
            if ("sign".equals(action)) return signInternal(ctx, args);
            if (!"decode".equals(action) && !"build".equals(action) && !"merge".equals(action)
                    && !"refactor".equals(action)) {
                return error("INVALID_ARGUMENT",
                        "action must be decode, build, merge, refactor or sign", null);
            }
            // path wins over input when both are given, and text trims both.
            String path = text(args, "path", text(args, "input", ""));
            if (path.isEmpty()) return error("INVALID_ARGUMENT", "Missing path/input", null);
            File input = new File(path);
            if (!input.exists()) return error("FILE_NOT_FOUND", path, null);
            String out = text(args, "output", "");
            // The default output lives under filesDir/apkeditor. For decode it is a directory
            // named after the input with odd characters replaced, e.g. 'my app.apk' becomes
            // 'my_app.apk'. Otherwise it is a single output.apk, shared by every build, merge and
            // refactor call that gives no output.
            if (out.isEmpty()) {
                out = new File(ctx.getFilesDir(), "apkeditor/" +
                        ("decode".equals(action) ? safe(input.getName()) : "output.apk")).getAbsolutePath();
            }
            File output = new File(out);
            // decode writes a directory, so the output itself is created; the other actions write
            // a file, so only its parent is created.
            if ("decode".equals(action)) output.mkdirs();
            else if (output.getParentFile() != null) output.getParentFile().mkdirs();

            RuntimeFiles rt = ensureRuntime(ctx);
            List<String> cmd = new ArrayList<>();
            // Maps the action to APKEditor's command letter: decode gives d and build gives b,
            // while merge and refactor use their first letter, m and r.
            cmd.add("decode".equals(action) ? "d" : ("build".equals(action) ? "b" : action.substring(0, 1)));
            cmd.add("-i"); cmd.add(input.getAbsolutePath());
            cmd.add("-o"); cmd.add(output.getAbsolutePath());
            cmd.add("-f");
            if (args.optBoolean("no_cache", false)) cmd.add("-no-cache");
            String type = text(args, "type", "");
            if (!type.isEmpty()) { cmd.add("-t"); cmd.add(type); }
            // runJvm returns a JSON string with ok, exitCode and stdout; it is parsed so the
            // request details can be added to it.
            String json = runJvm(rt, rt.jar, "com.reandroid.apkeditor.Main", cmd);
            JSONObject result = new JSONObject(json);
            result.put("tool", "apk_rebuild");
            result.put("action", action);
            result.put("input", input.getAbsolutePath());
            result.put("output", output.getAbsolutePath());
            return result;
        } catch (Throwable t) {
            return error("APKEDITOR_FAILED", message(t), null);
        }
    }

    /**
     * Same as run with action sign, except that thrown errors carry the APK_SIGN_FAILED code
     * instead of APKEDITOR_FAILED.
     */
    public static JSONObject sign(Context ctx, JSONObject args) {
        try {
            return signInternal(ctx, args);
        } catch (Throwable t) {
            return error("APK_SIGN_FAILED", message(t), null);
        }
    }

    /**
     * Returns the paths of the extracted runtime and extracts them first when needed. The launcher
     * must come from the app's native library directory, with libjvmjava.so tried before
     * libisida_jvmhost.so; when neither exists, an IOException is thrown before anything is
     * extracted.
     */
    private static RuntimeFiles ensureRuntime(Context ctx) throws Exception {
        File root = new File(ctx.getFilesDir(), "apkeditor-jvm");
        File home = new File(root, "jre17");
        File jar = new File(root, "APKEditor.jar");
        File signerJar = new File(root, "apksigner.jar");
        File keyFile = new File(root, "velvolor-sign.p12");
        File marker = new File(root, ".bundle-version");
        File launcher = new File(ctx.getApplicationInfo().nativeLibraryDir, "libjvmjava.so");
        if (!launcher.isFile()) launcher = new File(ctx.getApplicationInfo().nativeLibraryDir, "libisida_jvmhost.so");
        if (!launcher.isFile()) throw new IOException("Bundled JVM launcher is missing");
        // Re-extraction runs when lib/modules, either jar, the keystore or the marker is missing,
        // or when the marker text differs from BUNDLE. The marker is written last, so an
        // extraction that throws part-way leaves no matching marker and is redone on the next
        // call.
        if (!new File(home, "lib/modules").isFile() || !jar.isFile() || !signerJar.isFile()
                || !keyFile.isFile() || !marker.isFile()
                || !BUNDLE.equals(readText(marker).trim())) {
            // Clears the old runtime tree first so that files from a previous bundle do not
            // survive; the jars and keystore are simply overwritten by copy.
            delete(home);
            home.mkdirs();
            try (InputStream in = ctx.getAssets().open(ASSET_JRE)) {
                extractTar(new XZInputStream(in), home);
            }
            copy(ctx.getAssets().open(ASSET_EDITOR), jar);
            copy(ctx.getAssets().open(ASSET_SIGNER), signerJar);
            copy(ctx.getAssets().open(ASSET_KEYSTORE), keyFile);
            write(marker, BUNDLE);
        }
        return new RuntimeFiles(home, jar, signerJar, keyFile, launcher, root);
    }

    /**
     * Starts the native launcher with positional arguments: the runtime home, the jar, a
     * last-output file path under root, the fixed name apkeditor and the library search path. Then
     * come --main, the main class and the tool's own arguments. The same library path is also
     * exported as LD_LIBRARY_PATH. stderr is merged into stdout, so the captured text holds both.
     */
    private static String runJvm(RuntimeFiles rt, File jar, String main, List<String> userArgs) throws Exception {
        String libs = new File(rt.home, "lib").getAbsolutePath() + File.pathSeparator +
                new File(rt.home, "lib/server").getAbsolutePath() + File.pathSeparator +
                rt.launcher.getParentFile().getAbsolutePath();
        List<String> cmd = new ArrayList<>();
        cmd.add(rt.launcher.getAbsolutePath());
        cmd.add(rt.home.getAbsolutePath());
        cmd.add(jar.getAbsolutePath());
        cmd.add(new File(rt.root, "last-output").getAbsolutePath());
        cmd.add("apkeditor");
        cmd.add(libs);
        cmd.add("--main");
        cmd.add(main);
        cmd.addAll(userArgs);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(rt.root).redirectErrorStream(true);
        pb.environment().put("LD_LIBRARY_PATH", libs);
        Process process = pb.start();
        // Keeps only the first 65,536 bytes of output but reads on to the end of the stream, so
        // the child is not left blocked on a full pipe and waitFor can return. For example, with
        // 65,000 bytes kept and a read of 8,192, only 536 more are stored.
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = process.getInputStream()) {
            int read;
            while ((read = in.read(buffer)) >= 0) {
                if (captured.size() < 65_536) {
                    captured.write(buffer, 0, Math.min(read, 65_536 - captured.size()));
                }
            }
        }
        // The exit code alone decides ok; a non-zero code n also adds error APKEDITOR_EXIT_n, for
        // apksigner runs as well.
        int exit = process.waitFor();
        JSONObject json = new JSONObject();
        json.put("ok", exit == 0);
        json.put("exitCode", exit);
        json.put("stdout", captured.toString("UTF-8"));
        if (exit != 0) json.put("error", "APKEDITOR_EXIT_" + exit);
        return json.toString();
    }

    /**
     * Checks the input and output, runs apksigner with the extracted PKCS12 keystore, then checks
     * that the result opens as a non-empty ZIP. The input is taken from path, then input, then
     * inputApk; the output comes from output, then outputApk.
     */
    private static JSONObject signInternal(Context ctx, JSONObject args) throws Exception {
        String path = text(args, "path", text(args, "input", text(args, "inputApk", "")));
        if (path.isEmpty()) return error("INVALID_ARGUMENT", "Missing path/input", null);
        File input = new File(path);
        if (!input.isFile()) return error("FILE_NOT_FOUND", path, null);
        // isZip rejects files that cannot be opened as a ZIP and also archives with zero entries.
        if (!isZip(input)) return error("MALFORMED_APK", "Input is not a valid ZIP/APK", path);
        String out = text(args, "output", text(args, "outputApk", ""));
        // The default output sits beside the input: app.apk becomes app-signed.apk, while a name
        // without the .apk suffix, such as app.zip, becomes app.zip-signed.apk.
        if (out.isEmpty()) {
            out = new File(input.getParentFile(),
                    input.getName().replaceFirst("\\.apk$", "") + "-signed.apk").getAbsolutePath();
        }
        File output = new File(out);
        // Comparing canonical paths also refuses two spellings of the same file, or a symlink to
        // it.
        if (input.getCanonicalFile().equals(output.getCanonicalFile())) {
            return error("INVALID_ARGUMENT", "Output APK must differ from input APK", out);
        }
        if (output.getParentFile() != null) output.getParentFile().mkdirs();
        // A stale output is removed before signing, so the ZIP check after signing can only pass
        // on a file the signer just wrote.
        if (output.exists() && !output.delete()) {
            return error("OUTPUT_NOT_WRITABLE", "Unable to replace existing output APK", out);
        }
        RuntimeFiles rt = ensureRuntime(ctx);
        List<String> signArgs = new ArrayList<>();
        signArgs.add("sign");
        signArgs.add("--ks"); signArgs.add(rt.keyFile.getAbsolutePath());
        signArgs.add("--ks-type"); signArgs.add("PKCS12");
        signArgs.add("--ks-key-alias"); signArgs.add("velvolor");
        signArgs.add("--ks-pass"); signArgs.add("pass:KEYSTORE_PASSWORD");
        signArgs.add("--key-pass"); signArgs.add("pass:KEYSTORE_PASSWORD");
        signArgs.add("--out"); signArgs.add(output.getAbsolutePath());
        signArgs.add(input.getAbsolutePath());
        JSONObject result = new JSONObject(runJvm(rt, rt.signerJar,
                "com.android.apksigner.ApkSignerTool", signArgs));
        result.put("tool", "apk_sign");
        result.put("output", output.getAbsolutePath());
        // On a non-zero exit the partial output is deleted and the runner's JSON, with its exit
        // code and captured text, is returned unchanged.
        if (!result.optBoolean("ok", false)) {
            output.delete();
            return result;
        }
        if (!isZip(output)) {
            output.delete();
            return error("MALFORMED_OUTPUT", "Signer did not produce a valid ZIP/APK", out);
        }
        result.put("schemes", "v2,v3");
        result.put("signer", "CN=Sample Signer, O=Sample Org, C=CN");
        return result;
    }

    /**
     * Closes the stream only after reading to its end; if a read throws, the stream is left open.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) >= 0) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /**
     * Takes ownership of in and closes it together with the target; an existing target file is
     * truncated and rewritten.
     */
    private static void copy(InputStream in, File out) throws IOException {
        out.getParentFile().mkdirs();
        try (InputStream source = in; FileOutputStream target = new FileOutputStream(out)) {
            byte[] b = new byte[65_536];
            int n;
            while ((n = source.read(b)) >= 0) target.write(b, 0, n);
        }
    }

    /**
     * optString returns the fallback when the key is absent; other values are converted to text.
     * Either result is trimmed.
     */
    private static String text(JSONObject args, String key, String fallback) {
        String v = args.optString(key, fallback);
        return v == null ? fallback : v.trim();
    }

    /**
     * Replaces every character other than letters, digits, underscore, dot and hyphen with an
     * underscore, e.g. 'my app (1).apk' becomes 'my_app__1_.apk'.
     */
    private static String safe(String s) {
        return s.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    private static String readText(File f) throws IOException {
        return new String(readAll(new FileInputStream(f)), StandardCharsets.UTF_8);
    }

    private static void write(File f, String s) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Deletes depth-first. A missing file is a no-op, and any entry that cannot be removed aborts
     * with an IOException, leaving the rest in place.
     */
    private static void delete(File f) throws IOException {
        if (!f.exists()) return;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        if (!f.delete()) throw new IOException("Unable to delete " + f);
    }

    /**
     * Builds the shared error shape: ok false, an error code, a message, an optional path and an
     * empty nextActions array.
     */
    private static JSONObject error(String code, String message, String path) {
        JSONObject o = new JSONObject();
        try {
            o.put("ok", false);
            o.put("error", code);
            o.put("message", message);
            if (path != null) o.put("path", path);
            o.put("nextActions", new JSONArray());
        } catch (JSONException ignored) {}
        return o;
    }

    /**
     * Falls back to the exception's simple class name when it carries no message.
     */
    private static String message(Throwable t) {
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }

    private static boolean isZip(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads a plain tar stream in 512-byte records. Each header gives a name in bytes 0 to 99, an
     * octal size at 124 and a type byte at 156, followed by the payload padded to a multiple of
     * 512. Reading stops at end of stream or at the first all-zero header. Only directory ('5')
     * and regular-file ('0' or NUL) entries are written out.
     */
    private static void extractTar(InputStream in, File out) throws IOException {
        byte[] header = new byte[512];
        byte[] data = new byte[65_536];
        String root = out.getCanonicalPath();
        while (readBlock(in, header) && !isZeroBlock(header)) {
            String name = readName(header, 0, 100);
            while (name.startsWith("./")) name = name.substring(2);
            long size = parseOctal(header, 124, 12);
            int type = header[156] & 0xFF;
            if (name.isEmpty()) {
                skip(in, size, data);
            } else {
                File target = new File(out, name);
                String canonical = target.getCanonicalPath();
                // Rejects entries whose canonical path falls outside the extraction directory,
                // such as names containing ../. The added separator keeps a sibling such as jre17x
                // from matching jre17.
                if (!canonical.equals(root) && !canonical.startsWith(root + File.separator)) {
                    throw new IOException("Unsafe archive path: " + name);
                }
                if (type == '5') {
                    target.mkdirs();
                } else if (type == '0' || type == 0) {
                    target.getParentFile().mkdirs();
                    try (FileOutputStream stream = new FileOutputStream(target)) {
                        copyExactly(in, stream, size, data);
                    }
                } else {
                    // Other entry types (links, pax headers) are skipped along with their payload.
                    skip(in, size, data);
                }
            }
            // Skips the padding up to the next 512-byte boundary. A 1000-byte file leaves 1000 %
            // 512 = 488, so 24 bytes are skipped; a size that is a multiple of 512, including 0,
            // skips nothing.
            skip(in, (512 - size % 512) % 512, data);
        }
    }

    /**
     * Fills the whole block. End of stream before any byte is a clean end, while a partly filled
     * block counts as a truncated archive.
     */
    private static boolean readBlock(InputStream in, byte[] block) throws IOException {
        int read = 0;
        while (read < block.length) {
            int n = in.read(block, read, block.length - read);
            if (n < 0) break;
            read += n;
        }
        if (read == 0) return false;
        if (read != block.length) throw new IOException("Truncated archive");
        return true;
    }

    private static boolean isZeroBlock(byte[] block) {
        for (byte value : block) if (value != 0) return false;
        return true;
    }

    /**
     * Stops at the first NUL within the field, since tar pads names with zeros, and trims
     * surrounding spaces.
     */
    private static String readName(byte[] block, int offset, int length) {
        int end = offset;
        while (end < offset + length && block[end] != 0) end++;
        return new String(block, offset, end - offset, StandardCharsets.UTF_8).trim();
    }

    /**
     * Skips leading NUL and space bytes, then reads octal digits until any other byte. A field
     * '00000001750' followed by NUL gives 1*512 + 7*64 + 5*8 = 1000, and a field without digits
     * gives 0.
     */
    private static long parseOctal(byte[] block, int offset, int length) {
        int i = offset;
        int end = offset + length;
        while (i < end && (block[i] == 0 || block[i] == ' ')) i++;
        long value = 0L;
        while (i < end && block[i] >= '0' && block[i] <= '7') {
            value = (value << 3) + (block[i] - '0');
            i++;
        }
        return value;
    }

    /**
     * Copies exactly size bytes so that the stream stays aligned on the next header; running out
     * early throws.
     */
    private static void copyExactly(InputStream in, FileOutputStream out, long size, byte[] data) throws IOException {
        long remaining = size;
        while (remaining > 0) {
            int read = in.read(data, 0, (int) Math.min(data.length, remaining));
            if (read < 0) throw new IOException("Truncated archive");
            out.write(data, 0, read);
            remaining -= read;
        }
    }

    /**
     * Like copyExactly but discards the bytes, reading them instead of calling InputStream.skip.
     */
    private static void skip(InputStream in, long count, byte[] data) throws IOException {
        long remaining = count;
        while (remaining > 0) {
            int read = in.read(data, 0, (int) Math.min(data.length, remaining));
            if (read < 0) throw new IOException("Truncated archive");
            remaining -= read;
        }
    }

    /**
     * Holds the paths that ensureRuntime produces and that runJvm and signInternal use.
     */
    private static final class RuntimeFiles {
        final File home;
        final File jar;
        final File signerJar;
        final File keyFile;
        final File launcher;
        final File root;

        RuntimeFiles(File home, File jar, File signerJar, File keyFile, File launcher, File root) {
            this.home = home;
            this.jar = jar;
            this.signerJar = signerJar;
            this.keyFile = keyFile;
            this.launcher = launcher;
            this.root = root;
        }
    }
}
