/*
 * Exposes an MCP tool that routes an "action" argument to a UnidbgDispatch, answering capability
 * and status queries itself and forwarding function calls and memory dumps with their arguments
 * packed into org.json arrays. execute reads action, workspaceId and editSessionId once, picks a
 * handler, and turns any thrown exception into an error result. The call and dump actions refuse
 * to run when the dispatch is null or reports itself unavailable, while capabilities and status
 * still answer in that case by reporting false. Each result carries a single text content item.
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
import org.json.JSONObject

/**
 * Unidbg 原生能力网关。
 */
class UnidbgApiEngine(
    private val dispatch: UnidbgDispatch? = null
) : ToolEngine {
    override val heavy = true

    /**
     * Only action is required. The other properties are optional and each is read only by the
     * handler that needs it, so extra ones are ignored.
     */
    override val tool = McpTool(
        name = "unidbg_api",
        description = "Unidbg 底层能力网关（session/call/memory/registers/trace/breakpoints）",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "capabilities | status | call | dump")
                })
                put("workspaceId", buildJsonObject { put("type", "string"); put("description", "") })
                put("editSessionId", buildJsonObject { put("type", "string"); put("description", "编辑会话 ID（可选）") })
                put("symbolName", buildJsonObject { put("type", "string"); put("description", "") })
                put("args", buildJsonObject { put("type", "array"); put("description", "") })
                put("trace", buildJsonObject { put("type", "boolean"); put("description", "") })
                put("addr", buildJsonObject { put("type", "string"); put("description", "") })
                put("size", buildJsonObject { put("type", "integer"); put("description", "") })
            })
            put("required", JsonArray(listOf(JsonPrimitive("action"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // A missing action defaults to "status", so an empty or null arguments object returns the
        // emulation status rather than an error.
        val action = FileUtils.extractString(arguments?.get("action"), "status")
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        val editSessionId = FileUtils.extractString(arguments?.get("editSessionId"))

        return try {
            // An unrecognised action produces an error result instead of throwing.
            when (action) {
                "capabilities" -> capabilities()
                "status" -> status()
                "call" -> callFunction(arguments, workspaceId, editSessionId)
                "dump" -> dumpMemory(arguments, workspaceId, editSessionId)
                else -> errorResult("未知 Unidbg action: $action")
            }
        } catch (e: Exception) {
            // Exceptions from argument parsing or from the dispatch are caught here, so the caller
            // always receives an McpToolResult with isError set rather than a thrown exception.
            errorResult("Unidbg API 错误: ${e.message}")
        }
    }

    private fun capabilities(): McpToolResult {
        return okResult(buildString {
            // With no dispatch this reports "available: false". The trimEnd call removes the
            // newline that appendLine adds.
            appendLine("available: ${dispatch?.available() ?: false}")
        }.trimEnd())
    }

    private fun status(): McpToolResult {
        // Without a dispatch this returns the JSON object {"available":false} instead of failing.
        val result = dispatch?.emulationStatus() ?: JSONObject().put("available", false)
        return okResult(result.toString())
    }

    private fun callFunction(
        arguments: JsonObject?,
        workspaceId: String?,
        editSessionId: String?
    ): McpToolResult {
        // Both the null check and the availability check come before any argument is read, so an
        // unavailable emulator is reported even when arguments are malformed.
        if (dispatch == null || !dispatch.available()) {
            return errorResult("EMULATOR_UNAVAILABLE: Unidbg native libraries not loaded.")
        }
        val symbolName = FileUtils.extractString(arguments?.get("symbolName"))
        val trace = FileUtils.extractBool(arguments?.get("trace"), false)
        // Any value for args that is not a JSON array is treated as absent and is replaced by an
        // empty JSONArray in the payload.
        val argsArr = arguments?.get("args")?.let { if (it is JsonArray) it else null }

        // Payload: [symbolName, args, trace]
        val callArgs = JSONArray()
            .put(symbolName)
            .put(argsArr ?: JSONArray())
            .put(trace)

        // symbolName is passed twice: once as the dispatch target and once as the first element of
        // the payload.
        val result = dispatch.dispatch(
            workspaceId, editSessionId, "call", symbolName, callArgs
        )
        return okResult(result.toString())
    }

    private fun dumpMemory(
        arguments: JsonObject?,
        workspaceId: String?,
        editSessionId: String?
    ): McpToolResult {
        if (dispatch == null || !dispatch.available()) {
            return errorResult("EMULATOR_UNAVAILABLE: Unidbg native libraries not loaded.")
        }
        val addr = FileUtils.extractString(arguments?.get("addr"))
        // The size defaults to 256 when it is not supplied. For example, {"addr":"0x1000"} sends
        // the payload ["0x1000",256].
        val size = FileUtils.extractInt(arguments?.get("size"), 256)
        val dumpArgs = JSONArray().put(addr).put(size)

        // Unlike the call action, dump passes an empty string as the target name, and the address
        // travels only inside the payload.
        val result = dispatch.dispatch(
            workspaceId, editSessionId, "dump", "", dumpArgs
        )
        return okResult(result.toString())
    }

    private fun okResult(text: String) = McpToolResult(
        listOf(McpContent("text", text))
    )

    /**
     * The isError flag is what separates failures from ok results, since both have the same
     * single-text shape.
     */
    private fun errorResult(msg: String) = McpToolResult(
        listOf(McpContent("text", msg)),
        isError = true
    )
}
