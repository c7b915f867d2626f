/*
 * Exposes an MCP tool that assembles a directory of smali sources into a DEX file with the smali
 * library. execute validates the arguments, takes the input directory from "path" or "dir", picks
 * an output file, configures SmaliOptions and calls Smali.assemble. It reports a plain-text
 * summary, and every validation failure or exception comes back through errorResult as an error
 * result instead of propagating.
 */
package com.quanebex.bunservice.dexmodule

import com.android.tools.smali.smali.Smali
import com.android.tools.smali.smali.SmaliOptions
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class SmaliAssembleEngine : ToolEngine {
    override val heavy = true

    /**
     * The schema lists no required properties, so execute itself enforces that a usable path is
     * present.
     */
    override val tool = McpTool(
        name = "smali_assemble",
        description = "【smali→DEX 回编】用 smali 把 smali 源码目录回编成 dex 文件。配合 baksmali_decode 使用，形成 DEX↔smali 闭环。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string")
                    put("description", "smali 源码目录路径")
                })
                put("dir", buildJsonObject {
                    put("type", "string")
                    put("description", "path 的别名")
                })
                put("output", buildJsonObject {
                    put("type", "string")
                    put("description", "输出 DEX 文件路径（可选，默认自动生成到 filesDir/smali-out/）")
                })
                put("apiLevel", buildJsonObject {
                    put("type", "integer")
                    put("description", "smali api 级别（默认 0=自动检测）")
                })
            })
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")

        // "dir" is used when "path" is missing or blank
        val targetPath = arguments["path"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            ?: arguments["dir"]?.jsonPrimitive?.content
            ?: ""

        // For example, a blank "path" with no "dir" falls through to the empty default and is
        // rejected here.
        if (targetPath.isBlank()) return errorResult("Missing required parameter: path")
        val targetDir = File(targetPath)
        // isDirectory is false both for a missing path and for a regular file, so both give this
        // error.
        if (!targetDir.isDirectory) return errorResult("Directory not found: $targetPath")

        return try {
            // Output path
            val outputPath = arguments["output"]?.jsonPrimitive?.content
            val outputFile = if (outputPath != null) {
                File(outputPath)
            } else {
                // For example, an input directory named smali yields filesDir/smali-out/smali.dex.
                File(BunApp.instance.filesDir, "smali-out/${targetDir.name}.dex")
            }

            // Creates missing parent directories before assembly; a bare file name has no parent,
            // so nothing is created.
            outputFile.parentFile?.mkdirs()

            val options = SmaliOptions()
            options.outputDexFile = outputFile.absolutePath
            // 0 or less keeps smali's default api level
            val apiLevel = arguments["apiLevel"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
            if (apiLevel > 0) options.apiLevel = apiLevel

            val cores = Runtime.getRuntime().availableProcessors()
            // Caps worker threads between 1 and 4: eight cores give 4, two cores give 2.
            options.jobs = cores.coerceIn(1, 4)

            val smaliFiles = listOf(targetDir.absolutePath)

            // A false result still produces the summary below; File.length reports 0 if no output
            // file was written.
            val success = Smali.assemble(options, smaliFiles)

            val sb = StringBuilder()
            sb.appendLine("回编完成！")
            sb.appendLine("输入: ${targetDir.absolutePath}")
            sb.appendLine("输出: ${outputFile.absolutePath}")
            sb.appendLine("大小: ${outputFile.length()} bytes")
            sb.append("成功: $success")

            McpToolResult(content = listOf(McpContent(type = "text", text = sb.toString())))
        } catch (e: Exception) {
            // e.message can be null, which then appears in the text as "null".
            errorResult("smali assemble error: ${e.message}")
        }
    }

    private fun errorResult(msg: String): McpToolResult {
        return McpToolResult(content = listOf(McpContent(type = "text", text = msg)), isError = true)
    }
}
