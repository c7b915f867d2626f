/*
 * Serves an MCP tool that dumps raw bytes from one section of a workspace's ELF file as hex.
 * execute checks workspaceId and locator, then parses the workspace file with ElfParser and
 * resolves the section with resolveSection. It clamps the read to the section end and prints rows
 * of 16 bytes, each with its virtual address, hex and printable ASCII. Missing arguments, an
 * unknown workspace or section, an out-of-range offset and any Exception thrown while parsing or
 * reading all return an isError result.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.math.min

/**
 * 十六进制转储工具。
 * 支持按节区 locator + 字节偏移读取原始字节，以 hexdump 格式输出。
 */
class ReadHexdumpEngine : ToolEngine {

    override val heavy: Boolean = true

    /**
     * Only workspaceId and locator are required; execute gives byteOffset 0 and maxBytes 4096 when
     * they are absent.
     */
    override val tool = McpTool(
        name = "read_hexdump",
        description = "十六进制转储（按偏移/地址读取原始字节）。支持节区 locator 或地址定位。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "工作区 ID")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "编辑会话 ID（可选）")
                })
                put("locator", buildJsonObject {
                    put("type", "string")
                    put("description",
                        "节区 locator。接受 analyze_elf sections 返回的完整 locator、"
                        + "so_section:.text 或短节区名如 .text。")
                })
                put("byteOffset", buildJsonObject {
                    put("type", "integer")
                    put("description", "节区内字节偏移")
                })
                put("maxBytes", buildJsonObject {
                    put("type", "integer")
                    put("description", "最大转储字节数，默认 4096")
                })
            })
            put("required", buildJsonArray { add("workspaceId"); add("locator") })
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(workspaceId)
            ?: return errorResult("工作区不存在: $workspaceId")

        val locator = FileUtils.extractString(arguments?.get("locator"))
        if (locator.isEmpty()) return errorResult("缺少 locator 参数")

        val byteOffset = FileUtils.extractInt(arguments?.get("byteOffset"), 0)
        val maxBytes = FileUtils.extractInt(arguments?.get("maxBytes"), 4096)

        return try {
            val elf = ElfParser(ws.file)

            val sec = resolveSection(elf, locator)
                ?: return errorResult("未找到节区: $locator")

            val secSize = sec.size
            // Takes the smaller of maxBytes and the bytes left in the section: a 100-byte section
            // at offset 90 yields 10 bytes, and offset 100 yields 0, which is rejected on the next
            // line.
            val readLen = min(maxBytes.toLong(), secSize - byteOffset).toInt()
            if (readLen <= 0) return errorResult("偏移超出节区范围")

            val bytes = elf.readBytes(sec.offset + byteOffset, readLen.toLong())
            val sb = StringBuilder()
            sb.appendLine("十六进制转储: $locator")
            sb.appendLine("节区: ${sec.name}  偏移: $byteOffset  读取: ${bytes.size} bytes")
            sb.appendLine("VA: 0x${"%x".format(sec.addr + byteOffset)}")
            sb.appendLine("──────────────────────────────")

            // 每行 16 字节：地址、十六进制、可打印 ASCII
            var i = 0
            while (i < bytes.size) {
                val addr = sec.addr + byteOffset + i
                val hexPart = StringBuilder()
                val asciiPart = StringBuilder()
                for (j in 0 until 16) {
                    if (i + j < bytes.size) {
                        val b = bytes[i + j]
                        // Masking with 0xFF maps the signed byte to 0..255, so -1 prints as ff.
                        hexPart.append(String.format("%02x ", b.toInt() and 0xFF))
                        // Negative signed bytes also fall outside 32..126 and print as '.'.
                        asciiPart.append(if (b.toInt() in 32..126) b.toInt().toChar() else '.')
                    } else {
                        // A short last row is padded with three spaces per missing byte so its
                        // ASCII column lines up with full rows.
                        hexPart.append("   ")
                    }
                    // The extra space after the eighth byte splits the hex column into two groups
                    // of eight.
                    if (j == 7) hexPart.append(" ")
                }
                sb.appendLine("  0x${"%08x".format(addr)}  $hexPart  $asciiPart")
                i += 16
            }
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            // Early returns inside try still return normally; only thrown exceptions reach here.
            errorResult("十六进制转储失败: ${e.message}")
        }
    }

    /**
     * sectionByName is tried first; only if it returns null is the first section in list order
     * whose name contains the text used, so partial names also resolve.
     */
    private fun resolveSection(elf: ElfParser, locator: String): ElfParser.Section? {
        val name = locator.removePrefix("so_section:")
        return elf.sectionByName(name)
            ?: elf.sections.firstOrNull { it.name.contains(name) }
    }

    private fun okResult(text: String) =
        McpToolResult(content = listOf(McpContent("text", text)))

    private fun errorResult(msg: String) =
        McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
