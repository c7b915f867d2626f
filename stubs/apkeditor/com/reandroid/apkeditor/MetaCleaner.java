/*
 * STAND-IN helper for the APKEditor replacement (APKEditor is not served here): drops old
 * signatures before an APK is written again. See Options.java.
 */
package com.reandroid.apkeditor;

import com.reandroid.apk.ApkModule;
import com.reandroid.archive.InputSource;

/** Removes what signed the original APK, since it no longer matches once the APK is rewritten. */
public final class MetaCleaner {
    private MetaCleaner() {}

    /** @return how many META-INF signature files were removed */
    public static int clean(ApkModule module) {
        int removed = 0;
        for (InputSource source : module.getInputSources()) {
            String name = source.getAlias();
            if (isSignatureFile(name) && module.removeInputSource(name) != null) removed++;
        }
        // The v2+ signing block sits outside the entries; keeping it would describe old bytes.
        module.setApkSignatureBlock(null);
        return removed;
    }

    /** MANIFEST.MF and the v1 signature files (*.SF, *.RSA, *.DSA, *.EC) under META-INF/. */
    static boolean isSignatureFile(String name) {
        if (name == null || !name.startsWith("META-INF/") || name.indexOf('/', 9) >= 0) return false;
        String upper = name.toUpperCase(java.util.Locale.ROOT);
        return upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".RSA")
                || upper.endsWith(".DSA") || upper.endsWith(".EC");
    }
}
