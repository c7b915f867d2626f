/*
 * Implements the http_fetch tool, which performs one HTTP GET for the given URL and returns the
 * status code and body as text; only a missing URL or a thrown exception marks the result as an
 * error.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.HttpURLConnection
import java.net.URL

class HttpFetchEngine : ToolEngine {

    override val tool = McpTool(
        name = "http_fetch",
        description = "Fetch content from a URL via HTTP GET. Returns response body as text.",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("url") {
                    put("type", "string")
                    put("description", "The URL to fetch")
                }
            }
            put("required", JsonArray(listOf(JsonPrimitive("url"))))
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val url = FileUtils.extractString(arguments?.get("url"))
        if (url.isEmpty()) {
            return McpToolResult(
                content = listOf(McpContent(type = "text", text = "Error: url is required")),
                isError = true,
            )
        }

        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Connecting may take up to 10 seconds and each read up to 30 seconds before a timeout
            // exception reaches the outer catch.
            conn.connectTimeout = 10000
            conn.readTimeout = 30000
            conn.requestMethod = "GET"

            try {
                val responseCode = conn.responseCode
                // Status 400 and above reads errorStream, which can be null and then gives an
                // empty body; a 404 page is therefore still returned as a normal, non-error
                // result.
                val body = (if (responseCode >= 400) conn.errorStream else conn.inputStream)
                    ?.bufferedReader()?.use { it.readText() }
                    ?: ""

                McpToolResult(
                    content = listOf(McpContent(type = "text", text = "Status: $responseCode\n\n$body")),
                )
            } finally {
                // Runs whether reading succeeded or threw, releasing the connection before the
                // outer catch builds an error.
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Malformed URLs, non-HTTP schemes that fail the cast, and network failures all land
            // here with the exception's message.
            McpToolResult(
                content = listOf(McpContent(type = "text", text = "Error: ${e.message}")),
                isError = true,
            )
        }
    }
}
