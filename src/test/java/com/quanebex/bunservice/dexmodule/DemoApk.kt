package com.quanebex.bunservice.dexmodule

import com.android.tools.smali.smali.Smali
import com.android.tools.smali.smali.SmaliOptions
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * The small APK the APK and DEX tool tests work on, built here from the sources below: Debian's
 * aapt packs the manifest, two resources and a text asset (against Debian's framework-res), the
 * smali library assembles one dex with two classes and their string constants.
 */
object DemoApk {
    const val PACKAGE = "com.example.demo"
    const val URL = "https://api.example.com/v1/ping"
    const val SECRET = "demo_secret_token_42"
    const val NOTES = "demo notes: plain text entry"

    private const val FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

    private val MANIFEST = """
        <manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$PACKAGE"
            android:versionCode="3" android:versionName="1.2">
            <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="29"/>
            <uses-permission android:name="android.permission.INTERNET"/>
            <application android:label="@string/app_name">
                <activity android:name=".MainActivity">
                    <intent-filter>
                        <action android:name="android.intent.action.MAIN"/>
                        <category android:name="android.intent.category.LAUNCHER"/>
                    </intent-filter>
                </activity>
            </application>
        </manifest>
    """.trimIndent()

    private val STRINGS = """
        <resources>
            <string name="app_name">Demo</string>
            <string name="greeting">Hello resource</string>
        </resources>
    """.trimIndent()

    private val LAYOUT = """
        <TextView xmlns:android="http://schemas.android.com/apk/res/android"
            android:layout_width="match_parent" android:layout_height="wrap_content"
            android:text="@string/greeting"/>
    """.trimIndent()

    private val MAIN_ACTIVITY = """
        .class public Lcom/example/demo/MainActivity;
        .super Landroid/app/Activity;
        .source "MainActivity.java"

        .method public constructor <init>()V
            .registers 1
            invoke-direct {p0}, Landroid/app/Activity;-><init>()V
            return-void
        .end method

        .method protected onCreate(Landroid/os/Bundle;)V
            .registers 3
            invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
            const-string v0, "$URL"
            invoke-static {v0}, Lcom/example/demo/Greeter;->greet(Ljava/lang/String;)Ljava/lang/String;
            return-void
        .end method
    """.trimIndent()

    private val GREETER = """
        .class public Lcom/example/demo/Greeter;
        .super Ljava/lang/Object;
        .source "Greeter.java"

        .field public static final SECRET:Ljava/lang/String; = "$SECRET"

        .method public static greet(Ljava/lang/String;)Ljava/lang/String;
            .registers 3
            new-instance v0, Ljava/lang/StringBuilder;
            invoke-direct {v0}, Ljava/lang/StringBuilder;-><init>()V
            const-string v1, "Hello, "
            invoke-virtual {v0, v1}, Ljava/lang/StringBuilder;->append(Ljava/lang/String;)Ljava/lang/StringBuilder;
            invoke-virtual {v0, p0}, Ljava/lang/StringBuilder;->append(Ljava/lang/String;)Ljava/lang/StringBuilder;
            invoke-virtual {v0}, Ljava/lang/StringBuilder;->toString()Ljava/lang/String;
            move-result-object v0
            return-object v0
        .end method
    """.trimIndent()

    /** Built once per test JVM; tests copy it before anything may change it. */
    private val built: File by lazy { build(File(System.getProperty("java.io.tmpdir"), "demo-apk-" + ProcessHandle.current().pid())) }

    /** A fresh copy of the demo APK in [dir]. */
    fun copyTo(dir: File, name: String = "demo.apk"): File = built.copyTo(File(dir, name), overwrite = true)

    private fun build(dir: File): File {
        dir.deleteRecursively()
        Runtime.getRuntime().addShutdownHook(Thread { dir.deleteRecursively() })
        val src = File(dir, "src")
        File(src, "AndroidManifest.xml").write(MANIFEST)
        File(src, "res/values/strings.xml").write(STRINGS)
        File(src, "res/layout/main.xml").write(LAYOUT)
        File(src, "assets/notes.txt").write(NOTES + "\n")
        File(src, "smali/com/example/demo/MainActivity.smali").write(MAIN_ACTIVITY)
        File(src, "smali/com/example/demo/Greeter.smali").write(GREETER)

        val base = File(dir, "base.apk")
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", File(src, "AndroidManifest.xml").path,
            "-S", File(src, "res").path, "-A", File(src, "assets").path, "-I", FRAMEWORK, "-F", base.path)
            .redirectErrorStream(true).start()
        val aaptOut = aapt.inputStream.bufferedReader().readText()
        check(aapt.waitFor() == 0) { "aapt failed: $aaptOut" }

        val dex = File(dir, "classes.dex")
        val options = SmaliOptions().apply { apiLevel = 21; outputDexFile = dex.path; jobs = 1 }
        check(Smali.assemble(options, listOf(File(src, "smali").path))) { "smali failed" }

        val apk = File(dir, "demo.apk")
        ZipFile(base).use { zip ->
            ZipOutputStream(apk.outputStream()).use { out ->
                for (e in zip.entries()) {
                    out.putNextEntry(ZipEntry(e.name))
                    zip.getInputStream(e).use { it.copyTo(out) }
                    out.closeEntry()
                }
                out.putNextEntry(ZipEntry("classes.dex"))
                out.write(dex.readBytes())
                out.closeEntry()
            }
        }
        return apk
    }

    private fun File.write(text: String) {
        parentFile.mkdirs()
        writeText(text)
    }
}
