package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * ToolEngine: edit_symbol — 统一符号动词接口。
 *
 * 3 个操作：rename 重命名 / add 添加导出函数 / remove 移除符号。
 */
class EditSymbolEngine : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        name = "edit_symbol",
        description = "符号管理（rename 重命名 / add 添加导出函数 / remove 移除符号）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID") }
                putJsonObject("locator") { put("type", "string"); put("description", "重命名的符号 locator。接受 analyze_elf symbols 返回的完整 locator 或短符号名。") }
                putJsonObject("edits") { put("type", "array"); put("description", "符号编辑数组，每项含 oldName 和 newName") }
                putJsonObject("dryRun") { put("type", "boolean"); put("description", "如果为 true，返回预览（仅重命名）") }
                putJsonObject("addr") { put("type", "string"); put("description", "新导出函数的十六进制 VA（add 操作，快捷方式）") }
                putJsonObject("name") { put("type", "string"); put("description", "符号名（add: 新函数名, remove: 要移除的符号, 快捷方式）") }
                putJsonObject("op") { put("type", "string"); put("description", "rename | add | remove（快捷方式，绕过 edits[]）") }
            }
            // Only the two IDs are always needed. The other fields depend on which op is chosen.
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("editSessionId"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val esId = FileUtils.extractString(arguments?.get("editSessionId"))
        if (esId.isEmpty()) return errorResult("缺少 editSessionId 参数")
        // Checking the session first rejects a bad editSessionId before the ELF is parsed.
        EditSessionManager.get(esId) ?: return errorResult("编辑会话不存在: $esId")
        val op = FileUtils.extractString(arguments?.get("op"))
        val dryRun = FileUtils.extractBool(arguments?.get("dryRun"), false)

        return try {
            // A missing workspace throws here. The catch below reports it as an error result.
            val ws = WorkspaceManager.get(wsId)!!
            val elf = ElfParser(ws.file)

            // An empty or unknown op falls through to the edits[] rename path.
            when (op) {
                "remove" -> {
                    val symName = FileUtils.extractString(arguments?.get("name"))
                    if (symName.isEmpty()) return errorResult("缺少 name 参数")
                    val sym = elf.dynamicSymbols.firstOrNull { it.name == symName }
                        ?: return errorResult("符号不存在: $symName")

                    // The preview returns before any patch is made, so a dryRun never changes the
                    // session.
                    if (dryRun) return okResult("dryRun 预览: 移除符号\n  名称: $symName  VA: 0x${"%x".format(sym.value)}")

                    // 将符号名在 .dynstr 中的字节清零
                    val dynstr = elf.sectionByName(".dynstr") ?: return errorResult("无 .dynstr 节区")
                    val nameOff = findSymNameOffset(elf, symName)
                        ?: return errorResult("无法定位符号名在 .dynstr 中的偏移")
                    // Zeroing all symName.length bytes turns the name into an empty string. The
                    // .dynsym entry itself is not touched.
                    EditSessionManager.patchBytes(esId, dynstr.offset + nameOff, ByteArray(symName.length), "symbol", "remove:$symName", "remove symbol")
                    return okResult("✓ 符号 '$symName' 已移除（名称在 .dynstr 中已清零）")
                }
                "add" -> {
                    val addr = FileUtils.extractString(arguments?.get("addr"))
                    // Either the "0x" or the "0X" prefix is accepted. An empty addr parses to null
                    // and is rejected.
                    val vaLong = addr.removePrefix("0x").removePrefix("0X").toLongOrNull(16)
                    if (vaLong == null) return errorResult("addr 必须是十六进制地址: $addr")
                    val symName = FileUtils.extractString(arguments?.get("name"))
                    if (symName.isEmpty()) return errorResult("缺少 name 参数")

                    if (dryRun) return okResult("dryRun 预览: 添加导出函数\n  VA: 0x${"%x".format(vaLong)}  名称: $symName")

                    // ELF 添加符号需要重写 .dynsym 和 .dynstr（表增长），此处只返回提示
                    return okResult("⚠ 添加导出函数需要 ELF 结构重写\n  VA: 0x${"%x".format(vaLong)}  名称: $symName\n  提示: 使用 edit_hex 在现有符号表条目中修改，或使用 build_so 构建带新符号的 ELF\n".trimEnd())
                }
                else -> {
                    // 默认 edits 路径 = 重命名
                    FileUtils.extractString(arguments?.get("locator"))
                    val editsElement = arguments?.get("edits")
                        ?: return errorResult("缺少 edits[] 数组或 op 参数")
                    val edits = editsElement as? JsonArray
                        ?: return errorResult("缺少 edits[] 数组或 op 参数")

                    val sb = StringBuilder()
                    // The header counts every element of edits, including any that are skipped
                    // below.
                    sb.appendLine("${if (dryRun) "dryRun 预览" else "✓"}: 符号重命名 (${edits.size} edits)")

                    for (edit in edits) {
                        // Elements that are not JSON objects are skipped with no line in the
                        // output.
                        val obj = edit as? JsonObject ?: continue
                        val oldName = FileUtils.extractString(obj["oldName"])
                        val newName = FileUtils.extractString(obj["newName"])

                        // 检查长度约束
                        if (newName.toByteArray().size > oldName.toByteArray().size) {
                            sb.appendLine("  ⚠ '$oldName' → '$newName': 新名称更长，无法原地替换（跳过）")
                            continue
                        }

                        // 在 .dynstr 中查找旧名称并覆写（剩余字节用 0x00 填充）
                        val dynstrOff = findSymNameOffset(elf, oldName)
                        if (dynstrOff != null) {
                            val dynstr = elf.sectionByName(".dynstr")!!
                            // Example: oldName "init_all" (8) and newName "init" (4) give "init"
                            // followed by four 0x00 bytes. The old terminating NUL at +8 is left
                            // as it is.
                            val fill = ByteArray(oldName.toByteArray().size)
                            val newBytes = newName.toByteArray()
                            System.arraycopy(newBytes, 0, fill, 0, newBytes.size)
                            for (i in newBytes.size until fill.size) {
                                fill[i] = 0
                            }
                            if (!dryRun) {
                                // The section's file offset plus the in-section offset gives the
                                // file position that patchBytes receives.
                                EditSessionManager.patchBytes(esId, dynstr.offset + dynstrOff, fill,
                                    "symbol", "rename:$oldName→$newName", "rename symbol")
                            }
                            sb.appendLine("  '$oldName' → '$newName'  @ .dynstr+0x${"%x".format(dynstrOff)}")
                        } else {
                            sb.appendLine("  ⚠ '$oldName': 在 .dynstr 中未找到（跳过）")
                        }
                    }
                    return okResult(sb.toString().trimEnd())
                }
            }
        } catch (e: Exception) {
            errorResult("符号管理失败: ${e.message}")
        }
    }

    /** 在 .dynstr 中查找符号名称，返回 offset 或 null */
    private fun findSymNameOffset(elf: ElfParser, name: String): Long? {
        val dynstr = elf.sectionByName(".dynstr") ?: return null
        val data = elf.readSectionBytes(dynstr)
        val nameBytes = name.toByteArray()
        // 遍历 .dynstr 内容搜索名称，匹配须位于字符串起始处
        var off = 0
        // The loop bound keeps data[off + j] inside the section. If the name is longer than
        // .dynstr, the loop never runs and the result is null.
        while (off <= data.size - nameBytes.size) {
            var match = true
            for (j in nameBytes.indices) {
                if (data[off + j] != nameBytes[j]) { match = false; break }
            }
            // A hit counts only where a string begins, at offset 0 or after a NUL, and ends at a
            // NUL or the section end. This keeps "bar" from matching inside "foobar" and "foo"
            // from matching the start of "foobar". The result is the first such offset.
            if (match && (off == 0 || data[off - 1] == 0.toByte()) &&
                (off + nameBytes.size == data.size || data[off + nameBytes.size] == 0.toByte())) {
                return off.toLong()
            }
            off++
        }
        return null
    }

    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
