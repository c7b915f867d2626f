/*
 * Disassembles one function or address range from a workspace's ELF file and returns it as text
 * through the MCP tool interface. execute turns the locator into a start address and size with
 * resolveFunction, maps that address to an offset inside the .text section and bounds the byte
 * count. It then picks a decoder from the ELF machine field: AArch64, or ARM32 in ARM or Thumb
 * state. Each decoding loop walks fixed-width words and hands them to a pattern-matching decoder,
 * which prints any encoding it does not know as a raw .word or .hword. The output is a header
 * followed by one address, hex and text line per instruction.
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
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 反汇编单函数或地址范围。支持 AArch64 和 ARM32（含 Thumb）。
 */
class ReadDisasmEngine : ToolEngine {
    override val heavy = true

    /**
     * Only workspaceId is required by the schema, but execute still rejects a call that gives
     * neither locator nor addr.
     */
    override val tool = McpTool(
        name = "read_disasm",
        description = "反汇编：按函数/地址返回汇编指令。支持 AArch64 和 ARM32（含 Thumb 模式）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID（可选）") }
                putJsonObject("locator") {
                    put("type", "string")
                    put("description", "函数 locator。接受 analyze_functions 返回的完整 locator 或短函数名。")
                }
                putJsonObject("limit") { put("type", "integer"); put("description", "最大指令数") }
                putJsonObject("cursor") { put("type", "string"); put("description", "分页游标") }
                putJsonObject("instructionOffset") { put("type", "integer"); put("description", "跳过 N 条指令") }
                putJsonObject("byteOffset") { put("type", "integer"); put("description", "函数内字节偏移") }
                putJsonObject("maxBytes") { put("type", "integer"); put("description", "最大读取字节数") }
                putJsonObject("addr") { put("type", "string"); put("description", "十六进制虚拟地址备用；ARM32 Thumb 可能使用奇数地址或 thumb=true") }
                putJsonObject("thumb") { put("type", "boolean"); put("description", "强制 ARM32 Thumb 模式") }
                putJsonObject("mode") { put("type", "string"); put("description", "auto | arm | thumb") }
            }
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        }
    )

    /**
     * Checks workspaceId and the locator before opening the ELF file. Every failure, including a
     * missing .text section or an unknown function, comes back as an error result rather than a
     * thrown exception.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        val locator = FileUtils.extractString(arguments?.get("locator"))
        // A non-blank locator takes precedence over addr. The chosen string is tried as a symbol
        // name, then as hex, then as a name fragment.
        val addrStr = if (locator.isNotBlank()) locator else FileUtils.extractString(arguments?.get("addr"))
        if (addrStr.isEmpty()) return errorResult("缺少 locator 或 addr 参数")

        // Defaults are 50 instructions, 4096 bytes, byte offset 0, no forced Thumb and auto mode.
        val limit = FileUtils.extractInt(arguments?.get("limit"), 50)
        val maxBytes = FileUtils.extractInt(arguments?.get("maxBytes"), 4096)
        val byteOffset = FileUtils.extractInt(arguments?.get("byteOffset"), 0)
        val forceThumb = FileUtils.extractBool(arguments?.get("thumb"), false)
        val mode = FileUtils.extractString(arguments?.get("mode"), "auto")

        return try {
            val elf = ElfParser(ws.file)
            val text = elf.sectionByName(".text") ?: return errorResult("无 .text 节区")

            val (resolvedAddr, funcSize) = resolveFunction(elf, addrStr) ?: return errorResult("未找到函数: $addrStr")
            // On ARM32 an odd address marks Thumb code; the instructions start at the even address.
            val codeAddr = if (elf.machine != 183) resolvedAddr and 1L.inv() else resolvedAddr

            // Gives the offset of the first byte to decode within the section data. For example,
            // .text at 0x1000, code at 0x1234 and byteOffset 0x10 give 0x244. An address below
            // .text makes the offset negative, and the next check rejects it.
            val startOff = (codeAddr - text.addr).toInt() + byteOffset
            if (startOff < 0 || startOff >= text.size) return errorResult("地址不在 .text 范围内")

            // The whole section is read, so startOff indexes straight into this array.
            val bytes = elf.readSectionBytes(text)
            // 已知函数大小时按其截取，否则读到 .text 末尾，均不超过 maxBytes
            val actualSize = if (funcSize > 0) minOf(funcSize.toInt() - byteOffset, maxBytes) else minOf(maxBytes, bytes.size - startOff)

            val isAArch64 = elf.machine == 183
            // Thumb is used when mode is thumb, or in auto mode when thumb=true or the resolved
            // address is odd. mode=arm disables both, and the result only affects ARM32 decoding
            // and the header.
            val useThumb = (mode == "thumb") || (mode == "auto" && (forceThumb || resolvedAddr != codeAddr))

            // AArch64 lines are numbered from resolvedAddr, ARM32 lines from the even codeAddr.
            val instructions = if (isAArch64) {
                disasmAArch64(bytes, startOff, actualSize, resolvedAddr, limit)
            } else {
                disasmARM32(bytes, startOff, actualSize, codeAddr, limit, useThumb)
            }

            // Also reached when less than one instruction's worth of bytes is available, for
            // example when byteOffset exceeds a known function size and actualSize becomes
            // negative.
            if (instructions.isEmpty()) return okResult("(无法解码指令)")

            val sb = StringBuilder()
            // The header keeps the resolved address, which can be odd for Thumb even though
            // instruction lines start at the even address.
            sb.appendLine("反汇编: $addrStr (0x${"%x".format(resolvedAddr)})")
            sb.appendLine("架构: ${if (isAArch64) "AArch64" else if (useThumb) "ARM32 Thumb" else "ARM32"}")
            sb.appendLine("──────────────────────────────")
            for ((addr, hex, insnText) in instructions) {
                sb.appendLine("  0x${"%08x".format(addr)}: $hex  $insnText")
            }
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            errorResult("反汇编失败: ${e.message}")
        }
    }

    // ── AArch64 解码器 ──

    private data class Insn(val addr: Long, val hex: String, val text: String)

    /**
     * Reads little-endian 32-bit words from offset. It stops at the size budget, at the array end
     * or after limit instructions, whichever comes first, so a function size that runs past .text
     * is still cut off at the array end.
     */
    private fun disasmAArch64(bytes: ByteArray, offset: Int, size: Int, baseAddr: Long, limit: Int): List<Insn> {
        val list = mutableListOf<Insn>()
        var i = offset
        var count = 0
        while (i + 4 <= offset + size && i + 4 <= bytes.size && count < limit) {
            val insn = ByteBuffer.wrap(bytes, i, 4).order(ByteOrder.LITTLE_ENDIAN).int
            val addr = baseAddr + (i - offset)
            val hex = "%08x".format(insn)
            val text = decodeAArch64(insn, addr)
            list.add(Insn(addr, hex, text))
            i += 4; count++
        }
        return list
    }

    private fun decodeAArch64(insn: Int, addr: Long): String {
        // Takes the top six bits of the word. The values 0x05 and 0x25 select the two
        // immediate-branch forms below.
        val op = (insn ushr 26) and 0xFF

        // Cases are tested in order and the first match wins. A word that matches nothing is
        // printed as .word.
        return when {
            op == 0x05 -> {
                // The 26-bit field counts words, so it is sign-extended and multiplied by 4. A
                // field of 0x3FFFFFF is -1 and targets addr - 4.
                val imm = signExtend(insn and 0x03FFFFFF, 26)
                val target = addr + imm * 4
                "B 0x${"%x".format(target)}"
            }
            op == 0x25 -> {
                val imm = signExtend(insn and 0x03FFFFFF, 26)
                val target = addr + imm * 4
                "BL 0x${"%x".format(target)}"
            }
            (insn and 0xFFFFFC1F.toInt()) == 0xD65F0000.toInt() -> {
                // The mask 0xFFFFFC1F keeps every bit except the register field in bits 5..9, so
                // only that field may vary.
                val rn = (insn shr 5) and 0x1F
                "RET x$rn"
            }
            (insn ushr 23) and 0x1FF in listOf(0x069, 0x06B) -> {
                val rd = insn and 0x1F
                // Compares bits 31..23 against two values and prints the 16-bit immediate from
                // bits 5..20 as it stands. Bits 21 and 22 are not read.
                val imm = (insn shr 5) and 0xFFFF
                "MOV x$rd, #0x${"%x".format(imm)}"
            }
            (insn ushr 24) and 0xFF == 0x91 -> {
                val rd = insn and 0x1F
                val rn = (insn shr 5) and 0x1F
                // The unsigned 12-bit immediate comes from bits 10..21 and is printed in decimal.
                // Bit 22 is not read.
                val imm = (insn shr 10) and 0xFFF
                "ADD x$rd, x$rn, #$imm"
            }
            (insn ushr 24) and 0xFF == 0xD1 -> {
                val rd = insn and 0x1F
                val rn = (insn shr 5) and 0x1F
                val imm = (insn shr 10) and 0xFFF
                "SUB x$rd, x$rn, #$imm"
            }
            (insn ushr 22) and 0x3FF == 0x3E5 -> {
                val rt = insn and 0x1F
                val rn = (insn shr 5) and 0x1F
                // The 12-bit field is scaled by the 8-byte access size, so a field of 2 prints
                // #16.
                val imm = ((insn shr 10) and 0xFFF) * 8
                "LDR x$rt, [x$rn, #$imm]"
            }
            (insn ushr 22) and 0x3FF == 0x3E4 -> {
                val rt = insn and 0x1F
                val rn = (insn shr 5) and 0x1F
                val imm = ((insn shr 10) and 0xFFF) * 8
                "STR x$rt, [x$rn, #$imm]"
            }
            (insn ushr 22) and 0x3FF in listOf(0x2A4, 0x2A5, 0x2A0, 0x2A1, 0x2A2, 0x2A3, 0x2A6, 0x2A7) -> {
                val rt = insn and 0x1F; val rt2 = (insn shr 10) and 0x1F
                val rn = (insn shr 5) and 0x1F
                val op2 = (insn ushr 22) and 0x3FF
                // Bit 0 of op2 (instruction bit 22) selects load over store. idx (instruction bits
                // 23..24) gives the addressing form: 0 is non-temporal, 1 post-index, 3 pre-index
                // and 2 signed offset.
                val idx = (op2 shr 1) and 0x3
                val mnemonic = if (op2 and 0x1 != 0) (if (idx == 0) "LDNP" else "LDP") else (if (idx == 0) "STNP" else "STP")
                // The signed 7-bit field is scaled by 8, so 0x7E is -2 and prints #-16.
                val imm = signExtend((insn shr 15) and 0x7F, 7) * 8
                when (idx) {
                    1 -> "$mnemonic x$rt, x$rt2, [x$rn], #$imm"
                    3 -> "$mnemonic x$rt, x$rt2, [x$rn, #$imm]!"
                    else -> "$mnemonic x$rt, x$rt2, [x$rn, #$imm]"
                }
            }
            insn == 0xD503201F.toInt() -> "NOP"
            (insn and 0xFFFFFC1F.toInt()) == 0xD61F0000.toInt() -> {
                val rn = (insn shr 5) and 0x1F
                "BR x$rn"
            }
            (insn and 0xFFFFFC1F.toInt()) == 0xD63F0000.toInt() -> {
                val rn = (insn shr 5) and 0x1F
                "BLR x$rn"
            }
            (insn ushr 24) and 0xFF in listOf(0x34, 0x35, 0xB4, 0xB5) -> {
                val rt = insn and 0x1F
                // imm19 in bits 5..23 counts words. Bit 24 separates the non-zero form from the
                // zero form, and the register is always printed with an x prefix.
                val imm19 = signExtend((insn shr 5) and 0x7FFFF, 19)
                val target = addr + imm19 * 4
                val op = if (insn and 0x01000000 != 0) "CBNZ" else "CBZ"
                "$op x$rt, 0x${"%x".format(target)}"
            }
            (insn ushr 24) and 0xFF in listOf(0x36, 0x37, 0xB6, 0xB7) -> {
                val rt = insn and 0x1F
                // The 14-bit word offset sits in bits 5..18. The tested bit number is not printed.
                val imm14 = signExtend((insn shr 5) and 0x3FFF, 14)
                val target = addr + imm14 * 4
                val op = if (insn and 0x01000000 != 0) "TBNZ" else "TBZ"
                "$op x$rt, 0x${"%x".format(target)}"
            }
            (insn ushr 24) and 0xFF == 0xF1 -> {
                // Top byte 0xF1 is printed as CMP with the source register and the 12-bit
                // immediate. The destination field is not read.
                val rn = (insn shr 5) and 0x1F
                val imm = (insn shr 10) and 0xFFF
                "CMP x$rn, #$imm"
            }
            else -> ".word 0x${"%08x".format(insn)}"
        }
    }

    // ── ARM32 解码器 ──

    private fun disasmARM32(bytes: ByteArray, offset: Int, size: Int, baseAddr: Long, limit: Int, thumb: Boolean): List<Insn> {
        val list = mutableListOf<Insn>()
        // Thumb steps by halfwords, so each half of a 32-bit Thumb instruction is decoded on its
        // own line.
        val step = if (thumb) 2 else 4
        var i = offset
        var count = 0
        while (i + step <= offset + size && i + step <= bytes.size && count < limit) {
            val addr = baseAddr + (i - offset)
            if (thumb) {
                // Masking to 0..0xFFFF keeps halfwords with the top bit set positive for the mask
                // tests.
                val insn = ByteBuffer.wrap(bytes, i, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
                val hex = "${"%04x".format(insn)}"
                val text = decodeThumb(insn, addr)
                list.add(Insn(addr, hex, text))
            } else {
                val insn = ByteBuffer.wrap(bytes, i, 4).order(ByteOrder.LITTLE_ENDIAN).int
                val hex = "%08x".format(insn)
                val text = decodeARM32(insn, addr)
                list.add(Insn(addr, hex, text))
            }
            i += step; count++
        }
        return list
    }

    private fun decodeARM32(insn: Int, addr: Long): String {
        return when {
            (insn and 0xFF000000.toInt()) == 0xEB000000.toInt() -> {
                // Only top bytes 0xEB and 0xEA match, so only the always-executed condition is
                // decoded. The target adds 8 because the ARM-state PC reads two instructions
                // ahead, so an offset of -2 branches to addr itself.
                val imm = signExtend(insn and 0x00FFFFFF, 24)
                val target = addr + 8 + imm * 4
                "BL 0x${"%x".format(target)}"
            }
            (insn and 0xFF000000.toInt()) == 0xEA000000.toInt() -> {
                val imm = signExtend(insn and 0x00FFFFFF, 24)
                val target = addr + 8 + imm * 4
                "B 0x${"%x".format(target)}"
            }
            (insn and 0xFFFFFFF0.toInt()) == 0xE12FFF10.toInt() -> {
                val rm = insn and 0xF
                "BX r$rm"
            }
            (insn and 0xFFFF0FF0.toInt()) == 0xE1A00000.toInt() -> {
                // Mask 0xFFFF0FF0 leaves only Rd in bits 12..15 and Rm in bits 0..3 free, so any
                // shift field must be zero.
                val rd = (insn shr 12) and 0xF
                val rm = insn and 0xF
                "MOV r$rd, r$rm"
            }
            (insn and 0xFFFF0000.toInt()) == 0xE92D0000.toInt() -> "PUSH {...}"
            (insn and 0xFFFF0000.toInt()) == 0xE8BD0000.toInt() -> "POP {...}"
            else -> ".word 0x${"%08x".format(insn)}"
        }
    }

    private fun decodeThumb(insn: Int, addr: Long): String {
        // Takes the top five bits of the halfword, used for the BL prefix and unconditional-branch
        // tests.
        val op = insn and 0xF800
        return when {
            op == 0xF000 -> { // 32 位 BL 的首个半字，不解析目标
                "BL.W ..."
            }
            (insn and 0xF000) == 0xD000 && (insn and 0x0E00) != 0x0E00 -> { val imm = signExtend(insn and 0xFF, 8); val cond = listOf("EQ", "NE", "CS", "CC", "MI", "PL", "VS", "VC", "HI", "LS", "GE", "LT", "GT", "LE")[(insn shr 8) and 0xF]; "B$cond 0x${"%x".format(addr + 4 + imm * 2)}" }
            // The 11-bit halfword offset is also relative to addr + 4. A field of 0x7FF is -1 and
            // targets addr + 2.
            op == 0xE000 -> { val imm = signExtend(insn and 0x7FF, 11); "B 0x${"%x".format(addr + 4 + imm * 2)}" }
            (insn and 0xFF87) == 0x4700 -> { val rm = (insn shr 3) and 0xF; "BX r$rm" }
            (insn and 0xFF00) == 0x4600 -> { val rd = (insn and 0x7) + ((insn shr 4) and 0x8); "MOV r$rd, r${(insn shr 3) and 0xF}" }
            else -> ".hword 0x${"%04x".format(insn)}"
        }
    }

    // ── 辅助 ──

    private fun resolveFunction(elf: ElfParser, locator: String): Pair<Long, Long>? {
        // An exact name among function symbols is tried first, and the first matching entry in
        // list order is used.
        val sym = elf.dynamicSymbols.find { it.name == locator && it.isFunc }
        if (sym != null) return sym.value to sym.size

        // Hex parsing comes after the exact name, so a name made only of hex digits (such as
        // "add") is still found as a function. An address gets size 0, so reading runs to the end
        // of .text.
        val hex = locator.removePrefix("0x").removePrefix("0X").toLongOrNull(16)
        if (hex != null) return hex to 0L

        // As a last resort, takes the first function symbol whose name contains the locator. A
        // short fragment therefore resolves to whichever match comes first.
        val partial = elf.dynamicSymbols.find { it.name.contains(locator) && it.isFunc }
        if (partial != null) return partial.value to partial.size

        return null
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * Errors are still text content, flagged with isError.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
    private fun signExtend(value: Int, bits: Int): Long {
        // Moves the field's top bit into bit 63 and shifts back arithmetically. With bits 26 and
        // value 0x3FFFFFF the shift is 38 and the result is -1.
        val shift = 64 - bits
        return (value.toLong() shl shift) shr shift
    }
}
