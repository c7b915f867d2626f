/*
 * STAND-IN for what Android's package installer does for the app: extract the JVM launcher
 * (lib/<abi>/libjvmjava.so in the APK) into ApplicationInfo.nativeLibraryDir. Under Robolectric
 * nothing installs native libraries and nativeLibraryDir stays null, and the real launcher and
 * arm64 JRE can't be had anyway. This puts the stand-in launcher script (staged in the assets as
 * jadx/stand-in/libjvmjava.so by src/jadx-runtime/PackJadxAssets.java) where JadxBridge looks,
 * and tells it which host JVM to start. Host-side only: the start and tests call install() once
 * the Application exists.
 */
package com.velvolor.jadx.standin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class JadxHostStandIn {
    public static final String ASSET_LAUNCHER = "jadx/stand-in/libjvmjava.so";
    private static final String LAUNCHER = "libjvmjava.so";

    private JadxHostStandIn() {}

    /** @return the folder now set as nativeLibraryDir, holding the launcher */
    public static File install(Context context) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        File dataDir = info.dataDir != null ? new File(info.dataDir) : context.getFilesDir().getParentFile();
        File dir = new File(dataDir, "lib-stand-in");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File launcher = new File(dir, LAUNCHER);
        try (InputStream in = context.getAssets().open(ASSET_LAUNCHER);
             FileOutputStream out = new FileOutputStream(launcher)) {
            in.transferTo(out);
        }
        if (!launcher.setExecutable(true, false)) throw new IOException("Cannot make executable: " + launcher);
        // The JVM running the host (Robolectric) is the one the launcher starts.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "host-java-home"))) {
            out.write(System.getProperty("java.home").getBytes(StandardCharsets.UTF_8));
        }
        info.nativeLibraryDir = dir.getAbsolutePath();
        ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
        if (appInfo != info) appInfo.nativeLibraryDir = dir.getAbsolutePath();
        return dir;
    }
}
