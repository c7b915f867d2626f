package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.tools.ToolRegistry
import com.velvolor.jadx.standin.JadxHostStandIn
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The DEX/APK tools of DexModule through ToolRegistry.executeTool, on the demo APK built by
 * [DemoApk]; jadx_decompile goes through JadxBridge to a host JVM started by the stand-in launcher.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ApkDexToolsTest {

    @get:Rule val tmp = TemporaryFolder()

    private val registry by lazy { ToolRegistry(RuntimeEnvironment.getApplication()) }
    private lateinit var apk: File

    @Before fun apk() {
        apk = DemoApk.copyTo(tmp.root)
    }

    // ── dex ──

    @Test fun dexDumpListsAndExtractsTheDex() {
        assertTrue(ok("dex_dump", "path" to apk, "action" to "list").contains("1. classes.dex"))
        val out = File(tmp.root, "dex")
        ok("dex_dump", "path" to apk, "output" to out)
        assertArrayEquals(entry(apk, "classes.dex"), File(out, "classes.dex").readBytes())
    }

    @Test fun baksmaliAndSmaliRoundTrip() {
        val dex = File(tmp.root, "classes.dex").apply { writeBytes(entry(apk, "classes.dex")) }
        val smali = File(tmp.root, "smali")
        assertTrue(ok("baksmali_decode", "path" to dex, "output" to smali).contains("smali 文件数: 2"))
        val greeter = File(smali, "com/example/demo/Greeter.smali").readText()
        assertTrue(greeter, greeter.contains(DemoApk.SECRET))

        val rebuilt = File(tmp.root, "rebuilt.dex")
        assertTrue(ok("smali_assemble", "path" to smali, "output" to rebuilt).endsWith("成功: true"))
        val again = File(tmp.root, "again")
        ok("baksmali_decode", "path" to rebuilt, "output" to again)
        assertEquals(greeter, File(again, "com/example/demo/Greeter.smali").readText())
    }

    @Test fun jadxDecompilesAClassToJava() {
        JadxHostStandIn.install(RuntimeEnvironment.getApplication())
        val java = ok("jadx_decompile", "path" to apk, "action" to "class", "className" to "com.example.demo.Greeter")
        assertTrue(java, java.contains("public class Greeter") && java.contains("return \"Hello, \" + str;"))
        assertTrue(java, java.contains("SECRET = \"${DemoApk.SECRET}\""))
        // An error of the runner's own comes back through the bridge in the same shape.
        val missing = err("jadx_decompile", "path" to apk, "action" to "class", "className" to "com.example.demo.Nope")
        assertTrue(missing, missing.startsWith("jadx_decompile error [CLASS_NOT_FOUND]"))
    }

    @Test fun jadxBridgeChecksArgumentsAndItsLauncherBeforeStarting() {
        assertTrue(err("jadx_decompile", "action" to "list").contains("[INVALID_ARGUMENT]: Missing path"))
        assertTrue(err("jadx_decompile", "path" to apk, "action" to "tree").contains("action must be save, list or class"))
        assertTrue(err("jadx_decompile", "path" to apk, "action" to "class").contains("requires className"))
        // Nothing has installed a launcher into nativeLibraryDir in this test.
        val noJvm = err("jadx_decompile", "path" to apk, "action" to "list")
        assertTrue(noJvm, noJvm.contains("[JADX_JVM_FAILED]") && noJvm.contains("launcher is missing"))
    }

    @Test fun stringScanFindsTheConstantsAndWhereTheyAreUsed() {
        val all = ok("string_scan", "path" to apk)
        assertTrue(all, all.contains("[url] \"${DemoApk.URL}\"\n      ← Lcom/example/demo/MainActivity;->onCreate(Landroid/os/Bundle;)V"))
        assertTrue(all, all.contains("[secret] \"${DemoApk.SECRET}\"\n      ← Lcom/example/demo/Greeter;->SECRET:Ljava/lang/String;"))
        assertTrue(all, all.contains("\"Hello, \"\n      ← Lcom/example/demo/Greeter;->greet("))
        val urls = ok("string_scan", "path" to apk, "category" to "url")
        assertTrue(urls, urls.contains(DemoApk.URL) && !urls.contains(DemoApk.SECRET))
    }

    @Test fun dexSearchFindsMethodsAndClassesInThePackage() {
        val byString = ok("dex_search", "path" to apk, "action" to "method_by_string", "keyword" to "Hello")
        assertEquals("找到 1 个匹配方法：\n1. com.example.demo.Greeter.greet(Ljava/lang/String;)Ljava/lang/String;\n", byString)
        assertEquals("找到 1 个匹配类：\n1. com.example.demo.Greeter\n",
            ok("dex_search", "path" to apk, "action" to "class_by_name", "keyword" to "Greeter", "matchType" to "EndsWith"))
        val elsewhere = ok("dex_search", "path" to apk, "action" to "method_by_string", "keyword" to "Hello", "packagePrefix" to "com.other")
        assertEquals("找到 0 个匹配方法：\n", elsewhere)
    }

    // ── apk ──

    @Test fun apkSignThenSignInfoReadsTheSignatureBack() {
        val signed = File(tmp.root, "signed.apk")
        ok("apk_sign", "path" to apk, "output" to signed)
        val info = ok("apk_sign_info", "path" to signed)
        assertTrue(info, info.contains("验证通过: true") && info.contains("v2 (APK): true") && info.contains("CN=BunService"))
        assertTrue(ok("apk_sign_info", "path" to apk).contains("验证通过: false"))
        // Without output the input itself is signed in place.
        ok("apk_sign", "path" to apk)
        assertTrue(ok("apk_sign_info", "path" to apk).contains("验证通过: true"))
    }

    @Test fun apkDecodeReadsManifestAndResourceFiles() {
        val text = ok("apk_decode", "path" to apk)
        assertTrue(text, text.contains("包名: ${DemoApk.PACKAGE}") && text.contains("版本: 1.2 (3)"))
        assertTrue(text, text.contains("android.permission.INTERNET") && text.contains("res/layout/main.xml"))
    }

    @Test fun apkRebuildDecodesAndBuildsBackWithTheSameResources() {
        val dir = File(tmp.root, "decoded")
        ok("apk_rebuild", "action" to "decode", "path" to apk, "output" to dir)
        assertTrue(File(dir, "AndroidManifest.xml.json").isFile && File(dir, "dex/classes.dex").isFile)
        val rebuilt = File(tmp.root, "rebuilt.apk")
        assertTrue(ok("apk_rebuild", "action" to "build", "path" to dir, "output" to rebuilt).contains("build 完成"))
        val diff = ok("apk_diff", "pathA" to apk, "pathB" to rebuilt)
        assertTrue(diff, diff.contains("新增: 0 个") && diff.contains("删除: 0 个") && diff.contains("变化: 0 个"))

        // With dex=true the code comes out as smali and is assembled again on build.
        val smali = File(tmp.root, "decoded-smali")
        ok("apk_rebuild", "action" to "decode", "path" to apk, "output" to smali, "dex" to true)
        assertTrue(File(smali, "smali/classes/com/example/demo/Greeter.smali").readText().contains(DemoApk.SECRET))
        val fromSmali = File(tmp.root, "from-smali.apk")
        ok("apk_rebuild", "action" to "build", "path" to smali, "output" to fromSmali)
        assertTrue(ok("string_scan", "path" to fromSmali).contains(DemoApk.SECRET))
    }

    @Test fun apkRebuildMergesAndRefactors() {
        for (action in listOf("merge", "refactor")) {
            val out = File(tmp.root, "$action.apk")
            assertTrue(ok("apk_rebuild", "action" to action, "path" to apk, "output" to out).contains("$action 完成"))
            assertTrue(action, ok("apk_decode", "path" to out).contains("包名: ${DemoApk.PACKAGE}"))
        }
        // Without force an existing output is kept and reported.
        val again = err("apk_rebuild", "action" to "merge", "path" to apk, "output" to File(tmp.root, "merge.apk"), "force" to false)
        assertTrue(again, again.contains("already exists"))
    }

    @Test fun apkExtractThenDiffAgainstAModifiedCopy() {
        val out = File(tmp.root, "extracted")
        assertTrue(ok("apk_extract", "path" to apk, "action" to "extract", "output" to out).contains("共提取 5 个文件"))
        assertEquals(DemoApk.NOTES + "\n", File(out, "assets/notes.txt").readText())

        val modified = File(tmp.root, "modified.apk")
        ZipFile(apk).use { zip ->
            ZipOutputStream(modified.outputStream()).use { o ->
                for (e in zip.entries()) {
                    o.putNextEntry(ZipEntry(e.name))
                    if (e.name == "assets/notes.txt") o.write("changed\n".toByteArray()) else zip.getInputStream(e).use { it.copyTo(o) }
                    o.closeEntry()
                }
                o.putNextEntry(ZipEntry("assets/extra.txt"))
                o.write("new".toByteArray())
                o.closeEntry()
            }
        }
        val diff = ok("apk_diff", "pathA" to apk, "pathB" to modified)
        assertTrue(diff, diff.contains("新增: 1 个") && diff.contains("  + assets/extra.txt"))
        assertTrue(diff, diff.contains("变化: 1 个") && diff.contains("  ~ assets/notes.txt"))
    }

    // ── errors ──

    @Test fun missingFileAndNonApkGetTheToolsOwnErrors() {
        val missing = File(tmp.root, "missing.apk").path
        for (tool in listOf("dex_dump", "baksmali_decode", "string_scan", "apk_sign", "apk_sign_info", "apk_decode", "apk_extract")) {
            assertEquals(tool, "File not found: $missing", err(tool, "path" to missing))
        }
        assertEquals("Path not found: $missing", err("apk_rebuild", "path" to missing))
        assertEquals("文件不存在: $missing", err("dex_search", "path" to missing, "keyword" to "x"))
        assertTrue(err("jadx_decompile", "path" to missing).contains("[FILE_NOT_FOUND]"))

        val text = File(tmp.root, "text.apk").apply { writeText("not a zip\n") }
        for ((tool, prefix) in listOf("dex_dump" to "dex_dump error:", "string_scan" to "string_scan error:",
                "apk_sign" to "apk_sign error:", "apk_decode" to "apk_decode error:", "apk_extract" to "apk_extract error:",
                "apk_rebuild" to "apk_rebuild error:", "baksmali_decode" to "baksmali error:")) {
            assertTrue(tool, err(tool, "path" to text).startsWith(prefix))
        }
        assertTrue(err("apk_diff", "pathA" to apk, "pathB" to text).startsWith("apk_diff error:"))
        // dex_search: a file that is no zip, and a zip without dex, are errors rather than "found 0".
        assertTrue(err("dex_search", "path" to text, "keyword" to "x").startsWith("dex_search error:"))
        val noDex = File(tmp.root, "nodex.apk")
        ZipOutputStream(noDex.outputStream()).use { it.putNextEntry(ZipEntry("assets/a.txt")); it.write(1); it.closeEntry() }
        assertTrue(err("dex_search", "path" to noDex, "keyword" to "x").startsWith("DexKit 初始化失败"))
    }

    private fun entry(zip: File, name: String): ByteArray = ZipFile(zip).use { z -> z.getInputStream(z.getEntry(name)).readBytes() }

    private fun call(name: String, vararg args: Pair<String, Any>): McpToolResult = runBlocking {
        registry.executeTool(name, buildJsonObject {
            args.forEach { (k, v) ->
                when (v) { is Int -> put(k, v); is Boolean -> put(k, v); else -> put(k, JsonPrimitive(v.toString())) }
            }
        })
    }

    private fun ok(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertFalse("$name: ${it.text}", it.isError) }.text

    private fun err(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertTrue("$name: ${it.text}", it.isError) }.text

    private val McpToolResult.text: String get() = content.first().text!!
}
