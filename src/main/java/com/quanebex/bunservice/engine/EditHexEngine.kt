package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import java.io.RandomAccessFile
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * edit_hex — 十六进制字节补丁。
 *
 * 按文件偏移（offset）或虚拟地址（address，经 PT_LOAD 段换算）写入字节；dryRun 只预览
 * oldHex/newHex，不写入。
 */
class EditHexEngine : ToolEngine {
    override val heavy = true

    override val tool = McpTool(
        name = "edit_hex",
        description = "十六进制字节补丁（offset 文件偏移或 address 虚拟地址 + hex 字节；dryRun 预览 oldHex/newHex）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID") }
                putJsonObject("offset") { put("type", "string"); put("description", "文件偏移（0x 十六进制或十进制），与 address 二选一") }
                putJsonObject("address") { put("type", "string"); put("description", "虚拟地址（十六进制 VA），按 PT_LOAD 段换算为文件偏移") }
                putJsonObject("hex") { put("type", "string"); put("description", "新字节，如 \"1f 20 03 d5\" 或 \"1f2003d5\"") }
                putJsonObject("note") { put("type", "string"); put("description", "补丁备注（写入审计与报告）") }
                putJsonObject("dryRun") { put("type", "boolean"); put("description", "如果为 true，返回 oldHex/newHex 预览而不实际修改") }
            }
            putJsonArray("required") { add(JsonPrimitive("workspaceId")); add(JsonPrimitive("editSessionId")); add(JsonPrimitive("hex")) }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val sessionId = FileUtils.extractString(arguments?.get("editSessionId"))
        if (sessionId.isEmpty()) return errorResult("缺少 editSessionId 参数")

        val session = EditSessionManager.get(sessionId) ?: return errorResult("编辑会话不存在: $sessionId")
        // An address is resolved against this workspace's ELF, so it must be the file the session copied.
        if (session.workspaceId != workspaceId) return errorResult("编辑会话 $sessionId 不属于工作区 $workspaceId")
        val ws = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")

        val bytes = parseHex(FileUtils.extractString(arguments?.get("hex")))
            ?: return errorResult("INVALID_HEX: hex 必须是成对的十六进制数字")
        val note = FileUtils.extractString(arguments?.get("note"))
        val dryRun = FileUtils.extractBool(arguments?.get("dryRun"), false)

        val offsetArg = FileUtils.extractString(arguments?.get("offset"))
        val addressArg = FileUtils.extractString(arguments?.get("address"))

        return try {
            val (fileOffset, locator) = when {
                offsetArg.isNotEmpty() -> {
                    val off = parseNumber(offsetArg) ?: return errorResult("offset 无法解析: $offsetArg")
                    off to "offset:0x${"%x".format(off)}"
                }
                addressArg.isNotEmpty() -> {
                    val va = addressArg.removePrefix("0x").removePrefix("0X").toLongOrNull(16)
                        ?: return errorResult("address 必须是十六进制地址: $addressArg")
                    val off = ElfParser(ws.file).vaToOffset(va)
                        ?: return errorResult("INVALID_LOCATOR: 地址 0x${"%x".format(va)} 不在任何 PT_LOAD 段的文件范围内")
                    off to "va:0x${"%x".format(va)}"
                }
                else -> return errorResult("缺少 offset 或 address 参数")
            }

            if (dryRun) {
                // The preview reads the session copy, so oldHex is what a real write would replace.
                val size = session.file.length()
                if (fileOffset < 0 || fileOffset + bytes.size > size) {
                    return errorResult("OFFSET_OUT_OF_RANGE: 补丁越过文件末尾 (offset=0x${"%x".format(fileOffset)}, 长度=${bytes.size}, 文件大小=$size)")
                }
                val old = ByteArray(bytes.size)
                RandomAccessFile(session.file, "r").use { it.seek(fileOffset); it.readFully(old) }
                val oldHex = EditSessionManager.hexBytes(old)
                val newHex = EditSessionManager.hexBytes(bytes)
                return okResult(FileUtils.formatMixedOutput(
                    "dryRun 预览: 十六进制补丁\n  偏移: 0x${"%08x".format(fileOffset)}  ($locator)\n  oldHex: $oldHex\n  newHex: $newHex",
                    buildJsonObject {
                        put("dryRun", true); put("fileOffset", fileOffset); put("locator", locator)
                        put("oldHex", oldHex); put("newHex", newHex)
                    }
                ))
            }

            val msg = EditSessionManager.patchBytes(sessionId, fileOffset, bytes, "hex", locator, note)
            val last = session.patches.lastOrNull()
            okResult(FileUtils.formatMixedOutput(
                "✓ 十六进制补丁已应用\n  $msg",
                buildJsonObject {
                    put("dryRun", false); put("fileOffset", fileOffset); put("locator", locator)
                    put("oldHex", last?.oldHex ?: ""); put("newHex", last?.newHex ?: "")
                    put("revision", session.revision)
                }
            ))
        } catch (e: Exception) {
            errorResult("十六进制补丁失败: ${e.message}")
        }
    }

    /** Spaces, commas and "0x" prefixes are ignored, so "1f 20", "0x1f,0x20" and "1f20" agree. */
    private fun parseHex(text: String): ByteArray? {
        val clean = text.replace("0x", "").replace("0X", "").filterNot { it.isWhitespace() || it == ',' }
        if (clean.length % 2 != 0 || clean.any { Character.digit(it, 16) < 0 }) return null
        return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /** "0x" means hex, otherwise decimal. */
    private fun parseNumber(text: String): Long? =
        if (text.startsWith("0x") || text.startsWith("0X")) text.substring(2).toLongOrNull(16) else text.toLongOrNull()

    private fun okResult(text: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = text))
    )

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
