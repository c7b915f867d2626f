package com.velvolor.jadx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jadx.api.JadxArgs;
import jadx.api.JadxDecompiler;
import jadx.api.JavaClass;

/**
 * Runs inside the private JVM that {@code com.velvolor.app.JadxBridge} starts, because jadx-core
 * needs a full Java runtime that ART does not give. This class is the whole contract with the
 * bridge: positional arguments {@code action input outputDir className limit resultFile}, and one
 * JSON object written to resultFile. The bridge judges success only by that file existing, so every
 * outcome, failures included, ends in a written result; the exit code is informative.
 */
public final class JadxJvmRunner {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JadxJvmRunner() {}

    public static void main(String[] args) {
        if (args.length < 6) {
            System.err.println("usage: JadxJvmRunner <save|list|class> <input> <outputDir> <className> <limit> <resultFile>");
            System.exit(2);
            return;
        }
        File resultFile = new File(args[5]);
        JsonObject result;
        long start = System.currentTimeMillis();
        try {
            result = run(args[0], new File(args[1]), new File(args[2]), args[3].trim(), parseLimit(args[4]));
        } catch (Throwable t) {
            // The deepest cause names the real problem (a bad dex, an I/O error), not jadx's wrapper.
            Throwable root = t;
            while (root.getCause() != null && root.getCause() != root) root = root.getCause();
            result = error("JADX_FAILED", root.getClass().getSimpleName() + ": " + message(root), stackTrace(t));
        }
        result.addProperty("elapsedMs", System.currentTimeMillis() - start);
        try {
            writeResult(resultFile, result);
        } catch (IOException e) {
            System.err.println("cannot write result file " + resultFile + ": " + e);
            System.exit(3);
            return;
        }
        System.exit(result.get("ok").getAsBoolean() ? 0 : 1);
    }

    static JsonObject run(String action, File input, File outputDir, String className, int limit) throws IOException {
        if (!input.isFile()) return error("FILE_NOT_FOUND", "File not found: " + input, null);
        if (!"save".equals(action) && !"list".equals(action) && !"class".equals(action)) {
            return error("INVALID_ARGUMENT", "action must be save, list or class", null);
        }
        if ("class".equals(action) && className.isEmpty()) {
            return error("INVALID_ARGUMENT", "action=class requires className", null);
        }
        JadxArgs jadxArgs = new JadxArgs();
        jadxArgs.setInputFile(input);
        jadxArgs.setOutDir(outputDir);
        // Resources are the ARSCLib tools' job; jadx here only turns code into Java.
        jadxArgs.setSkipResources(true);
        jadxArgs.setShowInconsistentCode(true);
        jadxArgs.setThreadsCount(Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors())));
        try (JadxDecompiler jadx = new JadxDecompiler(jadxArgs)) {
            jadx.load();
            List<JavaClass> classes = jadx.getClasses();
            if (classes.isEmpty()) {
                return error("NO_CLASSES", "jadx found no classes in " + input.getName()
                        + " (is it an APK, DEX or JAR?)", null);
            }
            JsonObject out = ok(action, input, jadx);
            switch (action) {
                case "list": {
                    JsonArray names = new JsonArray();
                    for (JavaClass cls : classes) {
                        if (names.size() >= limit) break;
                        names.add(cls.getFullName());
                    }
                    out.addProperty("total", classes.size());
                    out.addProperty("returned", names.size());
                    out.addProperty("truncated", classes.size() > names.size());
                    out.add("classes", names);
                    return out;
                }
                case "class": {
                    JavaClass cls = findClass(jadx, className);
                    if (cls == null) {
                        JsonObject err = error("CLASS_NOT_FOUND", "Class not found: " + className, null);
                        err.getAsJsonArray("nextActions").add("action=list shows the class names jadx sees");
                        return err;
                    }
                    out.addProperty("className", cls.getFullName());
                    out.addProperty("code", cls.getCode());
                    out.addProperty("errors", jadx.getErrorsCount());
                    return out;
                }
                default: {
                    jadx.save();
                    File sources = new File(outputDir, "sources");
                    List<String> files = listJavaFiles(sources);
                    out.addProperty("outputDir", outputDir.getAbsolutePath());
                    out.addProperty("sourcesDir", sources.getAbsolutePath());
                    out.addProperty("classes", classes.size());
                    out.addProperty("savedFiles", files.size());
                    out.addProperty("errors", jadx.getErrorsCount());
                    JsonArray listed = new JsonArray();
                    for (String f : files) {
                        if (listed.size() >= limit) break;
                        listed.add(f);
                    }
                    out.add("files", listed);
                    out.addProperty("truncated", files.size() > listed.size());
                    return out;
                }
            }
        }
    }

    /**
     * Accepts the forms a caller is likely to have: "a.b.C", "a/b/C", "La/b/C;" and, for inner
     * classes, "a.b.C$D".
     */
    static JavaClass findClass(JadxDecompiler jadx, String name) {
        String n = name;
        if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        n = n.replace('/', '.');
        JavaClass cls = jadx.searchJavaClassByOrigFullName(n);
        if (cls == null) cls = jadx.searchJavaClassByAliasFullName(n);
        if (cls == null) {
            String dotted = n.replace('$', '.');
            for (JavaClass c : jadx.getClassesWithInners()) {
                if (c.getFullName().equals(dotted) || c.getRawName().equals(n)) return c;
            }
        }
        return cls;
    }

    private static List<String> listJavaFiles(File root) throws IOException {
        if (!root.isDirectory()) return new ArrayList<>();
        try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
            return walk.filter(p -> p.toString().endsWith(".java"))
                    .map(p -> root.toPath().relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    private static JsonObject ok(String action, File input, JadxDecompiler jadx) {
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("action", action);
        out.addProperty("input", input.getAbsolutePath());
        out.addProperty("jadxVersion", JadxDecompiler.getVersion());
        return out;
    }

    /** The same error shape the bridge uses, so callers read one form whoever failed. */
    static JsonObject error(String code, String message, String diagnostics) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        err.addProperty("severity", "error");
        err.addProperty("recoverable", true);
        err.addProperty("retrySameArguments", false);
        if (diagnostics != null && !diagnostics.isEmpty()) err.addProperty("diagnostics", diagnostics);
        else err.add("diagnostics", new JsonObject());
        JsonObject out = new JsonObject();
        out.addProperty("ok", false);
        out.add("error", err);
        out.add("nextActions", new JsonArray());
        return out;
    }

    /** Matches the bridge: 500 when unreadable, clamped to 1..20000. */
    static int parseLimit(String text) {
        try {
            return Math.max(1, Math.min(20000, Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return 500;
        }
    }

    /**
     * Written beside the target and then renamed, so the bridge never reads half a result even if
     * this JVM is killed while writing.
     */
    private static void writeResult(File resultFile, JsonObject result) throws IOException {
        File parent = resultFile.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(resultFile.getPath() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(result, w);
        }
        Files.move(tmp.toPath(), resultFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static String message(Throwable t) {
        String m = t.getMessage();
        return m == null || m.isEmpty() ? t.getClass().getSimpleName() : m;
    }

    private static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        // Enough to place the failure; the bridge caps its own diagnostics at 32 KiB as well.
        return text.length() > 8000 ? text.substring(0, 8000) : text;
    }
}
