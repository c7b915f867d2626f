/*
 * Exposes application settings as an MCP tool that dispatches on an action argument to read a
 * snapshot, describe the fields, mint a token or apply a patch. Callers go through
 * executeWithSettings with the current AppSettings, while the plain execute entry only returns an
 * error. When a SettingsManager is supplied, snapshot, schema and patching are delegated to it.
 * Otherwise snapshotLocal and schemaLocal build the JSON here, and set reports that persistence is
 * unavailable. Every outcome is wrapped as a single text content item, with errors flagged through
 * isError.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.config.SettingsManager
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.security.SecureRandom
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * App-Config: read / write all application settings (service, engine, security, appearance).
 *
 * Actions:
 *   get            — full snapshot (secrets masked by default)
 *   set            — patch settings (JSON partial or flat keys)
 *   schema         — human-oriented schema + defaults + constraints
 *   reset_token    — generate a new Bearer token value (caller must apply via set if desired)
 */
class AppConfigEngine(
    private val settingsManager: SettingsManager? = null,
) : ToolEngine {

    /**
     * The input schema marks only action as required, and the flat helper properties let a caller
     * patch single settings without building a config string.
     */
    override val tool = McpTool(
        name = "app_config",
        description = "读写应用全部配置（服务/引擎/安全/治理）",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") {
                    put("type", "string")
                    put("description", "get (默认) | set | schema | reset_token")
                    putJsonArray("enum") { add(JsonPrimitive("get")); add(JsonPrimitive("set")); add(JsonPrimitive("schema")); add(JsonPrimitive("reset_token")) }
                }
                putJsonObject("maskSecrets") { put("type", "boolean"); put("description", "Mask tokens in get output (default true)") }
                putJsonObject("allowSecrets") { put("type", "boolean"); put("description", "Allow writing secret fields on set (default true)") }
                putJsonObject("config") { put("type", "string"); put("description", "JSON object string for set (service/engine or flat keys)") }
                putJsonObject("port") { put("type", "integer"); put("description", "Flat set helper") }
                putJsonObject("authEnabled") { put("type", "boolean"); put("description", "Flat set helper") }
                putJsonObject("bearerToken") { put("type", "string"); put("description", "Flat set helper") }
                putJsonObject("maxConcurrentTools") { put("type", "integer"); put("description", "Flat set helper") }
                putJsonObject("toolCallRateLimitPerMin") { put("type", "integer"); put("description", "Flat set helper") }
                putJsonObject("disabledTools") { put("type", "string"); put("description", "Flat set helper") }
                putJsonObject("maxRequestKb") { put("type", "integer"); put("description", "Flat set helper") }
                putJsonObject("toolResultMaxChars") { put("type", "integer"); put("description", "Flat set helper") }
                putJsonObject("requestTimeoutMs") { put("type", "integer"); put("description", "Flat set helper") }
            }
            putJsonArray("required") { add(JsonPrimitive("action")) }
        },
    )

    /**
     * Entry point that requires the current [AppSettings] snapshot.
     */
    suspend fun executeWithSettings(arguments: JsonObject?, settings: AppSettings): McpToolResult {
        // The value "get" is passed as the default, so a call that leaves out action is meant to
        // read the snapshot.
        val action = FileUtils.extractString(arguments?.get("action"), "get")
        return when (action) {
            "get" -> {
                val mask = FileUtils.extractBool(arguments?.get("maskSecrets"), true)
                // The manager's snapshot is used when one was injected, and the local snapshot is
                // built only when none was.
                okResult((settingsManager?.snapshot(settings, mask) ?: snapshotLocal(settings, mask)).toString())
            }
            "schema" -> okResult((settingsManager?.schema() ?: schemaLocal()).toString())
            "reset_token" -> {
                // reset_token only returns a fresh value and the current authEnabled flag, and
                // stores nothing, so the token takes effect only after a later set or a change in
                // the app.
                val newToken = generateToken()
                okResult(buildJsonObject {
                    put("ok", JsonPrimitive(true))
                    put("bearerToken", JsonPrimitive(newToken))
                    put("authEnabled", JsonPrimitive(settings.authEnabled))
                    put("hint", JsonPrimitive("Token generated. Update the bearer token in app settings to apply."))
                }.toString())
            }
            "set" -> {
                if (settingsManager != null) {
                    val rawConfig = FileUtils.extractString(arguments?.get("config"))
                    val allowSecrets = FileUtils.extractBool(arguments?.get("allowSecrets"), true)
                    // Without a config string the arguments themselves are the flat patch
                    val patch: JsonObject = if (rawConfig.isNotEmpty()) {
                        try {
                            // Both a parse failure and valid JSON that is not an object, such as
                            // an array or a bare number, throw here, since the cast throws too,
                            // and both become an error result.
                            Json.parseToJsonElement(rawConfig) as JsonObject
                        } catch (e: Exception) {
                            return errorResult("config 必须是 JSON 对象: ${e.message}")
                        }
                    } else {
                        // In the flat form the whole argument object goes to applyPatch, including
                        // action, allowSecrets and any other keys besides the settings fields.
                        arguments ?: JsonObject(emptyMap())
                    }
                    okResult(settingsManager.applyPatch(patch, allowSecrets).toString())
                } else {
                    // With no manager nothing is written, yet the reply still reports ok and
                    // includes a masked local snapshot, so the caller sees the values in force.
                    okResult(buildJsonObject {
                        put("ok", JsonPrimitive(true))
                        put("message", JsonPrimitive("Settings persistence not available. Config changes require app UI."))
                        put("current", snapshotLocal(settings, true))
                    }.toString())
                }
            }
            else -> errorResult("未知 action: $action")
        }
    }

    /**
     * Always an error, because this engine cannot read settings without the AppSettings argument
     * that executeWithSettings takes.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult =
        errorResult("app_config requires settings injection. Use tools/call via MCP server.")

    /**
     * A value is returned unchanged when masking is off or the value is blank. A value of up to 8
     * characters becomes "****", and a longer one keeps only its first and last four characters,
     * so a 36-character token shows as its first four, an ellipsis and its last four.
     */
    private fun maskSecret(mask: Boolean, v: String): String {
        if (!mask || v.isBlank()) return v
        if (v.length <= 8) return "****"
        return "${v.take(4)}…${v.takeLast(4)}"
    }

    /**
     * Settings are grouped into service, engine and appearance objects, and only bearerToken
     * passes through maskSecret.
     */
    private fun snapshotLocal(settings: AppSettings, maskSecrets: Boolean): JsonObject = buildJsonObject {
        putJsonObject("service") {
            put("port", settings.port)
            put("bearerToken", maskSecret(maskSecrets, settings.bearerToken))
            put("authEnabled", settings.authEnabled)
        }
        putJsonObject("engine") {
            put("maxConcurrentTools", settings.maxConcurrentTools)
            put("toolCallRateLimitPerMin", settings.toolCallRateLimitPerMin)
            put("disabledTools", settings.disabledTools)
            put("maxRequestKb", settings.maxRequestKb)
            put("toolResultMaxChars", settings.toolResultMaxChars)
            put("requestTimeoutMs", settings.requestTimeoutMs)
        }
        putJsonObject("appearance") {
            put("darkMode", settings.darkMode)
            put("accentColorIndex", settings.accentColorIndex)
        }
    }

    /**
     * The ranges and defaults here are descriptive strings returned to the caller, and nothing in
     * this class checks values against them.
     */
    private fun schemaLocal(): JsonObject = buildJsonObject {
        putJsonObject("service") {
            put("port", "integer (1024-65535, default 8080)")
            put("bearerToken", "string (masked on get)")
            put("authEnabled", "boolean (default false, fail-closed)")
        }
        putJsonObject("engine") {
            put("maxConcurrentTools", "integer (1-16, default 1)")
            put("toolCallRateLimitPerMin", "integer (0-60000, default 0 = disabled)")
            put("disabledTools", "string (comma-separated tool names)")
            put("maxRequestKb", "integer (64-16384, default 1024)")
            put("toolResultMaxChars", "integer (0-1000000, default 0 = no truncation)")
            put("requestTimeoutMs", "integer (5000-300000, default 30000)")
        }
        put("notes", "Use app_config action=get|set|schema|reset_token. Secret fields are masked on get.")
    }

    private fun generateToken(): String {
        // 18 random bytes, each formatted as two hex digits, give a 36-character lowercase hex
        // token. Negative bytes still print as two digits because Java formats a Byte with %x as
        // its unsigned value.
        val b = ByteArray(18)
        SecureRandom().nextBytes(b)
        return b.joinToString("") { "%02x".format(it) }
    }

    private fun okResult(text: String) =
        McpToolResult(listOf(McpContent("text", text)))

    /**
     * Both result helpers carry a single text content item, and only this form sets isError, which
     * the unknown-action and config-parse branches rely on.
     */
    private fun errorResult(msg: String) =
        McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
