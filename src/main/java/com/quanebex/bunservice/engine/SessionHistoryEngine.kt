/*
 * Exposes the MCP tool "session_history", which turns one request into a single history operation
 * on an edit session held by EditSessionManager. `execute` rejects a missing `editSessionId` or an
 * unknown session. It then maps `action`, which defaults to snapshot, onto the matching manager
 * call. The snapshot and check branches format the manager's structured result into text here.
 * Rollback, undo, redo and reset return strings that are passed on unchanged. Exceptions become
 * error results, and an unknown action returns an error before the shared success wrapping.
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
 * 编辑会话历史管理引擎。
 *
 * 管理快照、回滚、撤销/重做、重置和完整性检查。
 *
 * action:
 *   - snapshot（默认）：保存当前会话状态为快照
 *   - rollback：将会话回滚到指定快照
 *   - undo：撤销 N 步 patch
 *   - redo：重做 N 步已撤销的 patch
 *   - reset：重置会话
 *   - check：检查编辑完整性
 */
class SessionHistoryEngine : ToolEngine {

    /**
     * editSessionId is the only required property; label, snapshotIndex and count are read only by
     * their own actions.
     */
    override val tool = McpTool(
        name = "session_history",
        description = "编辑会话历史管理：snapshot（快照）、rollback（回滚）、undo（撤销）、redo（重做）、reset（重置）、check（检查完整性）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "snapshot（默认）| rollback | undo | redo | reset | check")
                })
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "工作区 ID")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "编辑会话 ID")
                })
                put("label", buildJsonObject {
                    put("type", "string")
                    put("description", "快照标签（action=snapshot）")
                })
                put("snapshotIndex", buildJsonObject {
                    put("type", "integer")
                    put("description", "回滚的快照索引（-1=最新，action=rollback）")
                })
                put("count", buildJsonObject {
                    put("type", "integer")
                    put("description", "撤销/重做次数（action=undo|redo）")
                })
            })
            put("required", buildJsonArray { add("editSessionId") })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val editId = FileUtils.extractString(arguments?.get("editSessionId"))
        if (editId.isEmpty()) return errorResult("缺少 editSessionId 参数")

        // This only checks that the session exists. Each later manager call looks the session up
        // again by its id.
        if (EditSessionManager.get(editId) == null) return errorResult("编辑会话不存在: $editId")

        val action = FileUtils.extractString(arguments?.get("action"), "snapshot")

        return try {
            // Every branch must give a String, so the manager's rollback, undo, redo and reset
            // results are used directly as the reply text.
            val text = when (action) {
                "snapshot" -> {
                    // If no label is given, the default is "snapshot-" followed by the current
                    // epoch milliseconds.
                    val label = FileUtils.extractString(arguments?.get("label"), "snapshot-${System.currentTimeMillis()}")
                    val snap = EditSessionManager.snapshot(editId, label)
                    buildString {
                        appendLine("✓ 快照已创建")
                        appendLine("  ID: ${snap.id}")
                        appendLine("  标签: '${snap.label}'")
                        appendLine("  revision: ${snap.revision}")
                        appendLine("  patches: ${snap.patchCount}")
                        appendLine("  时间: ${FileUtils.formatTime(snap.timestamp)}")
                        // Only the first 16 characters of the snapshot's hash are shown, followed
                        // by "...".
                        appendLine("  sha256: ${EditSessionManager.sha256(snap.bytes).take(16)}...")
                        // The session is fetched again after the snapshot so the total counts the
                        // new snapshot. If the lookup returns null, the total shows 0.
                        val s = EditSessionManager.get(editId)
                        appendLine("  总快照数: ${s?.snapshots?.size ?: 0}")
                    }.trimEnd()
                }

                "rollback" -> {
                    // When snapshotIndex is absent, -1 is passed, which the schema describes as
                    // the latest snapshot.
                    val idx = FileUtils.extractInt(arguments?.get("snapshotIndex"), -1)
                    EditSessionManager.rollback(editId, idx)
                }

                "undo" -> {
                    // Undo and redo step one patch when count is absent.
                    val count = FileUtils.extractInt(arguments?.get("count"), 1)
                    EditSessionManager.undo(editId, count)
                }

                "redo" -> {
                    val count = FileUtils.extractInt(arguments?.get("count"), 1)
                    EditSessionManager.redo(editId, count)
                }

                "reset" -> EditSessionManager.reset(editId)

                "check" -> {
                    val result = EditSessionManager.check(editId, true)
                    buildString {
                        appendLine("编辑会话完整性检查: $editId")
                        appendLine("──────────────────────────────")
                        appendLine("状态: ${result.status}")
                        appendLine("声明 patches: ${result.claimedPatches}")
                        appendLine("有效 patches: ${result.effectivePatches}")
                        appendLine("空 patches: ${result.emptyPatches}")
                        appendLine("过期 patches: ${result.stalePatches}")
                        appendLine("差异范围数: ${result.diffRanges.size}")
                        appendLine("目标 sha256: ${result.targetSha256}")
                        // Each section header shows the full count, while the lines below it are
                        // cut off at the take() limit.
                        if (result.failures.isNotEmpty()) {
                            appendLine()
                            appendLine("── 失败项 (${result.failures.size}) ──")
                            // Only the first 10 failures are listed, and warnings below use the
                            // same cap.
                            for (f in result.failures.take(10)) appendLine("  ✗ $f")
                        }
                        if (result.warnings.isNotEmpty()) {
                            appendLine()
                            appendLine("── 警告 (${result.warnings.size}) ──")
                            for (w in result.warnings.take(10)) appendLine("  ⚠ $w")
                        }
                        if (result.diffRanges.isNotEmpty()) {
                            appendLine()
                            appendLine("── 差异范围 (${result.diffRanges.size}) ──")
                            // At most 20 ranges are printed, so a session with 35 ranges shows
                            // "(35)" in the header and 20 lines beneath it.
                            for (r in result.diffRanges.take(20)) {
                                val offsetHex = "%08x".format(r.fileOffset)
                                appendLine("  0x$offsetHex (${r.length}B)")
                            }
                        }
                    }.trimEnd()
                }

                else -> return errorResult("未知 action: $action")
            }

            okResult(text)
        } catch (e: Exception) {
            // Errors thrown by the manager, for example on a bad index or count, surface here with
            // their message.
            errorResult("历史管理失败: ${e.message}")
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
