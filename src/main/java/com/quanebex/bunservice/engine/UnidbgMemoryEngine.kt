/*
 * Exposes an MCP tool for memory operations on a live Unidbg emulator session. It checks native
 * availability before anything else and reads the arguments with defaults. It then translates the
 * action into a session_* command whose positional JSONArray begins with the emulator session ID,
 * and returns the dispatcher's response as text. Unlike the debug tool, no action bypasses the
 * availability check. A missing action is treated as maps.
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
 * Unidbg 内存：map/read/write/protect/unmap/maps。
 */
class UnidbgMemoryEngine(
    private val dispatch: UnidbgDispatch,
) : ToolEngine {
    override val heavy: Boolean = true

    override val tool: McpTool =
        McpTool(
            name = "unidbg_memory",
            description = "Unidbg 内存工具（map/read/write/protect/unmap/maps）",
            inputSchema =
                buildJsonObject {
                    put("type", "object")
                    putJsonObject("properties") {
                        putJsonObject("action") {
                            put("type", "string")
                            put("description", "map | read | write | protect | unmap | maps")
                            putJsonArray("enum") {
                                add("map")
                                add("read")
                                add("write")
                                add("protect")
                                add("unmap")
                                add("maps")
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
                        putJsonObject("addr") {
                            put("type", "string")
                            put("description", "Hex virtual address")
                        }
                        putJsonObject("size") {
                            put("type", "integer")
                            put("description", "Size in bytes")
                        }
                        putJsonObject("prot") {
                            put("type", "integer")
                            // Flags combine by adding bits, so 3 means read plus write and 7 adds
                            // execute. execute uses 3 when prot is omitted.
                            put("description", "Memory protection flags: 1=r, 2=w, 4=x")
                        }
                        putJsonObject("hex") {
                            put("type", "string")
                            put("description", "Hex bytes for write")
                        }
                    }
                    put("required", buildJsonArray {
                        add("action")
                    })
                },
        )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (!dispatch.available()) {
            return errorResult("EMULATOR_UNAVAILABLE: Unidbg native libraries not loaded.")
        }

        // An omitted action falls back to maps, which needs only the session ID.
        val action = FileUtils.extractString(arguments?.get("action"), "maps")
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        val esId = FileUtils.extractString(arguments?.get("editSessionId"))
        val emuSid = FileUtils.extractString(arguments?.get("emulatorSessionId"))
        val addr = FileUtils.extractString(arguments?.get("addr"))
        // This default of 4096 applies to map, protect and unmap. read extracts size again with
        // its own default.
        val size = FileUtils.extractInt(arguments?.get("size"), 4096)
        val prot = FileUtils.extractInt(arguments?.get("prot"), 3)
        val hex = FileUtils.extractString(arguments?.get("hex"))

        val cmd: String
        val cmdArgs: JSONArray

        when (action) {
            "map" -> {
                cmd = "session_memory_map"
                cmdArgs = JSONArray().put(emuSid).put(addr).put(size).put(prot)
            }

            "read" -> {
                cmd = "session_dump"
                // Reading size a second time with a default of 256 means a read without size dumps
                // 256 bytes, while an explicit size gives the same value as for the other actions.
                cmdArgs = JSONArray().put(emuSid).put(addr).put(FileUtils.extractInt(arguments?.get("size"), 256))
            }

            "write" -> {
                cmd = "session_memory_write"
                // The hex string is forwarded as is, with no decoding or length check here.
                cmdArgs = JSONArray().put(emuSid).put(addr).put(hex)
            }

            "protect" -> {
                cmd = "session_memory_protect"
                cmdArgs = JSONArray().put(emuSid).put(addr).put(size).put(prot)
            }

            "unmap" -> {
                cmd = "session_memory_unmap"
                // unmap sends only address and size, so prot is ignored for this action.
                cmdArgs = JSONArray().put(emuSid).put(addr).put(size)
            }

            "maps" -> {
                cmd = "session_memory_maps"
                cmdArgs = JSONArray().put(emuSid)
            }

            else -> return errorResult("未知 action: $action")
        }

        // The fourth argument is always an empty string, and the dispatcher's result is returned
        // as its toString text.
        val response = dispatch.dispatch(wsId, esId, cmd, "", cmdArgs).toString()
        return okResult(response)
    }

    /**
     * Wraps the text in a single "text" content item, leaving isError unset.
     */
    private fun okResult(text: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", text)))

    /**
     * Sets isError = true for the unavailable-emulator and unknown-action replies, so they stand
     * apart from dispatcher responses.
     */
    private fun errorResult(msg: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
