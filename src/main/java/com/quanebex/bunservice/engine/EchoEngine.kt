package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Tool that returns its "message" argument unchanged as a single text item, for checking
 * connectivity.
 */
class EchoEngine : ToolEngine {
    override val tool = McpTool(
        name = "echo",
        description = "Echo back the provided message. Useful for testing connectivity.",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("message") {
                    put("type", "string")
                    put("description", "The message to echo back")
                }
            }
            putJsonArray("required") {
                add(JsonPrimitive("message"))
            }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // Arguments may be null, and the schema's "required" list is not enforced here, so a
        // missing message produces the fallback text instead of an error.
        val message = FileUtils.extractString(arguments?.get("message"), "No message provided")
        return McpToolResult(
            content = listOf(McpContent(type = "text", text = message))
        )
    }
}
