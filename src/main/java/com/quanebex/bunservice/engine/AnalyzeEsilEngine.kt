/*
 * Runs a small, partial instruction simulation over an ELF file's .text section for the
 * analyze_esil tool and returns a text trace. execute finds the workspace, resolves the locator to
 * a start address, and then steps one 4-byte little-endian word at a time. decodeInstruction turns
 * each word into a DecodedInsn; execute applies its register update, follows any branch target,
 * and logs the register map after each step. Any register that was never written reads as 0.
 * Memory accesses are only recorded, never simulated.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class AnalyzeEsilEngine : ToolEngine {

    /**
     * The schema requires only workspaceId. execute checks locator and addr itself, and fails if
     * both are blank.
     */
    override val tool = McpTool(
        name = "analyze_esil",
        description = "ESIL 指令级模拟追踪：寄存器快照 + 内存读写。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID（可选）") }
                putJsonObject("locator") { put("type", "string"); put("description", "函数 locator 或十六进制 VA。接受 analyze_functions 返回的完整 locator、短函数名或 0x... 地址。") }
                putJsonObject("addr") { put("type", "string"); put("description", "十六进制虚拟地址备用（无函数符号时使用，如 0x1234）") }
                putJsonObject("stepCount") { put("type", "integer"); put("description", "模拟步数，默认 1，最大 1000") }
            }
            putJsonArray("required") { add(JsonPrimitive("workspaceId")) }
        }
    )

    override val heavy = true

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")
        // An addr value is used only when locator is blank. Both values then go through the same
        // resolveFunction lookup.
        val locator = FileUtils.extractString(arguments?.get("locator")).ifBlank { FileUtils.extractString(arguments?.get("addr")) }
        if (locator.isEmpty()) return errorResult("缺少 locator 或 addr 参数")

        // A missing stepCount gives 1, and the result is clamped to 1..1000. For example, 0
        // becomes 1 and 5000 becomes 1000.
        val stepCount = FileUtils.extractInt(arguments?.get("stepCount"), 1).coerceIn(1, 1000)

        return try {
            val elf = ElfParser(ws.file)
            val text = elf.sectionByName(".text") ?: return errorResult("无 .text 节区")

            val funcInfo = resolveFunction(elf, locator)
                ?: return errorResult("未找到函数: $locator")
            val funcAddr = funcInfo.first
            // This turns the virtual address into a byte offset inside the .text bytes. The check
            // below rejects addresses that fall before or past the section.
            val textOffset = (funcAddr - text.addr).toInt()
            if (textOffset < 0 || textOffset >= text.size) return errorResult("函数地址不在 .text 范围内")

            val code = elf.readSectionBytes(text)
            // ESIL: 简化寄存器模拟
            val regs = mutableMapOf<String, Long>()
            val memAccesses = mutableListOf<Pair<String, Long>>()
            val trace = mutableListOf<String>()

            var pc = textOffset
            val is64 = elf.machine == 0xB7 // AArch64
            var step = 0

            while (step < stepCount) {
                // Running off the end of .text ends the loop early. In that case step holds the
                // number of instructions actually traced, not stepCount.
                if (pc + 4 > code.size) break

                val insn = ByteBuffer.wrap(code, pc, 4).order(ByteOrder.LITTLE_ENDIAN).int
                val curAddr = funcAddr + (pc - textOffset).toLong()

                // 简化 ESIL 模拟
                val decoded = decodeInstruction(insn, curAddr, is64, regs, memAccesses)
                trace.add("  [${"%3d".format(step)}] 0x${"%08x".format(curAddr)}: ${decoded.mnemonic}  ${decoded.operand}")
                // The update is applied after decodeInstruction has read regs. An instruction
                // whose source and destination are the same register therefore sees the old value.
                decoded.regUpdate?.let { (reg, value) -> regs[reg] = value }
                trace.add("         ${formatRegs(regs)}")

                // 简单控制流跟踪（pc 为 .text 内偏移）
                if (decoded.isBranch && decoded.branchTarget != null) {
                    // The branch target is mapped back into a .text offset relative to the start
                    // function. A RET through a register that was never written gets target 0,
                    // which usually lands outside the code and stops the trace.
                    pc = (decoded.branchTarget - funcAddr).toInt() + textOffset
                    if (pc < 0 || pc >= code.size) {
                        trace.add("         (分支目标超出范围，停止)")
                        break
                    }
                } else {
                    pc += 4
                }
                step++
            }

            val sb = StringBuilder()
            sb.appendLine("ESIL 模拟追踪: $locator")
            sb.appendLine("地址: 0x${"%x".format(funcAddr)}  步数: $step  架构: ${if (is64) "AArch64" else "ARM32"}")
            sb.appendLine("─".repeat(30))
            trace.forEach { sb.appendLine(it) }

            if (memAccesses.isNotEmpty()) {
                sb.appendLine()
                sb.appendLine("内存访问 (${memAccesses.size}):")
                // Only the first 20 accesses are listed, but the header above shows the full
                // count.
                memAccesses.take(20).forEach { (type, addr) ->
                    sb.appendLine("  $type 0x${"%x".format(addr)}")
                }
            }

            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            errorResult("ESIL 模拟失败: ${e.message}")
        }
    }

    // ─── 简化指令解码 ──────────────────────────────────────

    private data class DecodedInsn(
        val mnemonic: String, val operand: String,
        val isBranch: Boolean = false, val branchTarget: Long? = null,
        val regUpdate: Pair<String, Long>? = null
    )

    /**
     * In 64-bit mode the patterns are checked in order, and the first match wins. Anything
     * unmatched comes back as .word with no effect. In 32-bit mode only unconditional B and BL are
     * recognised.
     */
    private fun decodeInstruction(insn: Int, addr: Long, is64: Boolean, regs: Map<String, Long>, memAccess: MutableList<Pair<String, Long>>): DecodedInsn {
        if (is64) {
            val op = insn ushr 23

            // MOV Xd, #imm16
            if (op == 0x1A5 || op == 0xA5) {
                val imm16 = (insn ushr 5) and 0xFFFF
                val rd = "x${insn and 0x1F}"
                // The 16-bit immediate is stored as the whole register value. Any other register
                // contents are discarded.
                return DecodedInsn("MOV", "$rd, #0x${"%x".format(imm16)}", regUpdate = rd to imm16.toLong())
            }

            // ADD Xd, Xn, #imm:  0x91...
            val top8 = insn ushr 24
            if (top8 == 0x91) {
                val rd = insn and 0x1F
                val rn = (insn ushr 5) and 0x1F
                // Bit 22 selects a 12-bit shift of the immediate. For example, a field of 1 with
                // bit 22 set gives 4096.
                val imm12 = ((insn ushr 10) and 0xFFF) shl (((insn ushr 22) and 1) * 12)
                val base = regs["x$rn"] ?: 0L
                val result = base + imm12
                return DecodedInsn("ADD", "x$rd, x$rn, #$imm12", regUpdate = "x$rd" to result)
            }
            // SUB Xd, Xn, #imm:  0xD1...
            if (top8 == 0xD1) {
                val rd = insn and 0x1F
                val rn = (insn ushr 5) and 0x1F
                val imm12 = ((insn ushr 10) and 0xFFF) shl (((insn ushr 22) and 1) * 12)
                val base = regs["x$rn"] ?: 0L
                val result = base - imm12
                return DecodedInsn("SUB", "x$rd, x$rn, #$imm12", regUpdate = "x$rd" to result)
            }

            // BL: 0x94000000 (opc=1001 0100)
            val brOp = insn ushr 26
            if (brOp == 0b100101) {
                val imm26 = signExtend(insn and 0x03FFFFFF, 26)
                // The 26-bit word offset is scaled by 4 and added to the instruction's own
                // address. For example, 0x3FFFFFF sign-extends to -1, so the target is addr - 4.
                val target = addr + imm26 * 4
                // BL stores addr + 4 in x30, so a later RET through x30 returns to the instruction
                // after the call.
                return DecodedInsn("BL", "0x${"%x".format(target)}", isBranch = true, branchTarget = target, regUpdate = "x30" to (addr + 4))
            }
            if (brOp == 0b000101) {
                val imm26 = signExtend(insn and 0x03FFFFFF, 26)
                val target = addr + imm26 * 4
                return DecodedInsn("B", "0x${"%x".format(target)}", isBranch = true, branchTarget = target)
            }

            // RET: 0xD65F03C0 (X30)
            if ((insn and 0xFFFFFC1F.toInt()) == 0xD65F0000.toInt()) {
                val rn = (insn ushr 5) and 0x1F
                // Only the register field is kept from the matched word, so RET with a register
                // other than x30 is also followed.
                return DecodedInsn("RET", "x$rn", isBranch = true, branchTarget = regs["x$rn"] ?: 0L)
            }

            // LDR (immediate, 64-bit): 0xF9400000
            val op22 = insn ushr 22
            if (op22 == 997) {
                val rt = insn and 0x1F
                val rn = (insn ushr 5) and 0x1F
                val imm12 = (insn ushr 10) and 0xFFF
                val base = regs["x$rn"] ?: 0L
                // The recorded address is the base register plus imm12 scaled by 8 bytes. For
                // example, x1 = 0x100 with imm12 = 2 records 0x110.
                memAccess.add("READ" to (base + imm12 * 8))
                return DecodedInsn("LDR", "x$rt, [x$rn, #$imm12]")
            }
            // STR (immediate, 64-bit): 0xF9000000
            if (op22 == 996) {
                val rt = insn and 0x1F
                val rn = (insn ushr 5) and 0x1F
                val imm12 = (insn ushr 10) and 0xFFF
                val base = regs["x$rn"] ?: 0L
                memAccess.add("WRITE" to (base + imm12 * 8))
                return DecodedInsn("STR", "x$rt, [x$rn, #$imm12]")
            }

            // 未识别指令
            return DecodedInsn(".word", "0x${"%08x".format(insn)}")
        } else {
            // ARM32 简化
            val op = (insn ushr 24)
            if (op == 0xEB) {
                val imm24 = signExtend(insn and 0x00FFFFFF, 24)
                // The offset is taken from addr + 8, which is the ARM32 PC read-ahead. For
                // example, an offset of 0 targets addr + 8.
                val target = addr + 8 + imm24 * 4
                return DecodedInsn("BL", "0x${"%x".format(target)}", isBranch = true, branchTarget = target, regUpdate = "lr" to (addr + 4))
            }
            if (op == 0xEA) {
                val imm24 = signExtend(insn and 0x00FFFFFF, 24)
                val target = addr + 8 + imm24 * 4
                return DecodedInsn("B", "0x${"%x".format(target)}", isBranch = true, branchTarget = target)
            }
            return DecodedInsn(".word", "0x${"%08x".format(insn)}")
        }
    }

    private fun formatRegs(regs: Map<String, Long>): String {
        if (regs.isEmpty()) return "(寄存器未修改)"
        // At most 8 registers are printed per line, even when more have been written.
        return regs.entries.take(8).joinToString("  ") { "${it.key}=0x${"%x".format(it.value)}" }
    }

    // ─── 工具方法 ──────────────────────────────────────────

    private fun resolveFunction(elf: ElfParser, locator: String): Pair<Long, Long>? {
        // 函数名
        elf.dynamicSymbols.firstOrNull { it.name == locator && it.isFunc }
            ?.let { return it.value to it.size }

        // 十六进制地址
        locator.removePrefix("0x").removePrefix("0X").toLongOrNull(16)?.let { return it to 0L }

        // 名称包含匹配
        return elf.dynamicSymbols.firstOrNull { it.name.contains(locator) && it.isFunc }
            ?.let { it.value to it.size }
    }

    /**
     * The value is masked to the given number of bits, then its top bit is flipped and subtracted.
     * For example, value 0xFFFFFF with bits 24 gives -1, and 0x7FFFFF stays positive.
     */
    private fun signExtend(value: Int, bits: Int): Long {
        val sign = 1L shl (bits - 1)
        return ((value.toLong() and ((1L shl bits) - 1)) xor sign) - sign
    }

    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent(type = "text", text = text)))
    /**
     * Both helpers wrap a single text item. Only errorResult sets isError.
     */
    private fun errorResult(msg: String) = McpToolResult(content = listOf(McpContent(type = "text", text = msg)), isError = true)
}
