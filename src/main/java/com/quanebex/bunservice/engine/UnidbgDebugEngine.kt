/*
 * Exposes an MCP tool that turns a debug "action" argument into a Unidbg session command, forwards
 * it through UnidbgDispatch and returns the dispatcher's response as text. The three plan actions
 * are handled first and skip the native-library availability check. Every other action must pass
 * that check. It then has every optional argument read with a default and builds a positional
 * JSONArray that begins with the emulator session ID. Finally it dispatches the translated
 * session_* command name. An action outside the known set returns an error result and nothing is
 * dispatched.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.json.JSONArray

/**
 * Unidbg 调试生命周期：trace/breakpoint/step/stop/status。
 */
class UnidbgDebugEngine(
    private val dispatch: UnidbgDispatch,
) : ToolEngine {
    override val heavy: Boolean = true

    /**
     * Only action is required, so every other property may be absent, and execute then falls back
     * to the defaults it passes to FileUtils.
     */
    override val tool: McpTool =
        McpTool(
            name = "unidbg_debug",
            description = "Unidbg 调试生命周期（trace/breakpoint/step/stop/status）",
            inputSchema =
                buildJsonObject {
                    put("type", "object")
                    putJsonObject("properties") {
                        putJsonObject("action") {
                            put("type", "string")
                            put(
                                "description",
                                "trace_code | trace_start | trace_events | trace_stop | trace_clear | hook_start | hook_list | hook_stop | breakpoint_add | breakpoint_remove | status | single_step | stop | debugger_plan | trace_plan | breakpoints_plan"
                            )
                            // These sixteen values must match the three plan names plus the
                            // thirteen when branches in execute, or a listed action would reach
                            // the unknown-action error.
                            putJsonArray("enum") {
                                add("trace_code")
                                add("trace_start")
                                add("trace_events")
                                add("trace_stop")
                                add("trace_clear")
                                add("hook_start")
                                add("hook_list")
                                add("hook_stop")
                                add("breakpoint_add")
                                add("breakpoint_remove")
                                add("status")
                                add("single_step")
                                add("stop")
                                add("debugger_plan")
                                add("trace_plan")
                                add("breakpoints_plan")
                            }
                        }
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
                            put("description", "Live Unidbg emulator session ID")
                        }
                        // begin and end are forwarded unchanged as strings by trace_code,
                        // trace_start and hook_start; nothing here parses or checks them.
                        putJsonObject("begin") {
                            put("type", "string")
                            put("description", "Trace begin address")
                        }
                        putJsonObject("end") {
                            put("type", "string")
                            put("description", "Trace end address")
                        }
                        putJsonObject("addr") {
                            put("type", "string")
                            put("description", "Breakpoint address")
                        }
                        putJsonObject("count") {
                            put("type", "integer")
                            put("description", "Single-step instruction count")
                        }
                        putJsonObject("traceType") {
                            put("type", "string")
                            put("description", "Trace callback type: code | read | write")
                        }
                        putJsonObject("traceId") {
                            put("type", "string")
                            put("description", "Trace hook ID")
                        }
                        putJsonObject("cursor") {
                            put("type", "integer")
                            put("description", "Trace event cursor")
                        }
                        // execute forwards limit exactly as given, defaulting to 100, without
                        // applying the 1000 cap named in the description.
                        putJsonObject("limit") {
                            put("type", "integer")
                            put("description", "Trace event page size, max 1000")
                        }
                        putJsonObject("hookType") {
                            put("type", "string")
                            put("description", "Backend hook type: syscall | interrupt | code | read | write")
                        }
                        putJsonObject("hookId") {
                            put("type", "string")
                            put("description", "Backend hook ID")
                        }
                    }
                    put("required", buildJsonArray {
                        add("action")
                    })
                },
        )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // With no action argument the call becomes debugger_plan, so the caller gets a plan
        // response instead of an error.
        val action = FileUtils.extractString(arguments?.get("action"), "debugger_plan")

        // Plan actions use the action string itself as the dispatch command, with an empty string
        // and an empty JSONArray. They pass only the workspace and edit session IDs, so they still
        // work when the emulator libraries are not loaded.
        if (action in setOf("debugger_plan", "trace_plan", "breakpoints_plan")) {
            val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
            val esId = FileUtils.extractString(arguments?.get("editSessionId"))
            val response = dispatch.dispatch(wsId, esId, action, "", JSONArray()).toString()
            return okResult(response)
        }

        // Each remaining action needs the native emulator, so the call is refused early with
        // isError set.
        if (!dispatch.available()) {
            return errorResult("EMULATOR_UNAVAILABLE: Unidbg native libraries not loaded.")
        }

        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        val esId = FileUtils.extractString(arguments?.get("editSessionId"))
        val emuSid = FileUtils.extractString(arguments?.get("emulatorSessionId"))
        val begin = FileUtils.extractString(arguments?.get("begin"))
        val end = FileUtils.extractString(arguments?.get("end"))
        val addr = FileUtils.extractString(arguments?.get("addr"))
        // With no count given, single_step advances one instruction.
        val count = FileUtils.extractInt(arguments?.get("count"), 1)
        val traceType = FileUtils.extractString(arguments?.get("traceType"), "code")
        val traceId = FileUtils.extractString(arguments?.get("traceId"))
        // A cursor of 0 and a limit of 100 together request the first page of at most 100 trace
        // events.
        val cursor = FileUtils.extractInt(arguments?.get("cursor"), 0)
        val limit = FileUtils.extractInt(arguments?.get("limit"), 100)
        val hookType = FileUtils.extractString(arguments?.get("hookType"), "syscall")
        val hookId = FileUtils.extractString(arguments?.get("hookId"))
        // Both vals are declared without initializers. Kotlin's definite-assignment check
        // therefore forces every branch to assign both or to return, so a new branch that forgets
        // one will not compile.
        val cmd: String
        val cmdArgs: JSONArray

        when (action) {
            "trace_code" -> {
                cmd = "session_trace_code"
                // The order of elements is the protocol: session ID, then begin, then end.
                // Reordering the puts would change their meaning on the dispatcher side.
                cmdArgs = JSONArray().put(emuSid).put(begin).put(end)
            }

            "trace_start" -> {
                cmd = "session_trace_start"
                // trace_start inserts traceType (default "code") between the session ID and the
                // address range, unlike trace_code.
                cmdArgs = JSONArray().put(emuSid).put(traceType).put(begin).put(end)
            }

            "trace_events" -> {
                cmd = "session_trace_events"
                cmdArgs = JSONArray().put(emuSid).put(cursor).put(limit)
            }

            "trace_stop" -> {
                cmd = "session_trace_stop"
                cmdArgs = JSONArray().put(emuSid).put(traceId)
            }

            "trace_clear" -> {
                cmd = "session_trace_clear"
                cmdArgs = JSONArray().put(emuSid)
            }

            "hook_start" -> {
                cmd = "session_hook_start"
                // hook_start reuses the begin and end range arguments, with hookType (default
                // "syscall") in the position that traceType takes for trace_start.
                cmdArgs = JSONArray().put(emuSid).put(hookType).put(begin).put(end)
            }

            "hook_list" -> {
                cmd = "session_hook_list"
                cmdArgs = JSONArray().put(emuSid)
            }

            "hook_stop" -> {
                cmd = "session_hook_stop"
                cmdArgs = JSONArray().put(emuSid).put(hookId)
            }

            "breakpoint_add" -> {
                cmd = "session_breakpoint_add"
                cmdArgs = JSONArray().put(emuSid).put(addr)
            }

            "breakpoint_remove" -> {
                cmd = "session_breakpoint_remove"
                cmdArgs = JSONArray().put(emuSid).put(addr)
            }

            "status" -> {
                cmd = "session_debugger_status"
                cmdArgs = JSONArray().put(emuSid)
            }

            "single_step" -> {
                cmd = "session_single_step"
                // count is put as an integer, for example 1 when omitted.
                cmdArgs = JSONArray().put(emuSid).put(count)
            }

            "stop" -> {
                cmd = "session_emu_stop"
                cmdArgs = JSONArray().put(emuSid)
            }

            else -> return errorResult("未知 action: $action")
        }

        // Every non-plan command is dispatched with an empty string as the fourth argument, and
        // the returned object is sent back only as its toString text.
        val response = dispatch.dispatch(wsId, esId, cmd, "", cmdArgs).toString()
        return okResult(response)
    }

    /**
     * Wraps the text in a single "text" content item, leaving isError unset.
     */
    private fun okResult(text: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", text)))

    /**
     * Same single text item as okResult but with isError = true, so clients can tell refusals and
     * unknown actions apart from dispatcher responses.
     */
    private fun errorResult(msg: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
