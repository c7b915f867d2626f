/*
 * Exposes an MCP tool that treats an APK or ZIP as a zip archive and either lists its file entries
 * or copies them into a directory. execute checks the arguments and opens the archive once. It
 * builds one filtered list of non-directory entries that both actions share. It then either
 * formats a capped listing or writes up to limit entries to disk. Failures come back through err
 * instead of being thrown.
 */
package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.io.File
import java.util.zip.ZipFile
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * APK 资源/条件提取。
 *
 * 把 APK 当 zip：
 * - action=list：列出条目（可按 filter 过滤：前缀、后缀或包含的关键字）
 * - action=extract：按条件把文件拉取到目录（如 lib/ 下所有 .so 给 so_open 喂、assets/ 给人看）
 *
 * 可选 output 目录，默认自动生成。
 */
class ApkExtractEngine : ToolEngine {
    override val heavy = true
    override val tool = McpTool(
        name = "apk_extract",
        description = "【资源提取】从 APK/ZIP 里按条件把文件抠到目录。action=list 先列条目（可配 filter 过滤）；action=extract 提取匹配的文件。典型：抠 .so 喂给 so_open 分析、抠 assets 看配置、抠 dex 反编译。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "操作类型: list（列条目，默认）| extract（提取）")
                    put("enum", JsonArray(listOf(JsonPrimitive("list"), JsonPrimitive("extract"))))
                })
                put("path", buildJsonObject { put("type", "string"); put("description", "APK/ZIP 绝对路径") })
                put("filePath", buildJsonObject { put("type", "string"); put("description", "path 的别名") })
                put("filter", buildJsonObject { put("type", "string"); put("description", "过滤：前缀(如 lib/)、后缀(如 .so)、或包含的关键字(如 assets)。空=全部") })
                put("output", buildJsonObject { put("type", "string"); put("description", "提取输出目录（action=extract，可选，默认自动生成）") })
                put("limit", buildJsonObject { put("type", "integer"); put("description", "list 最多列条数（默认 500）/ extract 最多提取数（默认 200）") })
            })
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return err("Missing arguments")
        // A missing or blank action means "list". Any value other than "list" falls through to
        // extraction.
        val action = arguments["action"]?.jsonPrimitive?.content?.ifBlank { null } ?: "list"
        // path wins over filePath. The alias is read only when path is missing or blank.
        val path = arguments["path"]?.jsonPrimitive?.content?.ifBlank { null }
            ?: arguments["filePath"]?.jsonPrimitive?.content ?: ""
        if (path.isBlank()) return err("Missing required parameter: path")
        val file = File(path)
        if (!file.isFile) return err("File not found: $path")
        val filter = arguments["filter"]?.jsonPrimitive?.content?.ifBlank { null }
        // A non-numeric limit falls back to 500 for list and 200 otherwise. A negative value makes
        // take throw, which the catch turns into an error result.
        val limit = arguments["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: (if (action == "list") 500 else 200)

        return try {
            // Because contains already covers prefixes and suffixes, a name matches whenever it
            // contains the filter text. For example, ".so" also matches "lib/a.so.bak".
            ZipFile(file).use { zip ->
                val entries = zip.entries().asSequence()
                    .filterNot { it.isDirectory }
                    .filter { filter == null || it.name.startsWith(filter) || it.name.endsWith(filter) || it.name.contains(filter) }
                    .toList()

                // Returning here leaves execute from inside use, which still closes the zip.
                if (action == "list") {
                    val shown = entries.take(limit)
                    return McpToolResult(listOf(McpContent("text", buildString {
                        appendLine("APK: ${file.name}")
                        appendLine("共 ${entries.size} 个匹配条目，显示 ${shown.size} 个：")
                        shown.forEachIndexed { i, e -> appendLine("${i + 1}. ${e.name} (${e.size} bytes)") }
                        // The total counts all matches while at most limit are shown. For example,
                        // 620 matches with limit 500 prints "还有 120".
                        if (entries.size > limit) appendLine("... 还有 ${entries.size - limit} 个")
                    })))
                }

                // extract
                val out = arguments["output"]?.jsonPrimitive?.content?.let { File(it) }
                    ?: File(BunApp.getInstance().filesDir, "extracted/${file.name.hashCode().toString(16)}")
                // Without output, files go under filesDir/extracted/ plus the hex hashCode of the
                // APK's file name, so APKs with the same name share a directory.
                val toExtract = entries.take(limit)
                var count = 0
                val sb = StringBuilder()
                sb.appendLine("提取到: ${out.absolutePath}")
                // The trailing separator stops a sibling such as "extracted/ab2" from passing the
                // prefix check for "extracted/ab".
                val outRoot = out.canonicalPath + File.separator
                toExtract.forEach { e ->
                    val target = File(out, e.name)
                    // 跳过会写到输出目录之外的条目（如含 ../ 的名字）
                    if (!target.canonicalPath.startsWith(outRoot)) return@forEach
                    // Parent directories come from the entry's path. An existing file at the
                    // target is overwritten.
                    target.parentFile?.mkdirs()
                    zip.getInputStream(e).use { input -> target.outputStream().use { output -> input.copyTo(output) } }
                    count++
                    sb.appendLine("  ${e.name} -> ${target.absolutePath}")
                }
                // Skipped entries are neither counted nor listed, so count can be lower than the
                // number taken.
                sb.appendLine("\n共提取 $count 个文件")
                McpToolResult(listOf(McpContent("text", sb.toString())))
            }
        } catch (e: Exception) {
            err("apk_extract error: ${e.message}")
        }
    }

    /**
     * Wraps a message as one text content and passes the flag true, which every failure path in
     * execute uses.
     */
    private fun err(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
