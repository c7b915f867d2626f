/*
 * Exposes an MCP tool that reads a block of bytes at a hex address inside a workspace's shared
 * library. execute validates the arguments and clamps the size. It then either forwards the
 * request as a "dump" call to the Unidbg dispatch, when one is supplied and reports itself
 * available, or falls back to mapping the address through the ELF file's LOAD segments and
 * formatting a hex dump. Both outcomes are returned as a single text content item, with isError
 * telling success from failure.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import org.json.JSONArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * emulate_dump: 内存转储
 *
 * 加载 SO 后，读取指定地址的内存。
 * 委托 Unidbg，不可用时降级到按 ELF 文件偏移读取。
 */
class EmulateDumpEngine(private val dispatch: UnidbgDispatch? = null) : ToolEngine {
    override val heavy = true

    override val tool = McpTool(
        name = "emulate_dump",
        description = "内存转储：加载 SO 后读取指定地址的内存。将模块基址加到 ELF RVA/VA 上。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") {
                    put("type", "string"); put("description", "工作区 ID")
                }
                putJsonObject("editSessionId") {
                    put("type", "string"); put("description", "编辑会话 ID（可选）")
                }
                putJsonObject("addr") {
                    put("type", "string"); put("description", "十六进制绝对虚拟地址（模块基址 + ELF RVA/VA）")
                }
                putJsonObject("size") {
                    put("type", "integer"); put("description", "转储字节数 (1-65536)")
                }
            }
            // size is optional; execute substitutes 256 when it is absent.
            putJsonArray("required") { add("workspaceId"); add("addr") }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        if (WorkspaceManager.get(wsId) == null) return errorResult("工作区不存在: $wsId")
        val addrStr = FileUtils.extractString(arguments?.get("addr"))
        if (addrStr.isEmpty()) return errorResult("缺少 addr 参数")
        // The value is clamped rather than rejected: a missing size gives 256, 0 gives 1, and
        // 100000 gives 65536.
        val size = FileUtils.extractInt(arguments?.get("size"), 256).coerceIn(1, 65536)
        val esid = FileUtils.extractString(arguments?.get("editSessionId"))

        val d = dispatch
        // The Unidbg path receives addrStr unparsed, so hex parsing and LOAD-segment checks only
        // happen in the fallback.
        if (d != null && d.available()) {
            val args = JSONArray().put(addrStr).put(size)
            val result = d.dispatch(wsId, esid, "dump", "", args)
            return okResult(result.toString())
        }

        return fileOffsetFallback(wsId, addrStr, size)
    }

    private fun fileOffsetFallback(wsId: String, addrStr: String, size: Int): McpToolResult {
        // Accepts a bare or 0x/0X-prefixed hex string; for example, "0x1A2B" parses to 6699.
        // Anything non-hex yields null and an error result.
        val va = addrStr.removePrefix("0x").removePrefix("0X").toLongOrNull(16)
            ?: return errorResult("addr 必须是十六进制地址: $addrStr")

        return try {
            // The workspace is looked up again because this method receives only its ID.
            val meta = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
            val parser = ElfParser(meta.file)
            // A null offset means the VA lies in no LOAD segment, so nothing can be read from the
            // file.
            val offset = parser.vaToOffset(va)
            if (offset == null) {
                return errorResult("地址 0x${"%x".format(va)} 不在任何 LOAD 段内。请使用模块基址 + ELF VA。")
            }
            // The header and the row loop both use data.size rather than the requested size.
            val data = parser.readBytes(offset, size.toLong())
            val sb = StringBuilder()
            sb.appendLine("内存转储: 0x${"%x".format(va)} (file-offset fallback — Unidbg not available)")
            sb.appendLine("─".repeat(30))
            sb.appendLine("VA: 0x${"%x".format(va)}  文件偏移: 0x${"%x".format(offset)}  大小: ${data.size} bytes")
            sb.appendLine()

            // Each row covers 16 bytes. A short last row is padded with three spaces per missing
            // byte so the ASCII column stays aligned; size 20 gives a full row plus a row of 4
            // bytes.
            for (i in data.indices step 16) {
                val lineAddr = va + i
                val hex = StringBuilder()
                val ascii = StringBuilder()
                for (j in 0 until 16) {
                    if (i + j < data.size) {
                        val b = data[i + j]
                        hex.append("%02x ".format(b))
                        // Kotlin bytes are signed, so 0x80–0xFF are negative here and print as
                        // '.', just like control bytes.
                        ascii.append(if (b in 32..126) b.toInt().toChar() else '.')
                    } else {
                        hex.append("   ")
                    }
                    // An extra space after the eighth byte splits the hex column into two groups
                    // of eight.
                    if (j == 7) hex.append(" ")
                }
                // Row labels are virtual addresses (va + i), not file offsets.
                sb.appendLine("  0x${"%08x".format(lineAddr)}  $hex  $ascii")
            }
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            // Any exception from parsing or reading becomes an error result carrying its message.
            errorResult("内存转储失败: ${e.message}")
        }
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)), isError = false)

    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
