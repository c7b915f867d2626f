/*
 * Builds a plain-text control-flow summary of one function in an ELF file's .text section, offered
 * as an MCP tool. execute checks the arguments and resolves the locator to an address and size
 * through resolveFunction. It then slices that function's bytes out of .text and passes them to
 * scanBranches, which decodes direct branches for 32-bit ARM or AArch64 into Branch records. Block
 * starts come from the entry address, in-function targets and fall-through addresses, and the
 * blocks and edges are rendered as text. No state is kept between calls, and each call parses the
 * file again.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 函数控制流图引擎 — 提取函数内基本块和跳转边
 *
 * 支持 ARM (B/BL), ARM64 (B/BL/CBZ/CBNZ/TBZ/TBNZ)。
 * 输出基本块边界 + 跳转目标。
 */
class AnalyzeCfgEngine : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        "analyze_cfg",
        "函数控制流图（CFG）：基本块 + 跳转边。输入函数名或十六进制地址。",
        buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject { put("type", "string"); put("description", "工作区 ID") })
                put("editSessionId", buildJsonObject { put("type", "string"); put("description", "编辑会话 ID（可选）") })
                put("locator", buildJsonObject { put("type", "string"); put("description", "函数名或十六进制地址（如 0x1234）。接受 analyze_functions 返回的完整 locator 或短函数名。") })
            })
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("locator"))))
        }
    )

    /**
     * Every failure, from a missing argument to an exception in the parser, comes back as an error
     * result rather than being thrown.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val workspace = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")
        val locator = FileUtils.extractString(arguments?.get("locator"))
        if (locator.isEmpty()) return errorResult("缺少 locator 参数")

        try {
            val elf = ElfParser(workspace.file)
            val textSec = elf.sectionByName(".text") ?: return errorResult("无 .text 节区")

            // 解析函数地址和大小
            val funcInfo = resolveFunction(elf, locator) ?: return errorResult("未找到函数: $locator")
            val (funcAddr, funcSize) = funcInfo
            // This is the function's offset inside the section bytes; for example, address 0x10480
            // in a .text starting at 0x10000 gives offset 0x480.
            val funcOff = (funcAddr - textSec.addr).toInt()
            if (funcOff < 0 || funcOff >= textSec.size) return errorResult("函数地址不在 .text 范围内")

            val textBytes = elf.readSectionBytes(textSec)
            // A size of 0, as with an address locator, falls back to at most 512 bytes; for
            // example, with 0x80 bytes left after the offset the window is 128 bytes. A known size
            // is clipped so the scan stays inside the section.
            val effectiveSize = if (funcSize > 0) funcSize.toInt().coerceAtMost(textBytes.size - funcOff) else minOf(512, textBytes.size - funcOff)

            // 扫描跳转指令
            val branches = scanBranches(textBytes, funcOff, effectiveSize, funcAddr, elf.machine, elf.is64bit)

            // 构建基本块
            val blockAddrs = mutableSetOf(funcAddr)
            val funcEnd = funcAddr + effectiveSize
            for (br in branches) {
                // Targets outside the window, such as calls into other functions, still appear as
                // edges but never open a block.
                if (br.targetAddr in funcAddr until funcEnd) blockAddrs.add(br.targetAddr)
                // BL is recorded as conditional, so the instruction after a call also starts a new
                // block.
                if (br.isConditional && br.fallThroughAddr < funcEnd) blockAddrs.add(br.fallThroughAddr)
            }
            // The set drops duplicates when several branches hit the same address, and sorting
            // lets each block end just before the next start.
            val sortedAddrs = blockAddrs.sorted()

            val sb = StringBuilder()
            sb.appendLine("控制流图: $locator")
            sb.appendLine("地址: 0x${"%x".format(funcAddr)}  大小: $effectiveSize bytes")
            sb.appendLine("──────────────────────────────")
            sb.appendLine("基本块: ${sortedAddrs.size}")
            for ((i, addr) in sortedAddrs.withIndex()) {
                // Each block ends one byte before the next start, and the last block ends at the
                // window end; starts 0x1000 and 0x1010 with 0x20 bytes give 0x1000-0x100f and
                // 0x1010-0x101f.
                val endAddr = sortedAddrs.getOrNull(i + 1)?.minus(1) ?: (funcAddr + effectiveSize - 1)
                sb.appendLine("  BB$i: 0x${"%x".format(addr)} - 0x${"%x".format(endAddr)}")
            }
            sb.appendLine()

            if (branches.isNotEmpty()) {
                sb.appendLine("跳转边 (${branches.size}):")
                for (br in branches) {
                    val arrow = if (br.isConditional) "-->" else "==>"
                    sb.appendLine("  0x${"%x".format(br.fromAddr)} $arrow 0x${"%x".format(br.targetAddr)} [${br.instruction}]")
                }
            } else {
                sb.appendLine("(未发现分支指令，可能为线性函数)")
            }

            return okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            return errorResult("CFG 分析失败: ${e.message}")
        }
    }

    /**
     * Holds one decoded branch: absolute source and target addresses, the next instruction's
     * address, whether flow can continue past it, and the mnemonic printed on its edge.
     */
    private data class Branch(val fromAddr: Long, val targetAddr: Long, val fallThroughAddr: Long, val isConditional: Boolean, val instruction: String)

    private fun resolveFunction(elf: ElfParser, locator: String): Pair<Long, Long>? {
        /**
         * An exact name match wins over the address and the substring match below. Each lookup
         * returns the first function symbol in table order.
         */
        elf.dynamicSymbols.find { it.name == locator && it.isFunc }?.let { return it.value to it.size }
        /**
         * Any other locator that parses as hex is taken as an address with size 0.
         */
        val numAddr = locator.removePrefix("0x").removePrefix("0X").toLongOrNull(16)
        if (numAddr != null) return numAddr to 0L
        /**
         * This line is only reached when the locator is not valid hex, so a name made only of hex
         * digits, such as "dead", becomes address 0xdead and is never matched as a substring.
         */
        elf.dynamicSymbols.find { it.name.contains(locator) && it.isFunc }?.let { return it.value to it.size }
        return null
    }

    /**
     * Reads the window as 4-byte little-endian words and keeps only the branch encodings matched
     * below. Machine 40 is EM_ARM and 183 is EM_AARCH64; any other value yields an empty list.
     */
    private fun scanBranches(bytes: ByteArray, funcOff: Int, size: Int, funcAddr: Long, machine: Int, is64bit: Boolean): List<Branch> {
        val result = mutableListOf<Branch>()

        // ARM 分支指令扫描
        if (machine == 40) {
            var off = funcOff
            // The loop stops once a full word no longer fits in the window or the array, so
            // trailing bytes shorter than 4 are skipped.
            while (off + 4 <= funcOff + size && off + 4 <= bytes.size) {
                val inst = ByteBuffer.wrap(bytes, off, 4).order(ByteOrder.LITTLE_ENDIAN).int
                val curAddr = funcAddr + (off - funcOff)
                // Only top bytes 0xEB and 0xEA, the always-executed BL and B, are matched;
                // branches with other condition codes are ignored.
                when ((inst ushr 24) and 0xFF) {
                    0xEB -> {
                        val imm24 = inst and 0xFFFFFF
                        val offset = signExtend(imm24, 24) * 4
                        // In ARM state the PC reads 8 bytes ahead, hence the +8; imm24 0xFFFFFE
                        // gives offset -8, a branch to itself.
                        result.add(Branch(curAddr, curAddr + 8 + offset, curAddr + 4, true, "BL"))
                    }
                    0xEA -> {
                        val imm24 = inst and 0xFFFFFF
                        val offset = signExtend(imm24, 24) * 4
                        result.add(Branch(curAddr, curAddr + 8 + offset, curAddr + 4, false, "B"))
                    }
                }
                off += 4
            }
        }

        // ARM64 分支指令扫描
        if (machine == 183) {
            var off = funcOff
            while (off + 4 <= funcOff + size && off + 4 <= bytes.size) {
                val inst = ByteBuffer.wrap(bytes, off, 4).order(ByteOrder.LITTLE_ENDIAN).int
                val curAddr = funcAddr + (off - funcOff)
                val op6 = (inst ushr 26) and 0x3F
                when {
                    op6 == 0x05 -> { // B
                        val imm26 = inst and 0x3FFFFFF
                        val offset = signExtend(imm26, 26) * 4
                        // AArch64 offsets are relative to the instruction itself; imm26 0x3FFFFFF
                        // gives -4, the previous instruction.
                        result.add(Branch(curAddr, curAddr + offset, curAddr + 4, false, "B"))
                    }
                    op6 == 0x25 -> { // BL
                        val imm26 = inst and 0x3FFFFFF
                        val offset = signExtend(imm26, 26) * 4
                        result.add(Branch(curAddr, curAddr + offset, curAddr + 4, true, "BL"))
                    }
                    (inst ushr 24) and 0xFF in listOf(0x34, 0x35, 0xB4, 0xB5) -> { // CBZ/CBNZ
                        // The 19-bit word offset sits in bits 5 to 23, and bit 24 separates CBNZ
                        // from CBZ.
                        val imm19 = (inst shr 5) and 0x7FFFF
                        val offset = signExtend(imm19, 19) * 4
                        val name = if ((inst and 0x1000000) != 0) "CBNZ" else "CBZ"
                        result.add(Branch(curAddr, curAddr + offset, curAddr + 4, true, name))
                    }
                    (inst shr 24) and 0xFF in listOf(0x36, 0x37, 0xB6, 0xB7) -> { // TBZ/TBNZ
                        // The 14-bit word offset lies in bits 5 to 18, which gives a reach of
                        // about ±32 KB.
                        val imm14 = (inst shr 5) and 0x3FFF
                        val offset = signExtend(imm14, 14) * 4
                        val name = if ((inst and 0x1000000) != 0) "TBNZ" else "TBZ"
                        result.add(Branch(curAddr, curAddr + offset, curAddr + 4, true, name))
                    }
                }
                off += 4
            }
        }

        return result
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * It differs from okResult only by passing true as the second argument.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
    /**
     * Keeps the low bits, flips the sign bit, then subtracts it: with bits 24, 0xFFFFFE becomes
     * 0x7FFFFE - 0x800000 = -2, while 5 stays 5.
     */
    private fun signExtend(value: Int, bits: Int): Long {
        val mask = (1L shl bits) - 1
        val sign = 1L shl (bits - 1)
        return (value.toLong() and mask xor sign) - sign
    }
}
