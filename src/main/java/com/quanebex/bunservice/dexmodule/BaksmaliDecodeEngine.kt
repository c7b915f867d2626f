/*
 * Disassembles one dex file into smali text files under a directory and reports how many .smali
 * files that directory holds. execute reads the input path from "path" or its alias "filePath" and
 * picks an opcode set from apiLevel. It loads the dex and resolves the output directory, then
 * hands both to Baksmali and walks the result to count files. Bad input and any exception thrown
 * inside the try come back as an isError result instead of propagating.
 */
package com.quanebex.bunservice.dexmodule

import com.android.tools.smali.baksmali.Baksmali
import com.android.tools.smali.baksmali.BaksmaliOptions
import com.android.tools.smali.dexlib2.DexFileFactory
import com.android.tools.smali.dexlib2.Opcodes
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File

/**
 * BaksmaliDecodeEngine —— 用 baksmali 的工具。
 *
 * 把 dex 反汇编成 smali 文本，导出到目录。对应 tool `baksmali_decode`。
 */
class BaksmaliDecodeEngine : ToolEngine {

    override val heavy = true

    /**
     * None of the schema properties is marked required; the need for a path is enforced only
     * inside execute.
     */
    override val tool = McpTool(
        name = "baksmali_decode",
        description = "【DEX→smali 反汇编】用 baksmali 把 dex 反汇编成 smali 源码，导出到目录。适合看/改字节码逻辑。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string"); put("description", "DEX 文件绝对路径（classes.dex 等）")
                })
                put("filePath", buildJsonObject {
                    put("type", "string"); put("description", "path 的别名")
                })
                put("output", buildJsonObject {
                    put("type", "string"); put("description", "输出目录路径（可选，默认自动生成到 filesDir/baksmali-out/）")
                })
                put("apiLevel", buildJsonObject {
                    put("type", "integer"); put("description", "smali api 级别（默认 0=自动检测）")
                })
            })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")
        // "path" is used only when non-blank; otherwise "filePath" is taken as-is, and a missing
        // or blank alias yields "" and the error below.
        val path = arguments["path"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            ?: arguments["filePath"]?.jsonPrimitive?.content ?: ""
        if (path.isBlank()) return errorResult("Missing required parameter: path")
        val input = File(path)
        if (!input.isFile) return errorResult("File not found: $path")

        return try {
            // A missing or non-numeric value becomes 0, and any value of 0 or below falls back to
            // the default opcode set; for example "abc" gives 0, and 30 gives Opcodes.forApi(30).
            val apiLevel = arguments["apiLevel"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
            val opcodes: Opcodes = if (apiLevel > 0) {
                Opcodes.forApi(apiLevel)
            } else {
                Opcodes.getDefault()
            }
            val dexFile = DexFileFactory.loadDexFile(input, opcodes)

            // Characters outside letters, digits, underscore, dot and dash become underscores, so
            // "my app.dex" gives "my_app".
            val outputName = input.nameWithoutExtension.replace(Regex("[^A-Za-z0-9_.-]"), "_")
            // A caller-supplied directory is not cleared, so smali files already in it stay and
            // are included in the count below.
            val outputDir = arguments["output"]?.jsonPrimitive?.content?.let { File(it) }
                ?: run {
                    val d = File(BunApp.instance.filesDir, "baksmali-out/$outputName")
                    // The default directory is wiped first so the count reflects only this run;
                    // inputs whose sanitized names match share this directory, and each run
                    // replaces the previous output.
                    if (d.exists()) d.deleteRecursively()
                    d.mkdirs()
                    d
                }
            // Needed for a caller-supplied output path; for the default path the directory already
            // exists.
            outputDir.mkdirs()

            val options = BaksmaliOptions()

            // The job count is the core count clamped to 1..4; for example 8 cores gives 4 and 1
            // core gives 1.
            val success = Baksmali.disassembleDexFile(
                dexFile, outputDir,
                Runtime.getRuntime().availableProcessors().coerceIn(1, 4),
                options,
            )

            // The walk is recursive because each class is written under nested package
            // directories.
            val smaliFiles = outputDir.walkTopDown()
                .count { it.isFile && it.extension == "smali" }

            McpToolResult(
                content = listOf(
                    McpContent(
                        type = "text",
                        text = "反汇编完成！\n" +
                            "输入: ${input.absolutePath}\n" +
                            "输出: ${outputDir.absolutePath}\n" +
                            "smali 文件数: $smaliFiles\n" +
                            "成功: $success",
                    )
                ),
            )
        } catch (e: Exception) {
            errorResult("baksmali error: ${e.message}")
        }
    }

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true,
    )
}
