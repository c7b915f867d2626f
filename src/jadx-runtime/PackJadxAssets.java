/*
 * Build step for the jadx_decompile assets; its output goes under target/, never into git.
 *  1. Compiles the app's JVM-side runner (src/jadx-runtime/java, com.velvolor.jadx.JadxJvmRunner)
 *     against jadx and packs it with jadx into assets/jadx/jadx-runtime.jar, the jar JadxBridge
 *     copies out of the assets and runs.
 *  2. Packs STAND-INS, since the real ones can't be had here: the Android arm64 JRE archive
 *     (assets/jadx/jre17-arm64.tar.xz, from stubs/jadx/jre17) and the launcher binary
 *     (stubs/jadx/libjvmjava.so, a script), staged as assets/jadx/stand-in/libjvmjava.so for
 *     JadxHostStandIn to put where the bridge looks (ApplicationInfo.nativeLibraryDir).
 *
 * Run with the JDK in source-file mode, xz on the class path:
 *   java -cp <xz.jar> src/jadx-runtime/PackJadxAssets.java <projectDir> <assetsOutDir> <workDir> <jar>...
 * where the jars are jadx-core, jadx-input-api, jadx-dex-input and what they need at run time
 * (gson, slf4j-api, smali-baksmali, smali-dexlib2, smali-util, guava, failureaccess).
 * Skips all work when its inputs are unchanged since the last run.
 */

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PackJadxAssets {
    private static final String MAIN_CLASS = "com.velvolor.jadx.JadxJvmRunner";

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: PackJadxAssets <projectDir> <assetsOutDir> <workDir> <jar>...");
            System.exit(2);
        }
        Path project = Path.of(args[0]).toAbsolutePath();
        Path assets = Path.of(args[1]).toAbsolutePath();
        Path work = Path.of(args[2]).toAbsolutePath();
        List<Path> jars = Arrays.stream(args, 3, args.length).map(Path::of).collect(Collectors.toList());
        Path runnerSrc = project.resolve("src/jadx-runtime/java");
        Path jreDir = project.resolve("stubs/jadx/jre17");
        Path launcher = project.resolve("stubs/jadx/libjvmjava.so");
        Path jadxAssets = assets.resolve("jadx");
        Path jarOut = jadxAssets.resolve("jadx-runtime.jar");
        Path jreOut = jadxAssets.resolve("jre17-arm64.tar.xz");
        Path launcherOut = jadxAssets.resolve("stand-in/libjvmjava.so");

        List<Path> inputs = new ArrayList<>(jars);
        inputs.add(launcher);
        inputs.add(project.resolve("src/jadx-runtime/PackJadxAssets.java"));
        inputs.addAll(listFiles(runnerSrc));
        inputs.addAll(listFiles(jreDir));
        String stamp = stamp(inputs);
        Path stampFile = work.resolve("inputs.sha256");
        if (Files.isRegularFile(jarOut) && Files.isRegularFile(jreOut) && Files.isRegularFile(launcherOut)
                && Files.isRegularFile(stampFile) && Files.readString(stampFile).equals(stamp)) {
            return;
        }
        Files.createDirectories(jadxAssets);
        Path classes = work.resolve("classes");
        deleteTree(classes);
        Files.createDirectories(classes);
        compile(runnerSrc, classes, jars);
        writeFatJar(jarOut, classes, jars);
        writeTarXz(jreOut, jreDir);
        Files.createDirectories(launcherOut.getParent());
        Files.copy(launcher, launcherOut, StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(stampFile, stamp);
        System.out.println("jadx assets: " + jarOut + " (" + Files.size(jarOut) + " bytes), " + jreOut);
    }

    private static void compile(Path src, Path out, List<Path> jars) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) throw new IOException("No system Java compiler (a JDK is needed)");
        List<String> options = new ArrayList<>(Arrays.asList("--release", "17", "-nowarn", "-d", out.toString(),
                "-cp", jars.stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator))));
        for (Path p : listFiles(src)) if (p.toString().endsWith(".java")) options.add(p.toString());
        if (javac.run(null, null, null, options.toArray(new String[0])) != 0) {
            throw new IOException("javac failed on " + src);
        }
    }

    /**
     * One jar the private JVM can run with -cp alone: the runner's classes, then every library's
     * entries (first one wins), with META-INF/services files joined so jadx's ServiceLoader still
     * finds the dex input plugin. Signatures and module descriptors of the libraries are dropped:
     * they would no longer match a merged jar.
     */
    private static void writeFatJar(Path jarOut, Path classes, List<Path> jars) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, MAIN_CLASS);
        // jadx reads its version from the manifest it was loaded with, now this one.
        for (Path jar : jars) {
            try (JarFile in = new JarFile(jar.toFile())) {
                Manifest m = in.getManifest();
                String version = m == null ? null : m.getMainAttributes().getValue("jadx-version");
                if (version != null) manifest.getMainAttributes().putValue("jadx-version", version);
            }
        }
        Set<String> seen = new HashSet<>();
        Map<String, ByteArrayOutputStream> services = new LinkedHashMap<>();
        Path tmp = jarOut.resolveSibling(jarOut.getFileName() + ".tmp");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(tmp), manifest)) {
            seen.add("META-INF/MANIFEST.MF");
            for (Path p : listFiles(classes)) {
                String name = classes.relativize(p).toString().replace(File.separatorChar, '/');
                addDirs(out, seen, name);
                if (seen.add(name)) {
                    out.putNextEntry(new JarEntry(name));
                    Files.copy(p, out);
                    out.closeEntry();
                }
            }
            for (Path jar : jars) {
                try (JarFile in = new JarFile(jar.toFile())) {
                    for (JarEntry entry : java.util.Collections.list(in.entries())) {
                        String name = entry.getName();
                        if (entry.isDirectory() || skip(name)) continue;
                        if (name.startsWith("META-INF/services/")) {
                            ByteArrayOutputStream buf = services.computeIfAbsent(name, k -> new ByteArrayOutputStream());
                            try (InputStream is = in.getInputStream(entry)) {
                                is.transferTo(buf);
                            }
                            buf.write('\n');
                            continue;
                        }
                        addDirs(out, seen, name);
                        if (!seen.add(name)) continue;
                        out.putNextEntry(new JarEntry(name));
                        try (InputStream is = in.getInputStream(entry)) {
                            is.transferTo(out);
                        }
                        out.closeEntry();
                    }
                }
            }
            for (Map.Entry<String, ByteArrayOutputStream> service : services.entrySet()) {
                addDirs(out, seen, service.getKey());
                out.putNextEntry(new JarEntry(service.getKey()));
                out.write(service.getValue().toByteArray());
                out.closeEntry();
            }
        }
        Files.move(tmp, jarOut, StandardCopyOption.REPLACE_EXISTING);
    }

    private static boolean skip(String name) {
        String upper = name.toUpperCase(java.util.Locale.ROOT);
        if (name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) return true;
        return upper.startsWith("META-INF/") && (upper.endsWith(".SF") || upper.endsWith(".RSA")
                || upper.endsWith(".DSA") || upper.endsWith(".EC"));
    }

    private static void addDirs(JarOutputStream out, Set<String> seen, String name) throws IOException {
        int slash = name.indexOf('/');
        while (slash >= 0) {
            String dir = name.substring(0, slash + 1);
            if (seen.add(dir)) {
                out.putNextEntry(new JarEntry(dir));
                out.closeEntry();
            }
            slash = name.indexOf('/', slash + 1);
        }
    }

    /** ustar entries (directories, then files) in the form JadxBridge's small tar reader expects. */
    private static void writeTarXz(Path out, Path root) throws IOException {
        Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
        try (OutputStream file = new FileOutputStream(tmp.toFile());
             XZOutputStream xz = new XZOutputStream(file, new LZMA2Options())) {
            List<Path> all;
            try (Stream<Path> walk = Files.walk(root)) {
                all = walk.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList());
            }
            for (Path p : all) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(p)) {
                    xz.write(tarHeader(name + "/", 0, '5'));
                } else {
                    byte[] data = Files.readAllBytes(p);
                    xz.write(tarHeader(name, data.length, '0'));
                    xz.write(data);
                    int pad = (512 - data.length % 512) % 512;
                    xz.write(new byte[pad]);
                }
            }
            xz.write(new byte[1024]);
        }
        Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
    }

    private static byte[] tarHeader(String name, long size, char type) throws IOException {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        if (nameBytes.length > 100) throw new IOException("Name too long for tar: " + name);
        byte[] h = new byte[512];
        System.arraycopy(nameBytes, 0, h, 0, nameBytes.length);
        octal(h, 100, 8, type == '5' ? 0755 : 0644);
        octal(h, 108, 8, 0);
        octal(h, 116, 8, 0);
        octal(h, 124, 12, size);
        octal(h, 136, 12, 0);
        Arrays.fill(h, 148, 156, (byte) ' ');
        h[156] = (byte) type;
        System.arraycopy("ustar\u000000".getBytes(StandardCharsets.US_ASCII), 0, h, 257, 8);
        long sum = 0;
        for (byte b : h) sum += b & 0xff;
        octal(h, 148, 7, sum);
        return h;
    }

    private static void octal(byte[] h, int off, int len, long value) {
        String s = Long.toOctalString(value);
        while (s.length() < len - 1) s = "0" + s;
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, len - 1);
        h[off + len - 1] = 0;
    }

    private static List<Path> listFiles(Path root) throws IOException {
        if (!Files.isDirectory(root)) return new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String stamp(List<Path> inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path p : inputs) {
            md.update(p.toString().getBytes(StandardCharsets.UTF_8));
            md.update(Long.toString(Files.size(p)).getBytes(StandardCharsets.UTF_8));
            md.update(Long.toString(Files.getLastModifiedTime(p).toMillis()).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
