/*
 * Lists the contents of an open APK workspace in one of three views: raw ZIP entries, class
 * descriptors from every .dex entry, or name/value pairs from resources.arsc. execute gets the
 * workspace's ZipFile from ApkWorkspaceRegistry.useZip, sends it to the method for the chosen
 * view, and turns any exception into an error result. Each view filters by substring, stops at
 * limit, and returns a header, the matches and a total as one text block.
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class ApkListEngine : ToolEngine {
    override val tool: McpTool = McpTool(
        name = "mt_apk_list",
        description = "列出打开的 APK 工作区中的内容：ZIP 文件条目、DEX 类或资源表条目。",
        inputSchema = JsonObject(
            mapOf(
                "type" to JsonPrimitive("object"),
                "properties" to JsonObject(mapOf(
                    "workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"), "description" to JsonPrimitive("工作区 ID"))),
                    "view" to JsonObject(mapOf("type" to JsonPrimitive("string"), "description" to JsonPrimitive("视图：zip_entries | dex_classes | resource_table"))),
                    "prefix" to JsonObject(mapOf("type" to JsonPrimitive("string"), "description" to JsonPrimitive("过滤前缀"))),
                    "limit" to JsonObject(mapOf("type" to JsonPrimitive("integer"), "description" to JsonPrimitive("最大返回数")))
                )),
                "required" to JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("view")))
            )
        )
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val args = arguments ?: return error("Missing arguments")
        val wsId = args["workspaceId"]?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        // The schema marks view as required, but an absent view still falls back to zip_entries
        // here, and limit falls back to 200.
        val view = args["view"]?.jsonPrimitive?.content ?: "zip_entries"
        val prefix = args["prefix"]?.jsonPrimitive?.content ?: ""
        val limit = args["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 200

        // A null result here stands for an unknown or closed workspace, and no view runs in that
        // case.
        val zip = ApkWorkspaceRegistry.useZip(wsId) ?: return error("Workspace not found or closed: $wsId")
        return try {
            when (view) {
                "zip_entries" -> listZipEntries(zip, prefix, limit)
                "dex_classes" -> listDexClasses(zip, prefix, limit)
                "resource_table" -> listResourceTable(zip, prefix, limit)
                else -> error("Invalid view: $view. Supported: zip_entries, dex_classes, resource_table")
            }
        } catch (e: Exception) {
            // Only exceptions thrown while building a view end up here, with just the message
            // kept.
            error("Error: ${e.message}")
        }
    }

    private fun listZipEntries(zip: java.util.zip.ZipFile, prefix: String, limit: Int): McpToolResult {
        val sb = StringBuilder()
        sb.appendLine("ZIP 条目 (prefix=$prefix, limit=$limit):")
        var count = 0
        val entries = zip.entries()
        while (entries.hasMoreElements()) {
            val e = entries.nextElement()
            // The limit test comes after nextElement, so reading stops as soon as limit matches
            // have been collected. A limit of zero or less yields an empty list.
            if (count >= limit) break
            if (e.name.contains(prefix)) {
                // ZipEntry.size is -1 when the archive does not record the entry's uncompressed
                // size, and that value is printed as-is.
                sb.appendLine("  ${if (e.isDirectory) "[DIR] " else ""}${e.name} (${e.size} bytes)")
                count++
            }
        }
        if (count == 0) sb.appendLine("  无匹配条目")
        sb.appendLine("共 $count 个")
        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }

    private fun listDexClasses(zip: java.util.zip.ZipFile, prefix: String, limit: Int): McpToolResult {
        val sb = StringBuilder()
        sb.appendLine("DEX 类 (prefix=$prefix, limit=$limit):")
        var count = 0
        val entries = zip.entries()
        while (entries.hasMoreElements()) {
            val e = entries.nextElement()
            // Any entry name ending in .dex is parsed, including ones inside folders, because the
            // test is on the suffix only.
            if (!e.name.endsWith(".dex")) continue
            // count is shared by all dex files, so limit caps the combined total. With limit 200
            // and 150 matches in the first dex, at most 50 more come from the next.
            if (count >= limit) break
            try {
                // The whole dex entry is read into memory before DexParser sees it.
                val data = zip.getInputStream(e).use { it.readBytes() }
                val dex = DexParser(data)
                for (cls in dex.getClasses()) {
                    if (count >= limit) break
                    if (cls.descriptor.contains(prefix)) {
                        sb.appendLine("  ${cls.descriptor}")
                        count++
                    }
                }
            } catch (ex: Exception) {
                // A failing dex adds an error line and the loop moves on to the next entry. Error
                // lines do not raise count.
                sb.appendLine("  解析错误 ${e.name}: ${ex.message}")
            }
        }
        if (count == 0) sb.appendLine("  无匹配类")
        sb.appendLine("共 $count 个")
        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }

    private fun listResourceTable(zip: java.util.zip.ZipFile, prefix: String, limit: Int): McpToolResult {
        val sb = StringBuilder()
        sb.appendLine("资源表 (prefix=$prefix, limit=$limit):")
        try {
            // Without resources.arsc the method returns right away as a normal, non-error result,
            // with no total line.
            val arscEntry = zip.getEntry("resources.arsc") ?: run {
                sb.appendLine("  未找到 resources.arsc")
                return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
            }
            val data = zip.getInputStream(arscEntry).use { it.readBytes() }
            val parser = ArscParser(data)
            val entries = parser.extractEntries()
            var count = 0
            for (entry in entries) {
                if (count >= limit) break
                // An entry matches when prefix appears in either its name or its value.
                if (entry.name.contains(prefix) || entry.value.contains(prefix)) {
                    sb.appendLine("  ${entry.name} = ${entry.value}")
                    count++
                }
            }
            if (count == 0) sb.appendLine("  无匹配资源")
            sb.appendLine("共 $count 个")
        } catch (e: Exception) {
            // On a parse failure the header and any lines already written are kept, and the result
            // is still not flagged as an error.
            sb.appendLine("  解析错误: ${e.message}")
        }
        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }

    /**
     * As a member function, this error is the one the calls in this class use, rather than the
     * standard-library error that throws, so each call returns an isError result.
     */
    private fun error(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
