/*
 * STAND-IN helper for the APKEditor replacement (APKEditor is not served here). See Options.java.
 */
package com.reandroid.apkeditor;

import com.reandroid.apk.ApkModule;
import com.reandroid.archive.ByteInputSource;
import com.reandroid.archive.InputSource;
import com.reandroid.arsc.chunk.TableBlock;
import com.reandroid.arsc.chunk.xml.ResXmlDocument;
import com.reandroid.json.JSONArray;
import com.reandroid.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ARSCLib writes resources.arsc and binary XML in its own layout (string pool order, no
 * duplicate strings), so an aapt-built APK decoded and rebuilt unchanged would still differ byte
 * for byte. Decoding therefore keeps the original binaries under original/ (as apktool does), and
 * building puts an original back wherever the rebuilt file holds the same content, compared
 * through ARSCLib's lossless JSON form. A file that was edited keeps ARSCLib's new encoding.
 */
public final class OriginalFiles {
    public static final String DIRECTORY_NAME = "original";
    private static final String TABLE = "resources.arsc";

    private OriginalFiles() {}

    /**
     * Copies resources.arsc and every binary XML of the APK to decodedDir/original/. They are read
     * from the file itself: once ARSCLib has loaded the table, the module only serves its own
     * re-encoding.
     */
    public static void save(File apk, File decodedDir) throws IOException {
        File root = new File(decodedDir, DIRECTORY_NAME);
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !isCandidate(name)) continue;
                byte[] bytes;
                try (InputStream in = zip.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                if (!TABLE.equals(name) && !ResXmlDocument.isResXmlBlock(bytes)) continue;
                File out = safeFile(root, name);
                File parent = out.getParentFile();
                if (parent != null) parent.mkdirs();
                Files.write(out.toPath(), bytes);
            }
        }
    }

    /** @return how many rebuilt files were replaced by their unchanged original */
    public static int restore(ApkModule module, File decodedDir) throws IOException {
        File root = new File(decodedDir, DIRECTORY_NAME);
        if (!root.isDirectory()) return 0;
        int restored = 0;
        for (InputSource source : module.getInputSources()) {
            String name = source.getAlias();
            if (!isCandidate(name)) continue;
            File original = safeFile(root, name);
            if (!original.isFile()) continue;
            byte[] originalBytes = Files.readAllBytes(original.toPath());
            byte[] rebuilt = readAll(source);
            if (Arrays.equals(originalBytes, rebuilt) || !sameContent(name, originalBytes, rebuilt)) continue;
            ByteInputSource replacement = new ByteInputSource(originalBytes, name);
            replacement.copyAttributes(source);
            // Straight into the entry map: ApkModule.add() treats the manifest and the table
            // specially and would have them serialized again.
            module.getZipEntryMap().add(replacement);
            restored++;
        }
        return restored;
    }

    private static boolean isCandidate(String name) {
        return TABLE.equals(name) || name.endsWith(".xml");
    }

    private static boolean sameContent(String name, byte[] a, byte[] b) {
        try {
            if (TABLE.equals(name)) {
                TableBlock ta = new TableBlock();
                ta.readBytes(new ByteArrayInputStream(a));
                TableBlock tb = new TableBlock();
                tb.readBytes(new ByteArrayInputStream(b));
                return normalize(ta.toJson()).toString().equals(normalize(tb.toJson()).toString());
            }
            if (!ResXmlDocument.isResXmlBlock(a) || !ResXmlDocument.isResXmlBlock(b)) return false;
            ResXmlDocument da = new ResXmlDocument();
            da.readBytes(new ByteArrayInputStream(a));
            ResXmlDocument db = new ResXmlDocument();
            db.readBytes(new ByteArrayInputStream(b));
            return normalize(da.toJson()).toString().equals(normalize(db.toJson()).toString());
        } catch (IOException | RuntimeException e) {
            // Anything ARSCLib cannot read back is treated as changed, so the new file is kept.
            return false;
        }
    }

    /**
     * Drops what carries no resource: source line numbers of XML nodes, and type specs without
     * any entry (aapt writes one for an empty attr type, ARSCLib leaves it out; ids stay as
     * they are either way).
     */
    private static Object normalize(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            object.remove("line");
            object.remove("line_end");
            Object specs = object.opt("specs");
            if (specs instanceof JSONArray) {
                JSONArray array = (JSONArray) specs;
                for (int i = array.length() - 1; i >= 0; i--) {
                    Object spec = array.opt(i);
                    if (spec instanceof JSONObject) {
                        Object types = ((JSONObject) spec).opt("types");
                        if (types instanceof JSONArray && ((JSONArray) types).length() == 0) array.remove(i);
                    }
                }
            }
            for (String key : object.keySet()) normalize(object.opt(key));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) normalize(array.opt(i));
        }
        return value;
    }

    /** Keeps entry names such as "../x" from reaching outside original/. */
    private static File safeFile(File root, String name) throws IOException {
        File file = new File(root, name);
        String rootPath = root.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(rootPath)) throw new IOException("Unsafe entry name: " + name);
        return file;
    }

    private static byte[] readAll(InputSource source) throws IOException {
        try (InputStream in = source.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
