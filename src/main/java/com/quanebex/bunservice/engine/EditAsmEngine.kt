package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class EditAsmEngine : ToolEngine {
    override val heavy = true

    override val tool = McpTool(
        name = "edit_asm",
        description = "汇编级补丁（edits[] 替换指令；dryRun 预览）。每项 edit 指定指令偏移和汇编文本。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID") }
                putJsonObject("locator") { put("type", "string"); put("description", "函数/地址 locator。接受 so_function:file!name@0xVA、函数名或 0xVA。") }
                putJsonObject("dryRun") { put("type", "boolean"); put("description", "如果为 true，返回预览而不实际修改") }
                putJsonObject("edits") { put("type", "array"); put("description", "汇编编辑数组，每项含 instructionOffset 和 asm") }
            }
            putJsonArray("required") { add(JsonPrimitive("workspaceId")); add(JsonPrimitive("editSessionId")) }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")

        val sessionId = FileUtils.extractString(arguments?.get("editSessionId"))
        if (sessionId.isEmpty()) return errorResult("缺少 editSessionId 参数")

        // The session is checked before the ELF file is opened, so an unknown session fails
        // without any parsing.
        if (EditSessionManager.get(sessionId) == null) return errorResult("编辑会话不存在: $sessionId")

        val locator = FileUtils.extractString(arguments?.get("locator"))
        if (locator.isEmpty()) return errorResult("缺少 locator 参数")

        val dryRun = FileUtils.extractBool(arguments?.get("dryRun"), false)

        return try {
            val ws = WorkspaceManager.get(workspaceId)!!
            val elf = ElfParser(ws.file)
            val textSection = elf.sectionByName(".text") ?: return errorResult("无 .text 节区")

            val locatorResult = resolveFunction(elf, locator) ?: return errorResult("未找到函数: $locator")
            val funcAddr = locatorResult.first
            // The function's offset inside .text, added to the section's file offset, gives the
            // file position. For example, with .text at addr 0x1000 and offset 0x800, function
            // 0x1234 and instructionOffset 8, the patch lands at file offset 0xA3C.
            val funcOffset = (funcAddr - textSection.addr).toInt()

            val editsParam = arguments?.get("edits")
            val editsArray = (editsParam as? JsonArray) ?: return errorResult("缺少 edits[] 数组")

            data class AsmEdit(val instOffset: Int, val asm: String, val bytes: ByteArray)
            val items = mutableListOf<AsmEdit>()

            // Entries that are not objects are skipped silently. A missing instructionOffset means
            // the function's first instruction, and an empty array still succeeds with zero edits.
            val isArm32 = elf.machine == 40
            for (item in editsArray) {
                val obj = item as? JsonObject ?: continue
                val instOffset = FileUtils.extractInt(obj["instructionOffset"], 0)
                val asm = FileUtils.extractString(obj["asm"])

                // An ARM32 binary (e_machine 40) uses the ARM32 table; otherwise the AArch64 table
                // is tried first. One unknown instruction rejects the whole
                // batch before any byte is written.
                val asmBytes = if (isArm32) assembleARM32(asm) else assembleAArch64(asm) ?: assembleARM32(asm)
                if (asmBytes == null) return errorResult("无法汇编指令: $asm")

                items.add(AsmEdit(instOffset, asm, asmBytes))
            }

            // A dry run only reads bytes from the ELF file and never calls EditSessionManager.
            if (dryRun) {
                val sb = StringBuilder()
                sb.appendLine("dryRun 预览: 汇编补丁 (${items.size} edits)")
                items.forEachIndexed { i, e ->
                    val current = elf.readBytes(textSection.offset + funcOffset + e.instOffset, e.bytes.size.toLong())
                    sb.appendLine("  [$i] offset=${e.instOffset}  VA=0x${"%x".format(funcAddr + e.instOffset)}")
                    sb.appendLine("      asm: ${e.asm}")
                    sb.appendLine("      bytes: ${e.bytes.joinToString(" ") { "%02x".format(it) }}")
                    sb.appendLine("      当前:  ${current.joinToString(" ") { "%02x".format(it) }}")
                }
                return okResult(sb.toString().trimEnd())
            }

            val sb = StringBuilder()
            sb.appendLine("✓ 汇编补丁已应用 (${items.size} edits)")
            // Edits are written in array order, so a later overlapping edit overwrites an earlier
            // one. If a patch throws, the edits already written in this loop are not undone here.
            items.forEachIndexed { i, e ->
                val msg = EditSessionManager.patchBytes(
                    sessionId, textSection.offset + funcOffset + e.instOffset, e.bytes,
                    "asm", locator, e.asm
                )
                sb.appendLine("  [$i] ${e.asm}  @ 0x${"%x".format(funcAddr + e.instOffset)}")
                sb.appendLine("      $msg")
            }
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            errorResult("汇编补丁失败: ${e.message}")
        }
    }

    // Only a fixed set of instructions is supported; results are little-endian encodings.
    private fun assembleAArch64(asm: String): ByteArray? {
        val text = asm.trim().uppercase()
        return when {
            text == "NOP" -> byteArrayOf(0x1F, 0x20, 0x03, 0xD5.toByte())
            text == "RET" || text.startsWith("RET X30") -> byteArrayOf(0xC0.toByte(), 0x03, 0x5F, 0xD6.toByte())
            text == "MOV X0, #0" || text == "MOV W0, #0" -> byteArrayOf(0x00, 0x00, 0x80.toByte(), 0xD2.toByte())
            text == "MOV X0, #1" || text == "MOV W0, #1" -> byteArrayOf(0x20, 0x00, 0x80.toByte(), 0xD2.toByte())
            else -> null
        }
    }

    private fun assembleARM32(asm: String): ByteArray? {
        return when (asm.trim().uppercase()) {
            "NOP" -> byteArrayOf(0x00, 0xF0.toByte(), 0x20, 0xE3.toByte())
            "MOV R0, #0" -> byteArrayOf(0x00, 0x00, 0xA0.toByte(), 0xE3.toByte())
            "BX LR" -> byteArrayOf(0x1E, 0xFF.toByte(), 0x2F, 0xE1.toByte())
            else -> null
        }
    }

    // so_function locators are reduced to their VA (or name), then an exact dynamic symbol name,
    // then a hex address, then a partial name match.
    private fun resolveFunction(elf: ElfParser, locator: String): Pair<Long, Long>? {
        if (locator.startsWith("so_function:")) {
            val target = locator.substringAfterLast('@', "").ifEmpty { locator.substringAfter('!', "") }
            if (target.isEmpty() || target.startsWith("so_function:")) return null
            return resolveFunction(elf, target)
        }
        for (sym in elf.dynamicSymbols) {
            if (sym.name == locator && sym.isFunc) return sym.value to sym.size
        }
        // A locator that parses as hex and is not an exact function name is treated as an
        // address. Address locators report size 0.
        locator.removePrefix("0x").removePrefix("0X").toLongOrNull(16)?.let {
            return it to 0L
        }
        // Substring matching returns the first function in dynamic symbol order.
        for (sym in elf.dynamicSymbols) {
            if (sym.name.contains(locator) && sym.isFunc) return sym.value to sym.size
        }
        return null
    }

    private fun okResult(text: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = text))
    )

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
