/*
 * Parses an APK with ARSCLib's ApkModule and returns a plain-text report of manifest fields,
 * requested permissions and up to 100 resource file paths, flagged as a heavy tool. execute
 * resolves the APK path from "path" or "filePath", loads the module, builds the whole report in
 * one StringBuilder, optionally writes it to disk, and wraps it in an McpToolResult. Failures come
 * back through errorResult.
 */
package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import com.reandroid.apk.ApkModule
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File

class ApkDecodeEngine : ToolEngine {
    override val heavy: Boolean = true
    override val tool =
        McpTool(
            name = "apk_decode",
            description = "【APK 资源/清单解析】用 ARSCLib 解析 APK 的 AndroidManifest 和资源表（aapt 无关）。返回包名、版本、权限、资源文件清单等。",
            inputSchema = buildJsonObject {
                put("type", "object")
                put("properties", buildJsonObject {
                    put("path", buildJsonObject { put("type", "string"); put("description", "APK 文件绝对路径") })
                    put("filePath", buildJsonObject { put("type", "string"); put("description", "path 的别名") })
                    put(
                        "output",
                        buildJsonObject {
                            put("type", "string")
                            put("description", "输出目录路径（可选，默认不写文件只返回文本）")
                        },
                    )
                    put("pretty", buildJsonObject { put("type", "boolean"); put("description", "是否格式化输出（默认 true）") })
                })
            },
        )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val args = arguments ?: return errorResult("Missing arguments")
        // "path" is used only when it is non-blank; otherwise "filePath" is used, and if both are
        // absent the value falls to "" so the blank check below rejects it.
        val path = args["path"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: args["filePath"]?.jsonPrimitive?.content ?: ""
        if (path.isBlank()) return errorResult("Missing required parameter: path")
        val file = java.io.File(path)
        if (!file.isFile) return errorResult("File not found: $path")

        return try {
            val module = ApkModule.loadApkFile(file)
            val manifest = module.androidManifest

            val sb = StringBuilder()
            sb.appendLine("=== AndroidManifest ===")
            // Each manifest field is read inside its own runCatching, so a field that throws is
            // left out while the later fields still print.
            runCatching { sb.appendLine("包名: ${manifest.packageName}") }
            runCatching { sb.appendLine("版本: ${manifest.versionName} (${manifest.versionCode})") }
            runCatching { sb.appendLine("minSdk: ${manifest.minSdkVersion}, targetSdk: ${manifest.targetSdkVersion}") }
            runCatching { sb.appendLine("主 Activity: ${manifest.mainActivityClassName}") }
            sb.appendLine()

            runCatching {
                sb.appendLine("=== 权限 (${manifest.usesPermissions.size}) ===")
                for (p in manifest.usesPermissions) sb.appendLine("  $p")
                sb.appendLine()
            }

            // Only the first 100 paths are listed. With 250 resource files, the header shows 250
            // and a trailing line reports 150 more.
            runCatching {
                val resFiles = module.listResFiles()
                sb.appendLine("=== 资源文件 (${resFiles.size}) ===")
                for (rf in resFiles.take(100)) sb.appendLine("  ${rf.filePath}")
                if (resFiles.size > 100) sb.appendLine("  ... 还有 ${resFiles.size - 100} 个")
                sb.appendLine()
            }

            // If output names a directory, the report goes to a file named after the APK inside
            // it, so app.apk gives app_manifest.txt; any other value is used as the file path
            // itself.
            val output = args["output"]?.jsonPrimitive?.content?.let { java.io.File(it) }
                ?.let { if (it.isDirectory) java.io.File(it, "${file.nameWithoutExtension}_manifest.txt") else it }
            if (output != null) {
                output.parentFile?.mkdirs()
                output.writeText(sb.toString())
                // The note is appended after writeText, so it appears only in the returned text,
                // not in the written file.
                sb.appendLine("\n已写入: ${output.absolutePath}")
            }

            McpToolResult(listOf(McpContent("text", sb.toString())))
        } catch (e: Exception) {
            errorResult("apk_decode error: ${e.message}")
        }
    }

    /**
     * isError = true marks the result as failed while still carrying the message as text content.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
