/*
 * Exposes APK decoding, rebuilding, split-package merging and resource-name refactoring as one
 * tool that is driven by a JSON argument object. The tool descriptor advertises the accepted
 * arguments as a JSON schema. execute reads and defaults those arguments, then resolves the input
 * file and an output location. The action selects one of four APKEditor option classes, which is
 * filled in and run through its command executor. Every outcome, whether success, bad input or a
 * thrown exception, is returned as a single text item, and errors go through errorResult.
 */
package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import com.reandroid.apkeditor.compile.BuildOptions
import com.reandroid.apkeditor.decompile.DecompileOptions
import com.reandroid.apkeditor.merge.MergerOptions
import com.reandroid.apkeditor.refactor.RefactorOptions
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * APK 完整回编 / 合并 / 去混淆（APKEditor 引擎）
 * 支持 decode/build/merge/refactor 四种操作。
 */
class ApkRebuildEngine : ToolEngine {

    override val heavy: Boolean = true

    /**
     * The schema lists no required properties, so every argument is optional at the schema level
     * and execute supplies its own defaults or errors.
     */
    override val tool = McpTool(
        name = "apk_rebuild",
        description = "【APK 完整回编/合并/去混淆】" +
                "APKEditor 引擎（纯 Java）。action=decode 把 APK 拆成可读可改的目录（资源+smali）；" +
                "action=build 把改好的目录回编成完整 APK；action=merge 把拆分包（xapk/apks/apkm）合并成单 APK；" +
                "action=refactor 还原被混淆的资源名。回编后请用 apk_sign 签名再安装。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "操作类型: decode（APK→目录）| build（目录→APK）| merge（拆分包→单APK）| refactor（去混淆）")
                    put("enum", JsonArray(listOf(JsonPrimitive("decode"), JsonPrimitive("build"), JsonPrimitive("merge"), JsonPrimitive("refactor"))))
                })
                put("path", buildJsonObject {
                    put("type", "string")
                    put("description", "输入路径：APK 文件（decode/merge/refactor）或 decode 出的目录（build）")
                })
                put("filePath", buildJsonObject {
                    put("type", "string")
                    put("description", "path 的别名")
                })
                put("output", buildJsonObject {
                    put("type", "string")
                    put("description", "输出路径（可选，默认自动生成到 filesDir/apkeditor-out/）")
                })
                // This "type" is a parameter name inside properties, not the schema keyword; its
                // nested object carries the real "type": "string".
                put("type", buildJsonObject {
                    put("type", "string")
                    put("description", "decode/build 的资源格式: json（默认，可回编）| xml（仅未混淆 APK）| raw")
                    put("enum", JsonArray(listOf(JsonPrimitive("json"), JsonPrimitive("xml"), JsonPrimitive("raw"))))
                })
                put("dex", buildJsonObject {
                    put("type", "boolean")
                    put("description", "decode 时是否同时反编译 dex→smali（默认 false，只解资源）")
                })
                put("force", buildJsonObject {
                    put("type", "boolean")
                    put("description", "输出已存在时是否覆盖（默认 true）")
                })
                put("cleanMeta", buildJsonObject {
                    put("type", "boolean")
                    put("description", "merge/refactor 时清理 META-INF 旧签名（默认 true）")
                })
                put("fixTypeNames", buildJsonObject {
                    put("type", "boolean")
                    put("description", "refactor 时修正资源类型名（默认 false）")
                })
            })
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")
        // The argument reads run before the try block, so an exception from jsonPrimitive on a
        // non-primitive value (an object or array) propagates out of execute rather than becoming
        // an error result. An absent or blank action becomes decode, and any other unknown string
        // reaches the else branch.
        val action = arguments["action"]?.jsonPrimitive?.content?.ifBlank { "decode" } ?: "decode"
        // filePath is consulted whenever path is absent or blank; for example,
        // {"path":"","filePath":"/a.apk"} resolves to "/a.apk", and if both are missing the result
        // is "" and the next check rejects it.
        val path = arguments["path"]?.jsonPrimitive?.content?.ifBlank {
            arguments["filePath"]?.jsonPrimitive?.content ?: ""
        } ?: arguments["filePath"]?.jsonPrimitive?.content ?: ""
        if (path.isBlank()) return errorResult("Missing required parameter: path")

        val input = File(path)
        // Only existence is checked here. Whether the path is a file or a directory, as each
        // action expects, is left to APKEditor, and any failure surfaces through the catch below.
        if (!input.exists()) return errorResult("Path not found: $path")

        // 输出路径：显式 output，否则生成到 filesDir/apkeditor-out/<输入绝对路径哈希的十六进制>
        val output = arguments["output"]?.jsonPrimitive?.content
            ?.let { File(it) }
            ?: run {
                // Because the hash is an Int, the hex name can be negative, for example -1 gives
                // "-1", while 255 gives "ff". The same input path always maps to the same
                // directory, so later runs land there again, subject to force.
                val base = File(BunApp.getInstance().filesDir, "apkeditor-out")
                File(base, input.absolutePath.hashCode().toString(16))
            }

        // Any Exception from the APKEditor executors becomes an error result; a null message
        // yields the text "apk_rebuild error: null".
        return try {
            when (action) {
                "decode" -> {
                    val type = arguments["type"]?.jsonPrimitive?.content?.ifBlank { "json" } ?: "json"
                    // toBoolean is true only for "true" in any letter case, so "1" or "yes" gives
                    // false, and that even overrides force's default of true.
                    val decodeDex = arguments["dex"]?.jsonPrimitive?.content?.toBoolean() ?: false
                    val force = arguments["force"]?.jsonPrimitive?.content?.toBoolean() ?: true
                    val opts = DecompileOptions().apply {
                        inputFile = input
                        outputFile = output
                        // Inside apply, the bare name force would resolve to the local val, so
                        // this. is needed to assign the option's own property; the same applies to
                        // type, cleanMeta and fixTypeNames below.
                        this.force = force
                        this.type = type
                        this.dex = decodeDex
                    }
                    // runCommand runs synchronously on whatever thread runs execute, since no
                    // dispatcher switch is made here.
                    opts.newCommandExecutor().runCommand()
                    McpToolResult(listOf(McpContent("text",
                        "decode 完成！\n输入: ${input.absolutePath}\n输出: ${output.absolutePath}\n资源格式: $type\n含 smali: $decodeDex"
                    )))
                }
                "build" -> {
                    val type = arguments["type"]?.jsonPrimitive?.content?.ifBlank { "json" } ?: "json"
                    val force = arguments["force"]?.jsonPrimitive?.content?.toBoolean() ?: true
                    val opts = BuildOptions().apply {
                        inputFile = input
                        outputFile = output
                        this.force = force
                        this.type = type
                    }
                    // For build, output names the APK file to write, whereas decode treats it as a
                    // directory.
                    opts.newCommandExecutor().runCommand()
                    McpToolResult(listOf(McpContent("text",
                        "build 完成！\n输入: ${input.absolutePath}\n输出: ${output.absolutePath}\n大小: ${output.length()} bytes"
                    )))
                }
                "merge" -> {
                    val cleanMeta = arguments["cleanMeta"]?.jsonPrimitive?.content?.toBoolean() ?: true
                    val force = arguments["force"]?.jsonPrimitive?.content?.toBoolean() ?: true
                    val opts = MergerOptions().apply {
                        inputFile = input
                        outputFile = output
                        this.force = force
                        this.cleanMeta = cleanMeta
                    }
                    opts.newCommandExecutor().runCommand()
                    McpToolResult(listOf(McpContent("text",
                        "merge 完成！\n输入: ${input.absolutePath}\n输出: ${output.absolutePath}"
                    )))
                }
                "refactor" -> {
                    // Refactor defaults to cleaning META-INF and leaving resource type names
                    // unchanged unless fixTypeNames is exactly "true".
                    val cleanMeta = arguments["cleanMeta"]?.jsonPrimitive?.content?.toBoolean() ?: true
                    val fixTypeNames = arguments["fixTypeNames"]?.jsonPrimitive?.content?.toBoolean() ?: false
                    val force = arguments["force"]?.jsonPrimitive?.content?.toBoolean() ?: true
                    val opts = RefactorOptions().apply {
                        inputFile = input
                        outputFile = output
                        this.force = force
                        this.cleanMeta = cleanMeta
                        this.fixTypeNames = fixTypeNames
                    }
                    opts.newCommandExecutor().runCommand()
                    McpToolResult(listOf(McpContent("text",
                        "refactor 完成！\n输入: ${input.absolutePath}\n输出: ${output.absolutePath}"
                    )))
                }
                else -> errorResult("Unknown action: $action")
            }
        } catch (e: Exception) {
            errorResult("apk_rebuild error: ${e.message}")
        }
    }

    /**
     * Wraps msg as one text item and passes true as McpToolResult's second argument, which the
     * success branches never set.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
