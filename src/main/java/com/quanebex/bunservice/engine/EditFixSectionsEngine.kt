/*
 * Implements the edit_fix_sections tool, which checks the two IDs and the edit session, then
 * parses the workspace file as ELF and returns a plain-text report. If a .text section is present,
 * the report says no rebuild is needed. Otherwise it describes the first PT_DYNAMIC program header
 * and lists the ELF header fields and tables a rebuild would change. Nothing in this code writes
 * to the file.
 */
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

/**
 * edit_fix_sections: xAnSo 节区头重建（从 .dynamic 段重建节区头）
 *
 * 功能:
 * - 已有 .text 节区时报告节区头完好，无需重建
 * - 否则报告 PT_DYNAMIC 段信息及重建所需的 ELF 结构修改
 * - 适用于 NDK 编译且节区头被 strip 的 SO
 *
 * heavy = true
 */
class EditFixSectionsEngine : ToolEngine {

    /**
     * The schema declares both IDs as required strings, but execute still checks each one itself.
     */
    override val tool = McpTool(
        name = "edit_fix_sections",
        description = "xAnSo 节区头重建（从 .dynamic 段重建节区头）。适用于 NDK 编译且节区头被 strip 的 SO。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "工作区 ID")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "编辑会话 ID")
                })
            })
            put("required", JsonArray(
                listOf(JsonPrimitive("workspaceId"), JsonPrimitive("editSessionId"))
            ))
        }
    )

    override val heavy = true

    /**
     * Checks run in a fixed order (workspaceId, editSessionId, session lookup) and each one
     * returns an error result before the file is parsed. An empty extracted string counts as
     * missing.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) {
            return errorResult("缺少 workspaceId 参数")
        }

        val editSessionId = FileUtils.extractString(arguments?.get("editSessionId"))
        if (editSessionId.isEmpty()) {
            return errorResult("缺少 editSessionId 参数")
        }

        // Only the session's existence matters here; its contents are never read.
        if (EditSessionManager.get(editSessionId) == null) {
            return errorResult("编辑会话不存在: $editSessionId")
        }

        return try {
            // An unknown workspaceId makes the non-null assertion throw, and the catch below turns
            // that into an error result carrying the exception message.
            val workspace = WorkspaceManager.get(workspaceId)!!
            val parser = ElfParser(workspace.file)

            // 存在 .text 节区说明节区头完好，无需重建
            if (parser.sections.isNotEmpty() && parser.sections.any { it.name == ".text" }) {
                val result = StringBuilder()
                result.appendLine("节区头重建: ${workspace.file.name}")
                result.appendLine("──────────────────────────────")
                result.appendLine("✓ 节区头已存在（${parser.sections.size} 个节区），无需重建")
                result.appendLine("  如需强制重建，请先 strip 节区头")
                return okResult(result.toString().trimEnd())
            }

            // 查找 PT_DYNAMIC 段
            val dynamicPhdr = parser.programHeaders.firstOrNull { it.type == ElfParser.PT_DYNAMIC }
                ?: return errorResult("无 PT_DYNAMIC 段，无法重建节区头")

            val result = StringBuilder()
            result.appendLine("节区头重建: ${workspace.file.name}")
            result.appendLine("──────────────────────────────")
            result.appendLine("⚠ 节区头重建需要 ELF 结构重写")
            result.appendLine("  当前节区数: ${parser.sections.size}")
            // The vaddr is printed as unpadded lowercase hex, so 126976 becomes 0x1f000.
            result.appendLine("  PT_DYNAMIC: vaddr=0x${String.format("%x", dynamicPhdr.vaddr)}  filesz=${FileUtils.formatSize(dynamicPhdr.filesz)}")
            result.appendLine("  提示: 完整的节区头重建需要修改 ELF 头的 e_shoff/e_shnum/e_shstrndx")
            result.appendLine("  并在文件末尾追加节区头表和节区名字符串表")

            // trimEnd drops the newline left by the last appendLine.
            okResult(result.toString().trimEnd())
        } catch (e: Exception) {
            // Any exception from lookup, parsing or formatting becomes an error result instead of
            // propagating.
            errorResult("节区头重建失败: ${e.message}")
        }
    }

    /**
     * Both helpers wrap the text in a single "text" content item; only errorResult sets isError.
     */
    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
