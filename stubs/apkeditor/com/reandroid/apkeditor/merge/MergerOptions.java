/*
 * STAND-IN for APKEditor's com.reandroid.apkeditor.merge.MergerOptions (APKEditor is not served
 * here). Merges split APKs into one with ARSCLib's ApkBundle; see ../Options.java.
 */
package com.reandroid.apkeditor.merge;

import com.reandroid.apk.ApkBundle;
import com.reandroid.apk.ApkModule;
import com.reandroid.apkeditor.CommandExecutor;
import com.reandroid.apkeditor.MetaCleaner;
import com.reandroid.apkeditor.Options;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MergerOptions extends Options {
    /** Remove old signatures (META-INF and the signing block) from the merged APK. */
    public boolean cleanMeta = true;

    @Override
    public CommandExecutor<MergerOptions> newCommandExecutor() {
        return new Merger(this);
    }

    /**
     * Input is a folder of APKs or an archive of them (xapk, apks, apkm: a zip holding *.apk
     * entries). A plain APK is taken as a bundle of one base module.
     */
    public static class Merger extends CommandExecutor<MergerOptions> {
        public Merger(MergerOptions options) {
            super(options);
        }

        @Override
        public void runCommand() throws IOException {
            File input = getOptions().inputFile;
            if (input == null || !input.exists()) throw new IOException("Input not found: " + input);
            File output = prepareOutput();
            File workDir = null;
            File apkDir = input;
            try {
                if (input.isFile()) {
                    workDir = Files.createTempDirectory("apk-merge").toFile();
                    apkDir = workDir;
                    extractApks(input, workDir);
                }
                try (ApkBundle bundle = new ApkBundle()) {
                    bundle.setAPKLogger(this);
                    bundle.loadApkDirectory(apkDir, false);
                    if (bundle.countModules() == 0) throw new IOException("No APK found in: " + input);
                    try (ApkModule merged = bundle.mergeModules()) {
                        if (getOptions().cleanMeta) MetaCleaner.clean(merged);
                        merged.writeApk(output);
                    }
                }
            } finally {
                if (workDir != null) deleteRecursive(workDir);
            }
        }

        private static void extractApks(File archive, File dir) throws IOException {
            try (ZipFile zip = new ZipFile(archive)) {
                if (zip.getEntry("AndroidManifest.xml") != null) {
                    Files.copy(archive.toPath(), new File(dir, "base.apk").toPath());
                    return;
                }
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory() || !name.toLowerCase(java.util.Locale.ROOT).endsWith(".apk")) continue;
                    // Flatten the path: the bundle only needs the file names, and this keeps an
                    // entry such as "../x.apk" from escaping the work folder.
                    File out = new File(dir, name.substring(name.lastIndexOf('/') + 1));
                    try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                        in.transferTo(os);
                    }
                }
            }
        }
    }
}
