package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import com.velvolor.app.JadxBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

/**
 * JadxDecompileEngine —— 用 jadx 把 APK/DEX/JAR 反编译成 Java 源码的工具。
 *
 * jadx-core 需要完整的 JVM（ART 上跑不起来），所以真正的工作交给 [JadxBridge]：它在私有 JVM 里
 * 启动 JadxJvmRunner，并自己检查参数、限时、把一切失败变成错误 JSON。本引擎只做参数转换和结果排版。
 * 对应 tool `jadx_decompile`。
 */
class JadxDecompileEngine : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        name = "jadx_decompile",
        description = "【DEX→Java 反编译】用 jadx 把 APK/DEX/JAR 反编译成 Java 源码（在独立 JVM 中运行，首次使用会解压运行时）。" +
            "action=class 返回单个类的 Java 代码；action=list 列出类名；action=save 把全部源码导出到 filesDir/jadx-out/。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string"); put("description", "APK/DEX/JAR 文件绝对路径")
                })
                put("filePath", buildJsonObject {
                    put("type", "string"); put("description", "path 的别名")
                })
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "操作类型: save（默认，导出全部源码）| list（列出类名）| class（单个类的 Java 代码）")
                    put("enum", JsonArray(listOf(JsonPrimitive("save"), JsonPrimitive("list"), JsonPrimitive("class"))))
                })
                put("className", buildJsonObject {
                    put("type", "string")
                    put("description", "action=class 时的类名，如 com.example.Foo（也接受 Lcom/example/Foo;）")
                })
                put("limit", buildJsonObject {
                    put("type", "integer")
                    put("description", "list/save 最多列出的条数（默认 500，范围 1..20000）")
                })
            })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")
        // The bridge reads org.json and never throws; the JVM it starts may run for minutes, so the
        // wait happens off the caller's thread.
        val args = JSONObject(arguments.toString())
        val result = withContext(Dispatchers.IO) { JadxBridge.run(BunApp.instance, args) }
        return if (result.optBoolean("ok", false)) {
            McpToolResult(content = listOf(McpContent(type = "text", text = format(result))))
        } else {
            errorResult(formatError(result))
        }
    }

    /** One readable text per action; an unknown shape falls back to the JSON itself. */
    private fun format(result: JSONObject): String = when (result.optString("action")) {
        "class" -> buildString {
            appendLine("// ${result.optString("className")} (jadx ${result.optString("jadxVersion")})")
            append(result.optString("code"))
        }
        "list" -> buildString {
            val classes = result.optJSONArray("classes")
            appendLine("类: ${result.optInt("total")} 个（显示 ${result.optInt("returned")} 个）")
            if (classes != null) for (i in 0 until classes.length()) appendLine("  ${classes.optString(i)}")
            if (result.optBoolean("truncated")) appendLine("  ... 用 limit 显示更多")
        }.trimEnd()
        "save" -> buildString {
            appendLine("反编译完成！")
            appendLine("输入: ${result.optString("input")}")
            appendLine("输出: ${result.optString("sourcesDir")}")
            appendLine("类: ${result.optInt("classes")}，Java 文件: ${result.optInt("savedFiles")}，错误: ${result.optInt("errors")}")
            val files = result.optJSONArray("files")
            if (files != null) for (i in 0 until files.length()) appendLine("  ${files.optString(i)}")
            if (result.optBoolean("truncated")) appendLine("  ... 用 limit 显示更多")
        }.trimEnd()
        else -> result.toString(2)
    }

    private fun formatError(result: JSONObject): String {
        val error = result.optJSONObject("error") ?: return "jadx_decompile error: $result"
        val text = StringBuilder("jadx_decompile error [${error.optString("code")}]: ${error.optString("message")}")
        // Diagnostics is the JVM's captured output when there is any, otherwise an empty object.
        val diagnostics = error.opt("diagnostics")
        if (diagnostics is String && diagnostics.isNotBlank()) text.append("\n").append(diagnostics.trim())
        return text.toString()
    }

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true,
    )
}
