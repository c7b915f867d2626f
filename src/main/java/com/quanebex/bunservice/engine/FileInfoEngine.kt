/*
 * Implements the file_info tool. It resolves a workspace ID through WorkspaceManager to that
 * workspace's file, then gathers the size, the workspace's short MD5, the modification time, an
 * optional ELF header summary and an optional line count. execute drives the whole flow and calls
 * parseElfHeader once; a null result for non-ELF or unreadable files just drops the ELF section.
 * The same facts are emitted twice, as a readable text block and as a JSON object, and
 * FileUtils.formatMixedOutput merges them into one successful result. A missing argument, an
 * unknown workspace or a deleted file ends the call early through errorResult.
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
import kotlinx.serialization.json.putJsonObject
import java.io.File

/**
 * 获取文件详细信息引擎。
 *
 * 参数：workspaceId
 *
 * 返回：文件大小、MD5 短指纹、修改时间、ELF 头信息（类型、位数、字节序、机器架构）、
 *       行数（文件小于 5 MB 时）。
 *
 * 失败模式：workspaceId 无效 / 文件已删除。
 */
class FileInfoEngine : ToolEngine {

    override val tool = McpTool(
        name = "file_info",
        description = "获取工作区文件的详细信息：大小、MD5 短指纹、修改时间、ELF 头解析（类型/位数/字节序/机器架构）、文本行数。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") {
                    put("type", "string")
                    put("description", "工作区 ID（由 so_open 返回）")
                }
            }
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")

        // The workspace record can outlive its file, so the file's existence is checked separately
        // after the lookup succeeds.
        val ws = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")
        val file = ws.file
        if (!file.exists()) {
            return errorResult("文件已被删除: ${file.absolutePath}")
        }

        val elfInfo = parseElfHeader(file)
        val lineCount = try {
            // Files of 5,000,000 bytes or more, and any read failure, give -1, which leaves the
            // line count out of both outputs; readLines reads the whole file, so the limit bounds
            // that work.
            if (file.length() < 5_000_000) file.readLines().size else -1
        } catch (_: Exception) { -1 }

        val text = buildString {
            appendLine("文件信息: ${file.name}")
            appendLine("──────────" + "──────────" + "──────────")
            appendLine("工作区 ID: ${ws.id}")
            appendLine("文件路径: ${file.absolutePath}")
            appendLine("文件大小: ${FileUtils.formatSize(file.length())} (${file.length()} bytes)")
            appendLine("MD5(短): ${ws.md5Short}")
            appendLine("修改时间: ${FileUtils.formatTime(file.lastModified())}")
            if (elfInfo != null) {
                appendLine("── ELF 头 ──")
                appendLine("  类型: ${elfInfo.elfType}")
                appendLine("  位数: ${elfInfo.bits}")
                appendLine("  字节序: ${elfInfo.endianness}")
                appendLine("  机器: ${elfInfo.machine}")
                // Entry gets a 0x prefix unless parsing left it as n/a, which is the case for
                // big-endian files.
                appendLine("  入口点: ${if (elfInfo.entry == "n/a") elfInfo.entry else "0x${elfInfo.entry}"}")
            }
            if (lineCount >= 0) {
                appendLine("文本行数: $lineCount")
            }
        }.trimEnd()

        // isELF is always written so consumers can branch on it, while the ELF fields and
        // lineCount appear only when available.
        val data = buildJsonObject {
            put("workspaceId", ws.id)
            put("fileName", file.name)
            put("filePath", file.absolutePath)
            put("fileSize", file.length())
            put("md5Short", ws.md5Short)
            put("lastModified", file.lastModified())
            if (elfInfo != null) {
                put("isELF", true)
                put("elfType", elfInfo.elfType)
                put("bits", elfInfo.bits)
                put("endianness", elfInfo.endianness)
                put("machine", elfInfo.machine)
                put("entry", elfInfo.entry)
            } else {
                put("isELF", false)
            }
            if (lineCount >= 0) put("lineCount", lineCount)
        }

        return okResult(FileUtils.formatMixedOutput(text, data))
    }

    private data class ElfInfo(
        val elfType: String,
        val bits: String,
        val endianness: String,
        val machine: String,
        val entry: String,
    )

    /** 简化解析 ELF 头 */
    private fun parseElfHeader(file: File): ElfInfo? {
        return try {
            // Up to 64 bytes are read, which is enough for the identification bytes, e_type,
            // e_machine and a 64-bit e_entry ending at offset 32.
            val header = file.inputStream().use { ins ->
                ins.readNBytes(64)
            }
            // Fewer than 16 bytes cannot hold the identification block; a file that is too short
            // for a later read makes an index throw, which the catch below turns into null.
            if (header.size < 16) return null
            // ELF magic: 0x7F 'E' 'L' 'F'
            if (header[0] != 0x7F.toByte() || header[1] != 'E'.code.toByte()
                || header[2] != 'L'.code.toByte() || header[3] != 'F'.code.toByte()
            ) return null

            // Class byte 2 means 64-bit; any other value, including invalid ones, is reported as
            // 32-bit.
            val classByte = header[4].toInt() and 0xFF
            val bits = if (classByte == 2) "64-bit" else "32-bit"
            val dataByte = header[5].toInt() and 0xFF
            // Data byte 1 selects little endian; every other value is treated as big endian, both
            // here and in u16.
            val endianness = if (dataByte == 1) "Little Endian" else "Big Endian"

            // e_type at offset 16 (2 bytes, byte order from EI_DATA)
            fun u8(i: Int): Int = header[i].toInt() and 0xFF
            // Combines two bytes in the file's byte order; for example, little-endian bytes 0x3E
            // 0x00 at offset 18 give 0x3E, which is reported as x86_64.
            fun u16(i: Int): Int {
                return if (dataByte == 1) (u8(i) or (u8(i + 1) shl 8))
                else ((u8(i) shl 8) or u8(i + 1))
            }
            // little-endian 32-bit value
            fun u32(i: Int): Long {
                // Always assembles four bytes least significant first, so it is only called for
                // little-endian files.
                return (u8(i).toLong() or (u8(i+1).toLong() shl 8) or
                        (u8(i+2).toLong() shl 16) or (u8(i+3).toLong() shl 24))
            }
            // little-endian 64-bit value
            fun u64(i: Int): Long {
                var v = 0L
                // Walks from the highest byte down and shifts left each time, so bytes 0x00 0x10
                // 0x40 followed by five zeros at offset 24 yield 0x401000.
                for (k in 7 downTo 0) v = (v shl 8) or (header[i+k].toLong() and 0xFF)
                return v
            }

            val eType = u16(16)
            val elfType = when (eType) {
                1 -> "ET_REL (可重定位)"
                2 -> "ET_EXEC (可执行)"
                3 -> "ET_DYN (共享库)"
                4 -> "ET_CORE (核心转储)"
                else -> "未知 (0x${"%04x".format(eType)})"
            }

            // e_machine at offset 18
            val eMachine = u16(18)
            // Unlisted machine codes fall back to a four-digit hex label instead of failing.
            val machine = when (eMachine) {
                0x03 -> "x86"
                0x08 -> "MIPS"
                0x28 -> "ARM (32-bit)"
                0x3E -> "x86_64"
                0xB7 -> "AArch64 (ARM64)"
                else -> "未知 (0x${"%04x".format(eMachine)})"
            }

            // e_entry at offset 24 (size depends on class); only read for little-endian files
            val entry = if (classByte == 2 && dataByte == 1) {
                // Printed as 16 zero-padded hex digits, or 8 in the 32-bit branch, to match the
                // field width.
                val e = u64(24)
                "%016x".format(e)
            } else if (classByte != 2 && dataByte == 1) {
                val e = u32(24)
                "%08x".format(e)
            } else "n/a"

            ElfInfo(elfType, bits, endianness, machine, entry)
        } catch (_: Exception) {
            // Any I/O error or out-of-range index yields null, which execute treats as a file that
            // is not ELF.
            null
        }
    }

    private fun okResult(text: String): McpToolResult {
        return McpToolResult(content = listOf(McpContent(type = "text", text = text)))
    }

    /**
     * Sets isError so callers can tell failures apart from the normal output built by okResult.
     */
    private fun errorResult(msg: String): McpToolResult {
        return McpToolResult(
            content = listOf(McpContent(type = "text", text = msg)),
            isError = true,
        )
    }
}
