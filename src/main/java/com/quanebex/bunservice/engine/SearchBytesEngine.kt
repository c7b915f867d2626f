/*
 * Searches the sections of a workspace's ELF file for a byte pattern in which each byte carries
 * its own mask, and exposes this as the search_bytes tool. execute resolves the workspace and
 * turns the pattern text into SearchByte value/mask pairs via normalizePattern. It then scans
 * every section that has file bytes and may overlap the optional VA range, testing offsets with
 * matchBytes. Each hit is recorded as VA, section name, file offset and leading bytes, and the
 * report prints at most 200 hits. Bad input and thrown exceptions become error results.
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

/**
 * 十六进制模式搜索引擎。
 *
 * 完整 hex 模式匹配，支持 wildcards（.. = 完整通配，.F = 低半字节, F. = 高半字节）。
 * 用于搜索机器码中的 byte pattern。
 */
class SearchBytesEngine : ToolEngine {
    override val heavy = true

    override val tool = McpTool(
        name = "search_bytes",
        description = "十六进制模式搜索（byte pattern：紧凑 hex，如 5F2403D5；nibble 通配符 . 如 5F24..D5；bytes:mask 如 5F2403D5:FFFF00FF；空格分隔 hex 如 '5F 24 ?? D5' 会规范化后匹配）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject { put("type", "string"); put("description", "工作区 ID") })
                put("editSessionId", buildJsonObject { put("type", "string"); put("description", "编辑会话 ID（可选，留空使用原始 SO）") })
                put("pattern", buildJsonObject { put("type", "string"); put("description", "Hex pattern：紧凑 hex 如 5F2403D5，nibble 通配符 . 如 5F24..D5，bytes:mask 如 5F2403D5:FFFF00FF；空格分隔 hex 和 ?? 会规范化") })
                put("fromVa", buildJsonObject { put("type", "string"); put("description", "起始 VA hex（空/0 = 从头开始）") })
                put("toVa", buildJsonObject { put("type", "string"); put("description", "结束 VA hex（空/0 = 到末尾）") })
            })
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("pattern"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        val rawPattern = FileUtils.extractString(arguments?.get("pattern"))
        if (rawPattern.isEmpty()) return errorResult("缺少 pattern 参数")

        // parseHex returns 0 for empty or unparseable text, and 0 means that side of the range is
        // unbounded.
        val fromVa = parseHex(FileUtils.extractString(arguments?.get("fromVa")))
        val toVa = parseHex(FileUtils.extractString(arguments?.get("toVa")))

        try {
            val elf = ElfParser(ws.file)
            // The ELF is parsed before the pattern is validated, so a file that fails to parse
            // reports 搜索失败 even when the pattern is also invalid.
            val pattern = normalizePattern(rawPattern) ?: return errorResult("无效的 hex pattern: $rawPattern")
            val hits = mutableListOf<String>()
            for (sec in elf.sections) {
                // SHT_NOBITS sections such as .bss occupy no bytes in the file, so there is
                // nothing to read from them.
                if (sec.type == ElfParser.SHT_NOBITS || sec.size == 0L) continue
                // This is a coarse per-section skip, for example addr 0x1000 size 0x100 against
                // fromVa 0x1200 (0x1100 < 0x1200); the exact bounds are rechecked per hit below.
                if (fromVa > 0 && sec.addr + sec.size < fromVa) continue
                if (toVa > 0 && sec.addr > toVa) continue
                val data = elf.readSectionBytes(sec)
                var offset = 0
                // If the pattern is longer than the section, the bound goes negative and the loop
                // never runs; for data AA AA AA and pattern AA AA, the hit at 0 jumps the offset
                // to 2, past the bound 1, so only one hit is counted.
                while (offset <= data.size - pattern.size) {
                    if (matchBytes(data, offset, pattern)) {
                        val va = sec.addr + offset
                        if ((fromVa == 0L || va >= fromVa) && (toVa == 0L || va <= toVa)) {
                            // The VA comes from sec.addr, while the file offset comes from
                            // sec.offset, both plus the same in-section offset; the shown bytes
                            // are capped at 16.
                            hits.add("  0x${"%x".format(va)}  [${sec.name}]  offset=0x${"%x".format(sec.offset + offset)}  ${bytesToHex(data, offset, minOf(pattern.size, 16))}")
                        }
                        // 命中后跳过整个模式长度，不做重叠匹配
                        offset += pattern.size
                    } else {
                        offset++
                    }
                }
            }

            if (hits.isEmpty()) {
                return okResult("""字节搜索: $rawPattern
${"─".repeat(30)}
(未找到匹配)
""".trimEnd())
            }
            return okResult(buildString {
                appendLine("字节搜索: $rawPattern")
                appendLine("─".repeat(30))
                // The count shows every hit, even though only the first 200 lines are printed
                // below.
                appendLine("命中: ${hits.size}")
                hits.take(200).forEach { appendLine(it) }
                if (hits.size > 200) appendLine("  ... (${hits.size - 200} 更多)")
            }.trimEnd())
        } catch (e: Exception) {
            return errorResult("搜索失败: ${e.message}")
        }
    }

    /**
     * 将输入模式规范化为 byte pattern 列表。
     * 输入格式示例：
     * - "5F2403D5" → 紧凑 hex
     * - "5F24..D5" → nibble 通配符
     * - "5F2403D5:FFFF00FF" → bytes:mask
     * - "5F 24 ?? D5" → 空格分隔 hex + ??
     *
     * 返回 SearchByte 列表，每个包含 value 和 mask；无效或为空时返回 null。
     */
    private fun normalizePattern(s: String): List<SearchByte>? {
        // bytes:mask 模式
        if (s.contains(":")) {
            // Input with more than one colon splits into three or more parts and is rejected.
            val parts = s.split(":")
            if (parts.size != 2) return null
            val lhs = parts[0].replace(" ", "")
            val rhs = parts[1].replace(" ", "")
            // "5F2403D5:FFFF00FF" yields (5F,FF) (24,FF) (03,00) (D5,FF); the third byte's mask of
            // 00 makes it match anything.
            if (lhs.length != rhs.length || lhs.length % 2 != 0) return null
            val pairs = mutableListOf<SearchByte>()
            for (i in lhs.indices step 2) {
                val value = lhs.substring(i, i + 2).toIntOrNull(16) ?: return null
                val mask = rhs.substring(i, i + 2).toIntOrNull(16) ?: return null
                pairs.add(SearchByte(value, mask))
            }
            return pairs.takeIf { it.isNotEmpty() }
        }

        // 去除空格，转为连续 nibble 模式
        val cleaned = s.replace(" ", "").replace("??", "..")
        val pairs = mutableListOf<SearchByte>()
        var i = 0
        while (i < cleaned.length) {
            val c0 = cleaned[i]
            // An odd number of characters leaves a lone nibble, and the whole pattern is rejected.
            val c1 = if (i + 1 < cleaned.length) cleaned[i + 1] else return null
            if (c0 == '.' && c1 == '.') {
                pairs.add(SearchByte(0, 0x00)) // 全通配符
            } else if (c0 == '.' || c1 == '.') {
                // nibble 级通配符
                val value: Int
                val mask: Int
                if (c0 == '.') {
                    // ".F" gives value 0x0F and mask 0x0F, which matches byte 0x3F because 0x3F
                    // and 0x0F equals 0x0F.
                    value = c1.toString().toIntOrNull(16) ?: return null
                    mask = 0x0F
                } else {
                    // "F." gives value 0xF0 and mask 0xF0, so only the high nibble is compared.
                    value = (c0.toString().toIntOrNull(16) ?: return null) shl 4
                    mask = 0xF0
                }
                pairs.add(SearchByte(value, mask))
            } else {
                val hex = "$c0$c1"
                val v = hex.toIntOrNull(16) ?: return null
                pairs.add(SearchByte(v, 0xFF))
            }
            i += 2
        }
        return pairs.takeIf { it.isNotEmpty() }
    }

    private fun matchBytes(data: ByteArray, offset: Int, pattern: List<SearchByte>): Boolean {
        if (offset + pattern.size > data.size) return false
        pattern.forEachIndexed { i, sb ->
            val b = data[offset + i].toInt() and 0xFF
            // Both sides are masked, so value bits under a zero mask bit never matter, and
            // bytes:mask values need not be pre-masked.
            if ((b and sb.mask) != (sb.value and sb.mask)) return false
        }
        return true
    }

    private data class SearchByte(val value: Int, val mask: Int)

    /**
     * Strips an optional 0x/0X prefix; any text that is not hex falls back to 0, which means
     * unbounded.
     */
    private fun parseHex(s: String): Long = if (s.isEmpty() || s == "0") 0 else s.removePrefix("0x").removePrefix("0X").toLongOrNull(16) ?: 0
    private fun bytesToHex(data: ByteArray, offset: Int, len: Int): String = buildString {
        // The loop is clipped to data.size, so a hit near the end of a section prints fewer bytes.
        for (i in offset until minOf(offset + len, data.size)) append("%02x ".format(data[i]))
    }.trim()
    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
