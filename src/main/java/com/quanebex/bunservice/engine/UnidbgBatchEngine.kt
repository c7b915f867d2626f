package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.json.JSONArray

/**
 * Unidbg 批量调用：在同一个模拟器里按顺序执行多步 call/call_address/dump/write。
 */
class UnidbgBatchEngine(
    private val dispatch: UnidbgDispatch,
) : ToolEngine {
    /**
     * Like the other Unidbg engines, a batch holds the heavy gate for its whole run.
     */
    override val heavy: Boolean = true

    override val tool: McpTool =
        McpTool(
            name = "unidbg_batch",
            description = "Unidbg 批量调用（同一模拟器中依次执行 call/call_address/dump/write，后一步可读到前一步的内存）",
            inputSchema =
                buildJsonObject {
                    put("type", "object")
                    putJsonObject("properties") {
                        putJsonObject("workspaceId") {
                            put("type", "string")
                            put("description", "Workspace ID")
                        }
                        putJsonObject("editSessionId") {
                            put("type", "string")
                            put("description", "Edit session ID")
                        }
                        putJsonObject("emulatorSessionId") {
                            put("type", "string")
                            // Without a live session the batch gets a temporary emulator that is
                            // closed when the batch ends.
                            put("description", "Live Unidbg emulator session ID (optional)")
                        }
                        putJsonObject("calls") {
                            put("type", "array")
                            put(
                                "description",
                                "Steps: {action: call | call_address | dump | write, symbolName, addr, args, size, hex, trace}; action defaults to call"
                            )
                        }
                        putJsonObject("stopOnError") {
                            put("type", "boolean")
                            put("description", "Stop at the first failed step (default true)")
                        }
                        putJsonObject("callJniOnLoad") {
                            put("type", "boolean")
                            put("description", "Run JNI_OnLoad first in a temporary emulator (default true)")
                        }
                    }
                    put("required", buildJsonArray {
                        add("calls")
                    })
                },
        )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // Checked before any argument is read, as in the session and memory engines.
        if (!dispatch.available()) {
            return errorResult("EMULATOR_UNAVAILABLE: Unidbg native libraries not loaded. Check app_config emulationEnabled.")
        }

        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        val esId = FileUtils.extractString(arguments?.get("editSessionId"))
        val emuSid = FileUtils.extractString(arguments?.get("emulatorSessionId"))
        val stopOnError = FileUtils.extractBool(arguments?.get("stopOnError"), true)
        val callJniOnLoad = FileUtils.extractBool(arguments?.get("callJniOnLoad"), true)
        val calls = arguments?.get("calls") as? JsonArray
            ?: return errorResult("calls 必须是数组")
        if (calls.isEmpty()) return errorResult("calls 不能为空")
        if (calls.size > MAX_STEPS) return errorResult("TOO_MANY_STEPS: 最多 $MAX_STEPS 步，收到 ${calls.size}")
        if (emuSid.isEmpty() && wsId.isEmpty() && esId.isEmpty()) {
            return errorResult("缺少 workspaceId 或 emulatorSessionId 参数")
        }

        // The order is session, steps, stopOnError, callJniOnLoad. The steps are re-parsed as
        // org.json so the dispatcher reads every field the same way.
        val cmdArgs = JSONArray()
            .put(emuSid)
            .put(JSONArray(calls.toString()))
            .put(stopOnError)
            .put(callJniOnLoad)
        val response = dispatch.dispatch(wsId, esId, "batch_call", "", cmdArgs).toString()
        return okResult(response)
    }

    private fun okResult(text: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", text)))

    private fun errorResult(msg: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", msg)), isError = true)

    private companion object {
        const val MAX_STEPS = 100
    }
}
