/*
 * Lists APK files that sit directly inside three fixed device folders, so a caller can pick one to
 * open. execute scans the folders in order and keeps files whose names end in .apk in any letter
 * case and contain prefix. It stops adding files once limit is reached and returns one text block:
 * a header, one line per file with its absolute path and byte size, and a total.
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class ApkListAvailableEngine : ToolEngine {
    override val tool: McpTool = McpTool(
        name = "mt_apk_list_available_apks",
        description = "列出可打开的 APK 文件。使用 prefix 过滤路径。",
        inputSchema = JsonObject(
            mapOf(
                "type" to JsonPrimitive("object"),
                "properties" to JsonObject(mapOf(
                    "prefix" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                    "limit" to JsonObject(mapOf("type" to JsonPrimitive("integer")))
                ))
            )
        )
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val prefix = arguments?.get("prefix")?.jsonPrimitive?.content ?: ""
        // An empty prefix matches every name, because every string contains the empty string. A
        // limit that is absent or not a whole number becomes 50, and a limit of zero or below
        // lists nothing.
        val limit = arguments?.get("limit")?.jsonPrimitive?.content?.toIntOrNull() ?: 50

        val sb = StringBuilder()
        sb.appendLine("可用的 APK 文件 (prefix=$prefix, limit=$limit):")
        var count = 0
        // Only the top level of each folder is read, and subfolders are never searched.
        val scanDirs = listOf("/storage/emulated/0/Download", "/storage/emulated/0/MT2/apks", "/data/app")
        for (dir in scanDirs) {
            val d = File(dir)
            if (!d.exists()) continue
            // listFiles gives null when the path is not a readable directory, so such a folder is
            // skipped without any message.
            d.listFiles()?.forEach { f ->
                if (count >= limit) return@forEach
                // prefix is tested against the bare file name, not the path, and case-sensitively.
                if (f.name.endsWith(".apk", ignoreCase = true) && f.name.contains(prefix)) {
                    sb.appendLine("  ${f.absolutePath} (${f.length()} bytes)")
                    count++
                }
            }
        }
        if (count == 0) sb.appendLine("  未找到匹配的 APK 文件")
        sb.appendLine("共 $count 个")
        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }
}
