/*
 * Answers apk_analyze by reading a local APK file path, clamping the entry limit and handing both
 * to WorkspaceManager.analyzeApk. The returned summary is rendered twice, as a readable text block
 * and as a JSON object. formatMixedOutput joins the two into a single text result. Any exception
 * from the analysis or formatting becomes an error result carrying its message.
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

class ApkAnalyzeEngine : ToolEngine {
    override val tool = McpTool(
        name = "apk_analyze",
        description = "独立解析本地 APK：ZIP 条目、Manifest 格式、DEX 头、ABI/SO、资源与 v1 签名文件；不依赖外部 APK MCP。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string")
                    put("description", "APK 文件路径，支持 ~ 展开。")
                })
                put("entryLimit", buildJsonObject {
                    put("type", "integer")
                    put("description", "最大 ZIP 条目数，1..5000，默认 500。超出会标记 truncated。")
                })
            })
            // Only path is required; entryLimit defaults to 500 in execute.
            put("required", JsonArray(listOf(JsonPrimitive("path"))))
        }
    )

    override val heavy: Boolean = true

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val path = FileUtils.extractString(arguments?.get("path"))
            .ifBlank { FileUtils.extractString(arguments?.get("filePath")) }
        if (path.isEmpty()) return errorResult("缺少 path 参数")
        // Out-of-range limits are clamped rather than rejected: 0 becomes 1 and 10000 becomes
        // 5000.
        val entryLimit = FileUtils.extractInt(arguments?.get("entryLimit"), 500).coerceIn(1, 5000)

        return try {
            val analysis = WorkspaceManager.analyzeApk(path, entryLimit)
            // Each SO file goes on its own indented line, while ABIs share one comma-separated
            // line.
            val soDisplay = if (analysis.soFiles.isEmpty()) "(无)" else analysis.soFiles.joinToString("\n") { "  $it" }
            val abiDisplay = if (analysis.abiList.isEmpty()) "(无 native 库)" else analysis.abiList.joinToString(", ")
            // The truncation note repeats the clamped entryLimit, not the requested one, so a
            // request of 10000 shows the limit as 5000.
            val textResult = """APK 分析: ${analysis.fileName}
──────────────────────────────
文件大小: ${FileUtils.formatSize(analysis.fileSize)}
ZIP 条目: ${analysis.entryCount}${if (analysis.truncated) " (已截断, 上限 $entryLimit)" else ""}
DEX 数量: ${analysis.dexCount}
ABI: $abiDisplay
SO 文件 (${analysis.soFiles.size}):
$soDisplay
Manifest: ${if (analysis.manifestPresent) "✓ 存在" else "✗ 缺失"}
v1 签名: ${if (analysis.signatureV1) "✓ 存在" else "✗ 无"}
""".trimEnd()
            val jsonData = buildJsonObject {
                put("fileName", analysis.fileName)
                put("fileSize", analysis.fileSize)
                put("entryCount", analysis.entryCount)
                put("truncated", analysis.truncated)
                put("dexCount", analysis.dexCount)
                put("abiList", JsonArray(analysis.abiList.map { JsonPrimitive(it) }))
                // The JSON carries only the SO count, not the file names that the text lists.
                put("soCount", analysis.soFiles.size)
                put("manifestPresent", analysis.manifestPresent)
                put("signatureV1", analysis.signatureV1)
            }
            okResult(FileUtils.formatMixedOutput(textResult, jsonData))
        } catch (e: Exception) {
            errorResult("APK 分析失败: ${e.message}")
        }
    }

    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent(type = "text", text = text)))
    /**
     * Error results set isError; success results leave it at its default.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
