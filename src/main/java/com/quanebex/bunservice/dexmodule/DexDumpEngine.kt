/*
 * Opens an APK as a zip archive and either lists its classes*.dex entries with their sizes or
 * copies them into a directory. A blank or missing action means extract, and any action other than
 * "list" also extracts. Entries are filtered by name once and then used by both branches. An
 * optional "dex" argument narrows extraction to one entry. The archive is closed by use on every
 * path, including the early return for "list".
 */
package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

/**
 * DexDumpEngine —— 从 APK 提取 DEX 的工具。
 *
 * 从 APK 中提取所有 classes*.dex 文件到指定目录；列出 APK 中的 DEX 条目。
 * 用 ZipFile 解包。
 */
class DexDumpEngine : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        name = "dex_dump",
        description = "【DEX 脱壳/提取】从 APK 中提取 DEX 文件到目录。action=extract 从 APK 提取所有 classes*.dex；action=list 列出 APK 中的 DEX 条目。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "操作类型: extract（默认，提取 DEX）| list（列出 DEX 条目）")
                    put("enum", JsonArray(listOf(
                        JsonPrimitive("extract"),
                        JsonPrimitive("list"),
                    )))
                })
                put("path", buildJsonObject {
                    put("type", "string"); put("description", "APK 文件绝对路径")
                })
                put("filePath", buildJsonObject {
                    put("type", "string"); put("description", "path 的别名")
                })
                put("output", buildJsonObject {
                    put("type", "string")
                    put("description", "输出目录路径（action=extract，可选，默认自动生成）")
                })
                put("dex", buildJsonObject {
                    put("type", "string")
                    put("description", "指定要提取的 DEX 条目名（如 classes2.dex，可选，默认提取全部）")
                })
            })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")
        // A blank action counts as missing, so it also falls back to "extract".
        val action = arguments["action"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: "extract"
        val path = arguments["path"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            ?: arguments["filePath"]?.jsonPrimitive?.content ?: ""
        if (path.isBlank()) return errorResult("Missing required parameter: path")
        val input = File(path)
        if (!input.isFile) return errorResult("File not found: $path")

        return try {
            ZipFile(input).use { zip ->
                val dexEntries = zip.entries().toList().filter {
                    // Only root-level names match: classes.dex, classes2.dex through classes9.dex,
                    // and classes10.dex or higher; classes1.dex, classes01.dex and entries inside
                    // folders are skipped.
                    !it.isDirectory && it.name.matches(Regex("^classes(?:[2-9]|[1-9][0-9]+)?\\.dex$"))
                }

                // This return leaves execute directly because use is inline, and the archive is
                // still closed on the way out.
                if (action == "list") {
                    val sb = StringBuilder()
                    sb.appendLine("APK: ${input.name}")
                    sb.appendLine("DEX 文件数: ${dexEntries.size}")
                    dexEntries.forEachIndexed { idx, entry ->
                        sb.appendLine("${idx + 1}. ${entry.name} (${entry.size} bytes)")
                    }
                    return McpToolResult(content = listOf(McpContent(type = "text", text = sb.toString())))
                }

                // 其余 action 均按 extract 处理
                val output = arguments["output"]?.jsonPrimitive?.content?.let { File(it) }
                    ?: File(BunApp.instance.filesDir, "dex-dump/${input.name.hashCode().toString(16)}")
                // The directory is not cleared; same-named files are overwritten and any other
                // existing files stay.
                output.mkdirs()

                // The name is matched exactly against the filtered entries, so an unknown or
                // non-matching name extracts nothing and reports zero without an error.
                val targetDex = arguments["dex"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
                val entries = if (targetDex != null) {
                    dexEntries.filter { it.name == targetDex }
                } else dexEntries

                val sb = StringBuilder()
                sb.appendLine("提取 DEX 到: ${output.absolutePath}")
                for (entry in entries) {
                    // The name filter allows no slashes, so every file lands directly inside the
                    // output directory.
                    val outFile = File(output, entry.name)
                    // Inside these lambdas, input and output are the streams and shadow the File
                    // values of the same names.
                    zip.getInputStream(entry).use { input ->
                        FileOutputStream(outFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // The size is read after the stream has closed, so it reports the finished
                    // file length.
                    sb.appendLine("  ${entry.name} -> ${outFile.absolutePath} (${outFile.length()} bytes)")
                }
                sb.appendLine("共提取 ${entries.size} 个 DEX 文件")

                McpToolResult(content = listOf(McpContent(type = "text", text = sb.toString())))
            }
        } catch (e: Exception) {
            // A file that is not a valid zip fails when it is opened and is reported here.
            errorResult("dex_dump error: ${e.message}")
        }
    }

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true,
    )
}
