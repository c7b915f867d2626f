/*
 * Exposes the emulate_call tool, which runs one exported function of a workspace ELF in one of two
 * ways. execute first requires a non-empty workspaceId and symbolName. When a UnidbgDispatch was
 * injected and reports itself available, the request goes to it as a "call" and its reply is
 * returned as text. Otherwise esilFallback checks that the name is an exported function in the
 * ELF's dynamic symbols. It then runs AnalyzeEsilEngine on it and wraps the output in a report.
 * All replies, successes and failures alike, are single text items built by okResult or
 * errorResult.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONArray

/**
 * 函数级模拟执行工具 emulate_call。
 *
 * 两种运行模式：
 *  1. **Unidbg 模式**（Dispatch 注入且后端可用时）：
 *     以 "call" 方法分发，传入符号名、参数和 trace 开关，返回后端结果文本。
 *  2. **降级模式**（默认）：
 *     在工作区 ELF 的动态符号中查找导出函数，交给 analyze_esil 做指令级 ESIL 模拟，
 *     无 JNIEnv、无 Java 对象。
 *
 * 输入 schema:
 *   workspaceId: String   — 工作区 ID
 *   symbolName: String    — 要调用的符号名（如 JNI_OnLoad、Java_com_xxx_method）
 *   args: JsonArray       — JNI 方法的 int/String 参数（仅 Java_* 方法有效）
 *   editSessionId: String? — 编辑会话 ID（使用补丁后字节）
 *   trace: Boolean?       — 是否启用详细跟踪（默认 false）
 *
 * 输出：
 *   - Unidbg 模式：返回分发结果的文本
 *   - ESIL fallback：返回符号信息与 analyze_esil 的输出
 */
class EmulateCallEngine(private val dispatch: UnidbgDispatch? = null) : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        name = "emulate_call",
        description = "函数模拟执行（导出函数/JNI_OnLoad/Java_*，返回阶段化诊断）。适合 JNI_OnLoad、导出函数、Java_* JNI 方法和补丁验证。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "工作区 ID")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "编辑会话 ID（使用补丁后字节）")
                })
                put("symbolName", buildJsonObject {
                    put("type", "string")
                    put("description", "导出符号名，如 JNI_OnLoad 或 Java_com_example_Class_method。先用 analyze_elf dynsyms 查找。")
                })
                put("args", buildJsonObject {
                    put("type", "array")
                    put("description", "Java_* 方法的隐式 JNI 参数后的整数/字符串参数数组")
                })
                put("trace", buildJsonObject {
                    put("type", "boolean")
                    put("description", "启用详细模拟追踪；仅用于小函数")
                })
            })
            // Only these two are mandatory; editSessionId, args and trace may be absent.
            put("required", JsonArray(listOf(
                JsonPrimitive("workspaceId"),
                JsonPrimitive("symbolName")
            )))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        // Validation happens before any backend is touched, so an empty value never reaches
        // dispatch or the ELF parser.
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")

        val symbolName = FileUtils.extractString(arguments?.get("symbolName"))
        if (symbolName.isEmpty()) return errorResult("缺少 symbolName 参数")

        val editSessionId = FileUtils.extractString(arguments?.get("editSessionId"))
        // Without a trace value this is false, which also picks the shorter ESIL step count later.
        val trace = FileUtils.extractBool(arguments?.get("trace"), false)

        // ── Unidbg 模式 ──
        if (dispatch != null && dispatch.available()) {
            // The kotlinx array is serialised to text and re-parsed into an org.json array. A
            // missing or non-array "args" becomes an empty array.
            val argsArray: Any = (arguments?.get("args") as? JsonArray)?.let { JSONArray(it.toString()) } ?: JSONArray()
            // The backend receives these positionally as [symbolName, args, trace], so this order
            // must stay fixed.
            val methodArgs = JSONArray()
                .put(symbolName)
                .put(argsArray)
                .put(trace)
            // This path is not inside a try, so an exception from dispatch leaves execute instead
            // of becoming an error result.
            return okResult(
                dispatch.dispatch(workspaceId, editSessionId, "call", symbolName, methodArgs).toString()
            )
        }

        // ── ESIL fallback ──
        return esilFallback(workspaceId, symbolName, trace)
    }

    /** ESIL 降级模式：返回函数符号信息 + ESIL 模拟结果。 */
    private suspend fun esilFallback(workspaceId: String, symbolName: String, trace: Boolean): McpToolResult {
        // editSessionId and args are not passed into this path; it always reads workspace.file.
        val workspace = WorkspaceManager.get(workspaceId)
            ?: return errorResult("工作区不存在: $workspaceId")

        // The try covers ELF parsing and the ESIL run, turning their exceptions into an error
        // result with the exception message.
        return try {
            val parser = ElfParser(workspace.file)

            // 查找符号
            val sym = parser.dynamicSymbols.firstOrNull { it.name == symbolName }
                ?: return errorResult("符号不存在: $symbolName。先用 analyze_elf(view=list, subView=dynsyms) 查找。")

            // A symbol must pass both the function check and the export check, in this order,
            // before emulation starts.
            if (!sym.isFunc) return errorResult("符号 '$symbolName' 不是函数类型")
            if (!sym.isExported) return errorResult("符号 '$symbolName' 不是导出函数")

            // 使用 analyze_esil 模拟
            val esilEngine = AnalyzeEsilEngine()
            val esilArgs = buildJsonObject {
                put("workspaceId", workspaceId)
                put("locator", symbolName)
                // With trace on, ESIL runs 200 steps instead of 50.
                put("stepCount", if (trace) 200 else 50)
            }
            val esilResult = esilEngine.execute(esilArgs)

            // 提取 trace 文本
            val traceText = esilResult.content.firstOrNull()?.text ?: "(无模拟输出)"
            // Formats as lowercase hex without a prefix, e.g. 4660 gives "1234", shown as 0x1234
            // below.
            val address = String.format("%x", sym.value)

            val header = buildString {
                appendLine("函数模拟执行: $symbolName (ESIL fallback — Unidbg not available)")
                appendLine("──────────────────────────────")
                appendLine("符号: $symbolName")
                appendLine("地址: 0x$address")
                appendLine("大小: ${sym.size} bytes")
                appendLine("架构: ${ElfParser.machineName(parser.machine)}")
                appendLine()
                appendLine("── ESIL 模拟结果 ──")
                appendLine(traceText)
                appendLine()
                appendLine("注意: 完整 JNI 模拟需要 Unidbg 后端。当前为指令级 ESIL 模拟。")
            }

            // Removes the trailing newline left by the last appendLine.
            okResult(header.trimEnd())
        } catch (e: Exception) {
            errorResult("模拟执行失败: ${e.message}")
        }
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))

    /**
     * The true flag marks the result as an error; okResult leaves it unset.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
