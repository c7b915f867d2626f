/*
 * Answers analyze_xrefs by parsing a workspace's ELF file and listing cross references for one
 * address. execute checks arguments in order and stops at the first missing one. It then resolves
 * the locator to an address through resolveAddress, asks the parser for references in the chosen
 * direction, and prints them under a header. Exceptions inside the try become error results.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AnalyzeXrefsEngine : ToolEngine {
    override val tool = McpTool(
        name = "analyze_xrefs",
        description = "交叉引用（direction=to 入引用 / from 出引用 / both 双向）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject { put("type", "string"); put("description", "工作区 ID") })
                put("editSessionId", buildJsonObject { put("type", "string"); put("description", "编辑会话 ID（可选）") })
                put(
                    "locator",
                    buildJsonObject {
                        put("type", "string")
                        put("description", "符号/函数 locator。接受 analyze_elf/analyze_functions 返回的完整 locator 或短符号名。")
                    }
                )
                put("direction", buildJsonObject { put("type", "string"); put("description", "to（默认，入引用）| from（出引用）| both") })
                put("limit", buildJsonObject { put("type", "integer"); put("description", "最大返回数量，默认 100") })
            })
            // Only workspaceId and locator are required; direction and limit fall back to defaults
            // in execute.
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("locator"))))
        }
    )

    override val heavy: Boolean = true

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")

        val ws = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")
        val locator = FileUtils.extractString(arguments?.get("locator"))
        if (locator.isEmpty()) return errorResult("缺少 locator 参数")
        val direction = FileUtils.extractString(arguments?.get("direction"), "to")
        // limit is not clamped. A value of 0 takes nothing and prints the no-reference block. A
        // negative value makes take throw, which the catch below turns into an error result.
        val limit = FileUtils.extractInt(arguments?.get("limit"), 100)

        return try {
            val elf = ElfParser(ws.file)
            val address = resolveAddress(elf, locator)
            if (address == null) {
                return errorResult("未找到符号或无效地址: $locator")
            }

            // The scan runs in full, and take keeps only the first limit rows in the order the
            // parser returned them.
            val xrefs = elf.scanXrefs(address, direction).take(limit)
            if (xrefs.isEmpty()) {
                // Addresses print as lowercase hex without padding, so 4096 appears as 0x1000.
                val hexStr = "%x".format(address)
                return okResult("""交叉引用: $locator (0x$hexStr)
方向: $direction
──────────────────────────────
(无引用)""".trimEnd())
            }

            val sb = StringBuilder()
            val hexStr = "%x".format(address)
            sb.appendLine("交叉引用: $locator (0x$hexStr)")
            sb.appendLine("方向: $direction")
            sb.appendLine("──────────────────────────────")
            sb.appendLine("引用数: ${xrefs.size}")
            for (x in xrefs) {
                // Outgoing rows get "-->", incoming data references "<--".
                val arrowDir = if (x.type == "outgoing") "-->" else "<--"
                val fmtAddr = "%x".format(x.fromAddr)
                val fmtTo = "%x".format(x.toAddr)
                sb.appendLine("  0x$fmtAddr $arrowDir 0x$fmtTo [${x.type}] [${x.sectionName}]")
            }
            // trimEnd drops the newline left by the last appendLine.
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            errorResult("交叉引用扫描失败: ${e.message}")
        }
    }

    // Tries an exact dynamic symbol name first, then a hex address, then the first symbol containing the locator.
    private fun resolveAddress(elf: ElfParser, locator: String): Long? {
        // An exact name match wins even when the locator also reads as hex.
        val exact = elf.dynamicSymbols.find { it.name == locator }
        if (exact != null) return exact.value

        // A symbol whose whole name is hex digits, such as "dead", was matched by name above.
        locator.removePrefix("0x").removePrefix("0X").toLongOrNull(16)?.let { return it }

        // The substring search returns the first symbol in list order, so "init" can match a
        // longer name that merely contains it.
        val partial = elf.dynamicSymbols.find { it.name.contains(locator) }
        if (partial != null) return partial.value

        return null
    }

    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent(type = "text", text = text)))
    /**
     * Only this helper sets isError; okResult leaves the flag at its default.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
