/*
 * Implements the cd tool, which sets or clears the shared FileUtils.workDir value. An empty path
 * resets it to null. Any other path is expanded with ~ handling, checked to exist and to be a
 * directory, and then stored as an absolute path. Both branches report the previous value in mixed
 * text and JSON output.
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
import kotlinx.serialization.json.putJsonObject

class CdEngine : ToolEngine {
    override val tool = McpTool(
        name = "cd",
        description = "设置工作目录。设置后，所有工具的相对路径将基于此目录解析。支持 ~ 展开。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "目标目录路径，支持 ~ 展开。传空字符串重置为默认。")
                }
            }
            put("required", JsonArray(listOf(JsonPrimitive("path"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val pathReq = FileUtils.extractString(arguments?.get("path"))

        // An empty path clears workDir. The /sdcard text in the reply is a fixed string and is not
        // checked here.
        if (pathReq.isEmpty()) {
            val prev = FileUtils.workDir
            FileUtils.workDir = null
            val output = buildJsonObject {
                put("工作目录", "默认（~ 展开为 /sdcard）")
                put("之前", prev ?: "无")
            }
            return okResult(FileUtils.formatMixedOutput("已重置工作目录（之前: ${prev ?: "无"}）", output))
        }

        // Expansion happens before the checks, but the error messages quote the path as the caller
        // sent it.
        val path = FileUtils.expandPath(pathReq)
        val dir = File(path)
        if (!dir.exists()) {
            return errorResult("目录不存在: $pathReq")
        }
        if (!dir.isDirectory) {
            return errorResult("不是目录: $pathReq")
        }

        val prev = FileUtils.workDir
        // absolutePath resolves a relative File against the process working directory, so the
        // stored value does not change with later cwd changes.
        FileUtils.workDir = dir.absolutePath

        val output = buildJsonObject {
            put("当前目录", dir.absolutePath)
            // 之前目录 is left out when there was no previous directory. 当前目录 and 绝对路径 always hold the
            // same value.
            if (prev != null) put("之前目录", prev)
            put("绝对路径", dir.absolutePath)
        }
        return okResult(FileUtils.formatMixedOutput("工作目录已切换", output))
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
