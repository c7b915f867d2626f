/*
 * Exposes one MCP tool that reports on the service's runtime, native backends and tunnel, and can
 * probe whether a URL is publicly reachable. execute reads the action argument and routes it to
 * status, tunnelStatus, tunnelStats or probeReachability, while the three apk actions all return a
 * NOT_AVAILABLE error. Tunnel data is read on each call from the shared McpService.tunnelManager,
 * which may be null. tunnelStateJson turns the tunnel's current state into the JSON object that
 * both status and tunnelStatus embed. Each success is returned through okResult as a single text
 * content holding serialized JSON.
 */
package com.quanebex.bunservice.engine

import android.os.Build
import com.quanebex.bunservice.core.PublicReachability
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.core.service.McpService
import com.quanebex.bunservice.core.tunnel.TunnelManager
import com.quanebex.bunservice.core.tunnel.TunnelState
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The optional dispatch only decides whether emulation is reported as available; with no dispatch
 * it reads as false.
 */
class SystemControlEngine (
    private val dispatch: UnidbgDispatch? = null
) : ToolEngine {

    /**
     * Schema advertised to MCP clients: only action is required, probe applies to the status
     * action and url to the probe action.
     */
    override val tool: McpTool = McpTool(
        name = "system_control",
        description = "系统控制（tunnel/status/probe/apk_mcp）",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") {
                    put("type", "string")
                    put("description", "status | tunnel_status | tunnel_stats | probe | apk_status | apk_probe | apk_ping")
                    // Keep this list in step with the when branches in execute, which sends
                    // anything else to an error result.
                    put("enum", JsonArray(listOf("status", "tunnel_status", "tunnel_stats", "probe", "apk_status", "apk_probe", "apk_ping").map { JsonPrimitive(it) }))
                }
                putJsonObject("probe") {
                    put("type", "boolean")
                    put("description", "在 status 中执行公网可达性探测")
                }
                putJsonObject("url") {
                    put("type", "string")
                    put("description", "探测的自定义 URL (probe action)")
                }
            }
            putJsonArray("required") { add("action") }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // A missing action defaults to status, so an empty arguments object still gets the full
        // report; probe defaults to false.
        val action = FileUtils.extractString(arguments?.get("action"), "status")
        val doProbe = FileUtils.extractBool(arguments?.get("probe"), false)

        // Unknown actions return a plain message through errorResult, unlike the apk actions,
        // whose error body is structured JSON.
        return when (action) {
            "status" -> status(doProbe)
            "tunnel_status" -> tunnelStatus()
            "tunnel_stats" -> tunnelStats()
            "probe" -> probeReachability(FileUtils.extractString(arguments?.get("url")))
            "apk_status" -> notAvailable("apkBridge", action)
            "apk_probe" -> notAvailable("apkBridge", action)
            "apk_ping" -> notAvailable("apkBridge", action)
            else -> errorResult("未知 action: $action")
        }
    }

    private suspend fun status(doProbe: Boolean): McpToolResult {
        val runtime = runtimeInfo()

        // available() is only asked when a dispatch was supplied, and emulation's available and
        // enabled flags share that one value.
        val isEmuReady = dispatch?.available() ?: false
        val nativeBackends = buildJsonObject {
            put("rizin", buildJsonObject { put("available", false); put("loadStatus", "not bundled") })
            put("lief", buildJsonObject { put("available", false); put("loadStatus", "not bundled") })
            put("emulation", buildJsonObject { put("available", isEmuReady); put("enabled", isEmuReady) })
        }

        // Tunnel status
        val tm = McpService.tunnelManager
        val tunnelState = tunnelStateJson(tm)

        // Optional: probe public reachability
        val probeResult = if (doProbe) {
            val ts = tm?.state?.value
            if (ts is TunnelState.Connected) {
                val mcpUrl = ts.mcpUrl
                val probe = PublicReachability.probe(mcpUrl)
                // The probe's JSON text is parsed and cast to an object so it can be nested under
                // probeResult.
                Json.parseToJsonElement(probe) as JsonObject
            } else null
        } else null

        val apkMcpState = buildJsonObject {
            put("online", false)
            put("url", "")
            put("message", "ApkMcpBridge not bundled")
        }

        return okResult(buildJsonObject {
            put("ok", true)
            put("soMcp", buildJsonObject {
                put("running", true)   // MCP server is always running
                // The host is a fixed string here, not read from the server.
                put("host", "0.0.0.0")
            })
            put("runtime", runtime)
            put("nativeBackends", nativeBackends)
            put("apkMcp", apkMcpState)
            put("tunnel", tunnelState)
            if (probeResult != null) {
                put("probeResult", probeResult)
            }
            put("integration", buildJsonObject {
                // Reads back the connected flag that tunnelStateJson wrote: the primitive's text,
                // such as "true", is parsed, and a missing key counts as not connected.
                val tunnelConnected = tunnelState["connected"]?.toString()?.toBoolean() ?: false
                put("online", tunnelConnected)
                put("hint", if (tunnelConnected)
                    "Bore tunnel is connected. Use system_control (action=probe) to verify public reachability."
                else
                    "Bore tunnel is not connected. Enable tunnel in settings to expose MCP publicly."
                )
            })
        }.toString())
    }

    private fun tunnelStatus(): McpToolResult {
        val tm = McpService.tunnelManager
        return okResult(buildJsonObject {
            put("ok", true)
            put("tunnel", tunnelStateJson(tm))
        }.toString())
    }

    private fun tunnelStats(): McpToolResult {
        val tm = McpService.tunnelManager
        // stats is null when there is no manager or no value yet; in that case only running and
        // logs are written.
        val stats = tm?.stats?.value
        return okResult(buildJsonObject {
            put("ok", true)
            put("tunnel", buildJsonObject {
                put("running", tm?.isRunning == true)
                if (stats != null) {
                    put("bytesForwarded", stats.bytesForwarded)
                    put("activeConnections", stats.activeConnections)
                    put("totalConnections", stats.totalConnections)
                    put("reconnectCount", stats.reconnectCount)
                    put("uptimeMs", stats.uptimeMs)
                }
                put("logs", buildJsonArray {
                    // Only the last 20 log lines are sent, so 50 stored lines yield entries 31 to
                    // 50; with no manager the array is empty.
                    tm?.logs?.value?.takeLast(20)?.forEach { add(JsonPrimitive(it)) }
                })
            })
        }.toString())
    }

    private suspend fun probeReachability(customUrl: String): McpToolResult {
        val tm = McpService.tunnelManager
        var targetUrl = customUrl

        // Without a custom URL the tunnel's mcpUrl becomes the target, so probing without url
        // needs a Connected tunnel.
        if (targetUrl.isEmpty()) {
            val state = tm?.state?.value
            if (state is TunnelState.Connected) {
                targetUrl = state.mcpUrl
            } else {
                return errorResult("隧道未连接，无法探测。请先启动隧道，或提供 url 参数。")
            }
        }

        val probe = PublicReachability.probe(targetUrl)
        return okResult(buildJsonObject {
            put("ok", true)
            put("url", targetUrl)
            // Here the probe text is nested as any JSON element, not cast to an object as in
            // status.
            put("probe", Json.parseToJsonElement(probe))
        }.toString())
    }

    /**
     * Maps each tunnel state to an object that always carries state, connected and running, and
     * status later reads connected back from it. A null manager or state is reported exactly like
     * Idle.
     */
    private fun tunnelStateJson(tm: TunnelManager?): JsonObject {
        val state = tm?.state?.value
        return when (state) {
            is TunnelState.Idle -> buildJsonObject {
                put("state", "IDLE")
                put("connected", false)
                put("running", false)
                put("message", "隧道未启动")
            }
            is TunnelState.Connecting -> buildJsonObject {
                put("state", "CONNECTING")
                put("connected", false)
                // Connecting and Reconnecting count as running but not connected, so
                // integration.online stays false while retrying.
                put("running", true)
                put("attempt", state.attempt)
                put("message", "正在连接中继服务器...")
            }
            is TunnelState.Connected -> buildJsonObject {
                put("state", "CONNECTED")
                put("connected", true)
                put("running", true)
                put("publicUrl", state.publicUrl)
                put("mcpUrl", state.mcpUrl)
                put("assignedPort", state.assignedPort)
                put("connectedAt", state.connectedAt)
                // Computed afresh on each call as now minus connectedAt, so a clock of 61000 and a
                // connectedAt of 1000 give 60000.
                put("uptimeMs", System.currentTimeMillis() - state.connectedAt)
            }
            is TunnelState.Reconnecting -> buildJsonObject {
                put("state", "RECONNECTING")
                put("connected", false)
                put("running", true)
                put("attempt", state.attempt)
                put("reason", state.reason)
                put("nextRetryInMs", state.nextRetryInMs)
            }
            is TunnelState.Error -> buildJsonObject {
                put("state", "ERROR")
                put("connected", false)
                put("running", false)
                put("message", state.message)
            }
            is TunnelState.Disconnected -> buildJsonObject {
                put("state", "DISCONNECTED")
                put("connected", false)
                put("running", false)
                put("message", "隧道已断开")
            }
            null -> buildJsonObject {
                put("state", "IDLE")
                put("connected", false)
                put("running", false)
                put("message", "隧道未启动")
            }
        }
    }

    /**
     * Package name and version are fixed strings rather than read from the installed package; only
     * the ABI list comes from the device.
     */
    private fun runtimeInfo(): JsonObject =
        buildJsonObject {
            put("packageName", "com.quanebex.bunservice")
            put("versionName", "1.0.0")
            put("supportedAbis", JsonArray(Build.SUPPORTED_ABIS.map { JsonPrimitive(it) }))
        }

    /**
     * Used for the apk actions: marks the result as an error and returns a JSON body with code
     * NOT_AVAILABLE naming the module and action.
     */
    private fun notAvailable(module: String, action: String): McpToolResult =
        McpToolResult(
            content = listOf(McpContent("text", buildJsonObject {
                put("ok", false)
                put("error", buildJsonObject {
                    put("code", "NOT_AVAILABLE")
                    put("message", "$module is not bundled in BunService. Action '$action' is not available.")
                })
            }.toString())),
            isError = true
        )

    private fun okResult(text: String) = McpToolResult(
        content = listOf(McpContent("text", text))
    )

    /**
     * Plain-text error with isError set; the message is not wrapped in JSON.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent("text", msg)),
        isError = true
    )
}
