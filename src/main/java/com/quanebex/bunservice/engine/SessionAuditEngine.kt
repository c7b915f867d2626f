/*
 * Exposes the MCP tool "session_audit", which reports on an edit session that EditSessionManager
 * holds. `execute` first requires an `editSessionId` that names an existing session. It then
 * dispatches on `action`, which defaults to audit, to one of four branches. The audit branch
 * builds a text report from the session's fields, and persist delegates the writing to the
 * manager. The list and load branches look at files saved in the manager's audit folder. Every
 * outcome, including thrown exceptions, is returned as a single text McpToolResult, and failures
 * also carry isError.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 编辑会话审计日志引擎。
 *
 * 查看会话操作历史、持久化审计到文件、列出已保存审计、加载审计文件。
 *
 * action:
 *   - audit（默认）：查看会话完整操作日志
 *   - persist：持久化审计日志到文件
 *   - list：列出已保存的审计文件
 *   - load：加载并查看审计文件内容
 */
class SessionAuditEngine : ToolEngine {

    /**
     * Only editSessionId is required by the schema; the other properties apply only to the actions
     * named in their descriptions.
     */
    override val tool = McpTool(
        name = "session_audit",
        description = "编辑会话审计日志：查看审计、持久化到文件、列出已保存审计、加载审计。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "audit（默认）| persist | list | load")
                })
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "工作区 ID（audit/persist）")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "编辑会话 ID（audit/persist）")
                })
                put("prefix", buildJsonObject {
                    put("type", "string")
                    put("description", "文件前缀过滤（list）")
                })
                put("limit", buildJsonObject {
                    put("type", "integer")
                    put("description", "最大条目数（list）")
                })
                put("file", buildJsonObject {
                    put("type", "string")
                    put("description", "审计文件路径（load）")
                })
            })
            put("required", buildJsonArray { add("editSessionId") })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val editId = FileUtils.extractString(arguments?.get("editSessionId"))
        // Every action, load included, needs an editSessionId, so a call without one fails here
        // before any action is chosen.
        if (editId.isEmpty()) return errorResult("缺少 editSessionId 参数")

        // The session is looked up before the action is read, so an unknown id fails the same way
        // whatever the action is.
        val session = EditSessionManager.get(editId)
            ?: return errorResult("编辑会话不存在: $editId")

        val action = FileUtils.extractString(arguments?.get("action"), "audit")

        // Exceptions from any branch become an error result instead of escaping execute.
        return try {
            when (action) {
                "audit" -> {
                    val sb = StringBuilder()
                    sb.appendLine("审计日志: $editId")
                    sb.appendLine("──────────────────────────────")
                    sb.appendLine("创建时间: ${FileUtils.formatTime(session.createdAt)}")
                    sb.appendLine("revision: ${session.revision}")
                    sb.appendLine("活跃 patches: ${session.patches.size}")
                    sb.appendLine("已撤销 patches: ${session.undone.size}")
                    sb.appendLine("快照数: ${session.snapshots.size}")
                    // The index shown is the snapshot's position in session.snapshots.
                    for ((i, s) in session.snapshots.withIndex()) {
                        sb.appendLine("  [$i] '${s.label}' rev=${s.revision} patches=${s.patchCount} @ ${FileUtils.formatTime(s.timestamp)} (${s.bytes.size} bytes) id=${s.id}")
                    }
                    sb.appendLine()
                    sb.appendLine("── Patch 记录 (${session.patches.size}) ──")
                    for ((i, p) in session.patches.withIndex()) {
                        // Zero-padded to eight hex digits, so an offset of 4096 prints as
                        // 0x00001000.
                        val offsetHex = "%08x".format(p.fileOffset)
                        // (length + 1) / 3 turns a hex string of two-digit bytes joined by single
                        // spaces into a byte count: "aa bb cc" has length 8, and 9 / 3 = 3 bytes.
                        sb.appendLine("  [$i] ${p.kind} @ 0x$offsetHex (${(p.oldHex.length + 1) / 3}B→${(p.newHex.length + 1) / 3}B) ${p.note}")
                    }
                    sb.appendLine()
                    // The hash is taken over session.file, the session's current working data, and
                    // not over any snapshot.
                    sb.appendLine("sha256: ${EditSessionManager.sha256(session.file)}")
                    // trimEnd drops the newline left by the last appendLine.
                    okResult(sb.toString().trimEnd())
                }

                "persist" -> {
                    // The returned File is only used here to report its absolute path and its
                    // size.
                    val auditFile = EditSessionManager.persistAudit(editId)
                    okResult("✓ 审计已持久化: ${auditFile.absolutePath} (${FileUtils.formatSize(auditFile.length())})")
                }

                "list" -> {
                    val prefix = FileUtils.extractString(arguments?.get("prefix"))
                    // When no limit is given, up to 100 entries are requested.
                    val limit = FileUtils.extractInt(arguments?.get("limit"), 100)
                    val audits = EditSessionManager.listAudits(editId, prefix, limit)
                    // This return leaves execute directly from inside the try, with a success
                    // result and not an error.
                    if (audits.isEmpty()) return okResult("(无已保存的审计文件)")
                    val sb = StringBuilder("审计文件 (${audits.size}):\n")
                    for (a in audits) {
                        sb.append("  ${a.name}  (${FileUtils.formatSize(a.length())})  ${FileUtils.formatTime(a.lastModified())}\n")
                    }
                    okResult(sb.toString().trimEnd())
                }

                "load" -> {
                    val filePath = FileUtils.extractString(arguments?.get("file"))
                    if (filePath.isEmpty()) return errorResult("缺少 file 参数")
                    // A name from list or a path from persist; either way the file must lie in the audit folder.
                    val dir = EditSessionManager.auditDir().canonicalFile
                    // Canonicalizing collapses ".." and links. For example, "../x" resolves to the
                    // parent of the audit folder, and an absolute filePath replaces dir
                    // altogether.
                    val file = dir.resolve(filePath).canonicalFile
                    // Adding the separator stops a sibling such as "<dir>2/f" from passing the
                    // prefix test. A path outside the folder gets the same message as a missing
                    // file.
                    if (!file.path.startsWith(dir.path + java.io.File.separator) || !file.exists()) return errorResult("审计文件不存在: $filePath")
                    // The whole file is read into memory and returned as the result text.
                    okResult("审计文件内容:\n${file.readText()}")
                }

                else -> errorResult("未知 action: $action")
            }
        } catch (e: Exception) {
            // If the exception has no message, the text ends in "null".
            errorResult("审计操作失败: ${e.message}")
        }
    }

    /**
     * okResult and errorResult differ only in the isError flag.
     */
    private fun okResult(text: String): McpToolResult = McpToolResult(
        content = listOf(McpContent(type = "text", text = text))
    )

    private fun errorResult(msg: String): McpToolResult = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
