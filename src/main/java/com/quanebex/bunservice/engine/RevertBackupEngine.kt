/*
 * Restores a file by copying its sibling "<path>.bak" over it, and exposes this as the
 * revert_to_backup tool. execute expands the path, checks that the backup exists, copies it, then
 * reads the backup back to report its length. The .bak file is left in place, so the same version
 * can be restored again. Exceptions from the copy or the read are caught and returned as an error
 * result.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 文件恢复引擎 — 从 .bak 备份文件恢复原文件。
 */
class RevertBackupEngine : ToolEngine {

    override val tool = McpTool(
        name = "revert_to_backup",
        description = "从 .bak 备份文件恢复原文件。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject { put("type", "string"); put("description", "文件路径，支持 ~ 展开") })
                put("truncate_limit", buildJsonObject { put("type", "integer"); put("description", "输出截断长度上限，默认 10240") })
            })
            put("required", JsonArray(listOf(JsonPrimitive("path"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val path = FileUtils.extractString(arguments?.get("path"))
        if (path.isEmpty()) return errorResult("path 不能为空")
        // The limit only feeds truncateText, whose text output is discarded, so it affects nothing
        // but the reported length value.
        val limit = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        val expanded = FileUtils.expandPath(path)
        // The backup is always the expanded path plus ".bak"; for example, "~/a.txt" maps to
        // "<home>/a.txt.bak" when FileUtils.expandPath expands "~".
        val bakPath = "$expanded.bak"

        if (!File(bakPath).exists()) {
            return errorResult("没有找到备份文件 $bakPath")
        }

        // The copy must finish before anything is reported; if it throws, the catch below returns
        // 恢复失败 and no success output is built.
        try {
            // 恢复：用 .bak 覆盖原文件
            FileUtils.copyFile(bakPath, expanded)

            // 读取恢复后的内容
            val content = FileUtils.readFileContent(bakPath)
            // Only the third component of the triple is used, and it is reported as 内容长度.
            val (_, _, total) = FileUtils.truncateText(content, limit)

            return okResult(FileUtils.formatMixedOutput(
                "已恢复备份",
                buildJsonObject {
                    // 路径 echoes the unexpanded input, while 备份路径 shows the expanded location that
                    // was actually read.
                    put("路径", path)
                    put("备份路径", bakPath)
                    put("内容长度", total)
                    put("保留备份", true)
                    put("消息", "备份文件已保留，可再次恢复同一版本")
                }
            ))
        } catch (e: Exception) {
            return errorResult("恢复失败: ${e.message}")
        }
    }

    // 读取整数参数，容忍带引号的字符串形式
    private fun intArg(args: JsonObject?, key: String, default: Int): Int =
        args?.get(key)?.toString()?.trim('"')?.toIntOrNull() ?: default

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
