/*
 * Exposes an MCP tool that hex-dumps one ZIP entry of an APK workspace. execute checks the
 * arguments, accepts only zip_entry: locators, fetches the handle through
 * ApkWorkspaceRegistry.useZip and reads the whole entry into memory. It then prints the window
 * starting at byteOffset, up to maxBytes long, as 16-byte rows of hex plus printable ASCII.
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

class ApkReadZipBytesEngine : ToolEngine {

    override val tool = McpTool(
        name = "mt_apk_read_zip_bytes",
        description = "读取 ZIP 条目的原始字节（十六进制格式）。适用于非文本文件。",
        inputSchema = JsonObject(
            mapOf(
                "type" to JsonPrimitive("object"),
                "properties" to JsonObject(mapOf(
                    "workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                    "locator" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                    "byteOffset" to JsonObject(mapOf("type" to JsonPrimitive("integer"), "default" to JsonPrimitive(0))),
                    "maxBytes" to JsonObject(mapOf("type" to JsonPrimitive("integer"), "default" to JsonPrimitive(256)))
                )),
                "required" to JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("locator")))
            )
        )
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        arguments ?: return error("Missing arguments")
        val workspaceId = arguments["workspaceId"]?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        val locator = arguments["locator"]?.jsonPrimitive?.content ?: return error("Missing locator")
        val offset = arguments["byteOffset"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        // Missing or non-integer values fall back to 0 and 256, matching the schema defaults.
        val maxBytes = arguments["maxBytes"]?.jsonPrimitive?.content?.toIntOrNull() ?: 256
        // Only the offset is range-checked; a maxBytes of zero or less leaves the loop range empty
        // and yields just the header line.
        if (offset < 0) return error("byteOffset must be non-negative")

        if (!locator.startsWith("zip_entry:")) return error("Only zip_entry: locators supported")
        val entryPath = locator.removePrefix("zip_entry:")

        val zip = ApkWorkspaceRegistry.useZip(workspaceId) ?: return error("Workspace not found")
        val entry = zip.getEntry(entryPath) ?: return error("Entry not found: $entryPath")
        // The whole entry is read even for a small window, and the header reports its full length.
        val data = zip.getInputStream(entry).use { it.readBytes() }

        val result = StringBuilder()
        result.appendLine("Hex dump of $entryPath (offset=$offset, size=${data.size} bytes):")
        // Example: offset 0, maxBytes 256 and a 100-byte entry give rows at 0, 16 … 96, the last
        // holding 4 bytes; an offset past the end gives no rows.
        for (i in offset until minOf(offset + maxBytes, data.size) step 16) {
            val hex = (i until minOf(i + 16, data.size)).joinToString(" ") { "%02x".format(data[it]) }
            val ascii = (i until minOf(i + 16, data.size)).joinToString("") {
                val c = data[it].toInt() and 0xff
                // Only 0x20 to 0x7e print as themselves; every other byte shows as a dot.
                if (c in 0x20..0x7e) c.toChar().toString() else "."
            }
            // A full hex row is 47 characters (16 pairs plus 15 spaces), so padding to 48 keeps
            // the ASCII column aligned on a short last row.
            result.appendLine("  %04x: %-48s %s".format(i, hex, ascii))
        }

        return McpToolResult(content = listOf(McpContent("text", result.toString().trimEnd())))
    }

    private fun error(msg: String) = McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
