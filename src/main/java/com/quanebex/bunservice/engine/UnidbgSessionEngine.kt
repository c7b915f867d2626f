/*
 * Exposes one tool that turns a request naming an action into a command for the Unidbg dispatcher,
 * which manages live emulator sessions. execute first checks that the dispatcher is available. It
 * then reads every argument with a default, builds a positional JSONArray shaped for the chosen
 * action, and renames the action to the dispatcher's session_ command. Finally it forwards the
 * command with the workspace ID, edit session ID and symbol name, and returns the dispatcher's
 * result as text. An unavailable dispatcher or an unknown action gives an error result instead.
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

class UnidbgSessionEngine(private val dispatch: UnidbgDispatch) : ToolEngine {
    /**
     * The schema requires only action, and execute does not check that the other fields an action
     * needs are present, so absent fields are passed on as they were extracted.
     */
    override val tool = McpTool(
        name = "unidbg_session",
        description = "Unidbg 会话工具（open/list/close/call/dump/modules/exports/registers/maps）",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject { put("type", "string"); put("description", "open | list | close | call | call_address | dump | modules | exports | registers | memory_maps"); put("enum", JsonArray(listOf(JsonPrimitive("open"), JsonPrimitive("list"), JsonPrimitive("close"), JsonPrimitive("call"), JsonPrimitive("call_address"), JsonPrimitive("dump"), JsonPrimitive("modules"), JsonPrimitive("exports"), JsonPrimitive("registers"), JsonPrimitive("memory_maps")))) })
                put("workspaceId", buildJsonObject { put("type", "string"); put("description", "Workspace ID") })
                put("editSessionId", buildJsonObject { put("type", "string"); put("description", "Edit session ID") })
                put("emulatorSessionId", buildJsonObject { put("type", "string"); put("description", "Live Unidbg emulator session ID") })
                put("symbolName", buildJsonObject { put("type", "string"); put("description", "Symbol to call") })
                put("addr", buildJsonObject { put("type", "string"); put("description", "Hex address for call_address or dump") })
                put("args", buildJsonObject { put("type", "array"); put("description", "Function arguments") })
                put("trace", buildJsonObject { put("type", "boolean"); put("description", "Enable trace for call") })
                put("size", buildJsonObject { put("type", "integer"); put("description", "Dump size") })
                put("callJniOnLoad", buildJsonObject { put("type", "boolean"); put("description", "Call JNI_OnLoad when opening the session") })
            })
            put("required", JsonArray(listOf(JsonPrimitive("action"))))
        },
    )
    override val heavy = true

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (!dispatch.available()) {
            return errorResult("EMULATOR_UNAVAILABLE: Unidbg native libraries not loaded. Check app_config emulationEnabled and nativeBackend settings.")
        }
        // This is a var because it is rewritten to the dispatcher's command name only after
        // requestArgs has been built from the public name. A request without action is treated as
        // open.
        var action = FileUtils.extractString(arguments?.get("action"), "open")
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        val editSessionId = FileUtils.extractString(arguments?.get("editSessionId"))
        val emulatorSessionId = FileUtils.extractString(arguments?.get("emulatorSessionId"))
        val symbolName = FileUtils.extractString(arguments?.get("symbolName"))
        val addr = FileUtils.extractString(arguments?.get("addr"))
        val trace = FileUtils.extractBool(arguments?.get("trace"), false)
        // Dumps default to 256 bytes, and open calls JNI_OnLoad unless callJniOnLoad is explicitly
        // false.
        val size = FileUtils.extractInt(arguments?.get("size"), 256)
        val callJniOnLoad = FileUtils.extractBool(arguments?.get("callJniOnLoad"), true)
        // The kotlinx array is re-parsed from its string form into org.json, because requestArgs
        // is built with org.json. A missing or non-array args value becomes null and is replaced
        // by an empty array below.
        val args = (arguments?.get("args") as? JsonArray)?.let { JSONArray(it.toString()) }

        // The dispatcher reads these positionally, so order matters. For example, call with
        // symbolName "foo", args [1,2] and no trace yields [emulatorSessionId, "foo", [1,2],
        // false]. The else branch returns from execute, so unknown actions never reach the rename
        // or the dispatcher.
        val requestArgs = when (action) {
            "open" -> JSONArray().put(editSessionId).put(callJniOnLoad)
            "list" -> JSONArray()
            "close" -> JSONArray().put(emulatorSessionId)
            "call_address" -> JSONArray().put(emulatorSessionId).put(addr).put(args ?: JSONArray())
            "call" -> JSONArray().put(emulatorSessionId).put(symbolName).put(args ?: JSONArray()).put(trace)
            "dump" -> JSONArray().put(emulatorSessionId).put(addr).put(size)
            "modules", "exports", "registers", "memory_maps" -> JSONArray().put(emulatorSessionId)
            else -> return errorResult("未知 action: $action")
        }
        // Map the public action name to the dispatcher's command name
        action = when (action) { "call" -> "session_call"; "call_address" -> "session_call_address"; "dump" -> "session_dump"; "list" -> "session_list"; "open" -> "session_open"; "close" -> "session_close"; "modules" -> "session_modules"; "exports" -> "session_exports"; "registers" -> "session_registers"; "memory_maps" -> "session_memory_maps"; else -> action }
        // symbolName and editSessionId are passed here for every action, even though call and open
        // already carry them inside requestArgs.
        val result = dispatch.dispatch(workspaceId, editSessionId, action, symbolName, requestArgs)
        return okResult(result.toString())
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * The true flag marks the result as an error.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
