/*
 * Runs an embedded Ktor CIO HTTP server that answers JSON-RPC 2.0 requests and passes tool calls
 * to a ToolRegistry. GET routes return a fixed discovery document, a health object or a one-shot
 * SSE hello. The three POST routes all go through handleJsonRpcPost, which checks authorization
 * and body size; dispatchBody then parses a single request or a batch, and handleRequest builds
 * the result for each method. Routes answer only after start, and stop clears the engine so start
 * can run again. currentSettings is shared state that may be replaced from another thread and is
 * read on every tools/call.
 */
package com.quanebex.bunservice.core.server

import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.engine.FileUtils
import com.quanebex.bunservice.tools.ToolRegistry
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receiveText
import io.ktor.server.request.uri
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * maxRequestKb caps POST bodies in kilobytes, and authEnabled together with bearerToken decides
 * whether authorized lets a request through.
 */
class McpServer(
    private val port: Int,
    private val bearerToken: String,
    private val authEnabled: Boolean,
    private val maxRequestKb: Int,
    private val toolRegistry: ToolRegistry
) {
    private val logger: Logger = LoggerFactory.getLogger("McpServer")
    /**
     * Unknown request keys are ignored, so clients may send extra fields. encodeDefaults writes
     * properties left at their default values, and explicitNulls = false leaves null-valued
     * properties out of the output instead of writing them as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * A null engine means the server is not running; start returns early while it is set, so a
     * second start does not bind the port again.
     */
    private var engine: EmbeddedServer<*, *>? = null
    private val startedAt = System.currentTimeMillis()

    /**
     * Volatile, so a settings object written from another thread is seen by the request coroutines
     * that read it in tools/call.
     */
    @Volatile
    var currentSettings: AppSettings = AppSettings()

    fun start() {
        if (engine != null) return

        engine = embeddedServer(CIO, port = port, host = "0.0.0.0") {
            install(ContentNegotiation) {
                // The same Json configuration backs content negotiation, but the routes below
                // serialize their own strings and send them with respondText.
                json(json)
            }

            routing {
                get("/") {
                    // The root and well-known discovery routes answer without any authorization
                    // check.
                    call.respondText(
                        serverDiscovery(),
                        ContentType.Application.Json
                    )
                }

                get("/.well-known/mcp") {
                    call.respondText(
                        serverDiscovery(),
                        ContentType.Application.Json
                    )
                }

                get("/health") {
                    // The health check also needs no token, so it can be probed without
                    // credentials.
                    call.respondText(
                        buildJsonObject {
                            put("ok", true)
                            put("server", "BunService")
                            put("endpoint", "/mcp")
                        }.toString(),
                        ContentType.Application.Json
                    )
                }

                get("/mcp") {
                    // Unlike the discovery routes, GET /mcp requires authorization.
                    if (!authorized(call)) {
                        call.respondText(
                            jsonError(-32001, "Unauthorized").toString(),
                            ContentType.Application.Json,
                            HttpStatusCode.Unauthorized
                        )
                        return@get
                    }
                    val accept = call.request.headers[HttpHeaders.Accept].orEmpty()
                    // This is a plain substring test, so an Accept header such as
                    // "application/json, text/event-stream" gets the SSE hello, and any other
                    // value, including a missing header, gets the discovery JSON.
                    if ("text/event-stream" in accept) {
                        // respondText sends the whole hello and ends the response; the event
                        // stream is not kept open.
                        call.respondText(sseHello(), ContentType.Text.EventStream)
                    } else {
                        call.respondText(
                            serverDiscovery(),
                            ContentType.Application.Json
                        )
                    }
                }

                get("/sse") {
                    if (!authorized(call)) {
                        call.respondText(
                            jsonError(-32001, "Unauthorized").toString(),
                            ContentType.Application.Json,
                            HttpStatusCode.Unauthorized
                        )
                        return@get
                    }
                    call.respondText(sseHello(), ContentType.Text.EventStream)
                }

                // All three POST paths share one handler, so they behave identically.
                post("/mcp", { handleJsonRpcPost(call) })
                post("/rpc", { handleJsonRpcPost(call) })
                post("/messages", { handleJsonRpcPost(call) })
            }
        }.start(wait = false)

        logger.info("MCP Server started on port $port")
    }

    fun stop() {
        try {
            // Ktor stop takes a grace period of 400 ms and a hard timeout of 1500 ms.
            engine?.stop(400L, 1500L)
        } catch (e: Exception) {
            logger.error("Error stopping server", e)
        }
        // The engine is cleared even when stop threw, so a later start builds a fresh server.
        engine = null
        logger.info("MCP Server stopped")
    }

    private fun authorized(call: ApplicationCall): Boolean {
        // With auth on but no token configured, every request is refused.
        if (authEnabled && bearerToken.isBlank()) return false
        // Requests pass without a token only when auth is off and the token is empty. With auth
        // off but a token set, requests must still match it, as the checks below show.
        if (!authEnabled && bearerToken.isEmpty()) return true

        val header = call.request.headers[HttpHeaders.Authorization].orEmpty()
        // "Bearer abc" becomes "abc", and a header sent without the prefix is used as is. The
        // prefix match is case-sensitive.
        val headerToken = header.removePrefix("Bearer").trim()
        // Takes the text after the first "token=" in the raw URI up to the next '&', so
        // "/mcp?token=abc&x=1" yields "abc". No percent-decoding is applied.
        val queryToken = call.request.uri.substringAfter("token=", "").substringBefore('&')

        // A match from either the header or the query string is enough.
        return constantTimeEquals(headerToken, bearerToken) ||
            constantTimeEquals(queryToken, bearerToken)
    }

    private fun constantTimeEquals(candidate: String, secret: String): Boolean {
        // An empty candidate never matches, so a request with no header and no query token fails
        // here.
        if (candidate.isEmpty() || secret.isEmpty()) return false
        // MessageDigest.isEqual returns false for arrays of different lengths. Its running time
        // does not depend on where the first differing byte is.
        return MessageDigest.isEqual(candidate.toByteArray(Charsets.UTF_8), secret.toByteArray(Charsets.UTF_8))
    }

    /**
     * Builds one SSE "endpoint" event whose data is a JSON object naming POST /messages. The blank
     * line ends the event, and the line starting with ':' is an SSE comment that clients ignore.
     */
    private fun sseHello(): String {
        return buildString {
            append("event: endpoint\n")
            append("data: ")
            append(
                buildJsonObject {
                    put("uri", "/messages")
                    put("method", "POST")
                }.toString()
            )
            append("\n\n")
            append(": BunService ready\n\n")
        }
    }

    /**
     * The advertised method list matches the named branches in handleRequest.
     */
    private fun serverDiscovery(): String {
        return buildJsonObject {
            put("ok", true)
            put("name", "BunService")
            put("protocol", "MCP JSON-RPC 2.0")
            put("endpoint", "/mcp")
            put("sseEndpoint", "/sse")
            put("messagesEndpoint", "/messages")
            put("methods", buildJsonArray {
                add(JsonPrimitive("initialize"))
                add(JsonPrimitive("notifications/initialized"))
                add(JsonPrimitive("ping"))
                add(JsonPrimitive("tools/list"))
                add(JsonPrimitive("tools/call"))
                add(JsonPrimitive("resources/list"))
                add(JsonPrimitive("prompts/list"))
            })
            put("hint", "POST JSON-RPC to /mcp. GET /mcp with Accept: text/event-stream returns an SSE compatibility hello.")
        }.toString()
    }

    /**
     * The steps run in order: authorize, check the declared length, read the body, check the real
     * size, dispatch, then reply. Failing the first or second step means the body is never read.
     */
    private suspend fun handleJsonRpcPost(call: ApplicationCall) {
        if (!authorized(call)) {
            call.respondText(
                jsonError(-32001, "Unauthorized").toString(),
                ContentType.Application.Json,
                HttpStatusCode.Unauthorized
            )
            return
        }

        // For example, maxRequestKb = 64 gives a limit of 65536 bytes.
        val maxBytes = maxRequestKb * 1024
        // A missing or non-numeric Content-Length gives null, which skips this early check, so
        // only the check after reading applies.
        val declaredLength = call.request.headers[HttpHeaders.ContentLength]?.toLongOrNull()
        if (declaredLength != null && declaredLength > maxBytes) {
            call.respondText(
                jsonError(-32002, "Request body is larger than configured limit").toString(),
                ContentType.Application.Json,
                HttpStatusCode.PayloadTooLarge
            )
            return
        }

        // The whole body is read into memory before its size is measured.
        val body = call.receiveText()
        // The size is counted in UTF-8 bytes, not characters, so "é" counts as 2.
        if (body.toByteArray(Charsets.UTF_8).size > maxBytes) {
            call.respondText(
                jsonError(-32002, "Request body is larger than configured limit").toString(),
                ContentType.Application.Json,
                HttpStatusCode.PayloadTooLarge
            )
            return
        }

        val responseText = dispatchBody(body)
        // A notification gets no JSON-RPC reply, only an empty 202.
        if (responseText.isEmpty()) {
            call.respondText("", ContentType.Application.Json, HttpStatusCode.Accepted)
            return
        }
        // When the client accepts event streams, the reply is wrapped as a single SSE "message"
        // event, for example "event: message\ndata: {...}\n\n".
        val accept = call.request.headers[HttpHeaders.Accept].orEmpty()
        if ("text/event-stream" in accept) {
            call.respondText(
                "event: message\ndata: $responseText\n\n",
                ContentType.Text.EventStream
            )
        } else {
            call.respondText(responseText, ContentType.Application.Json)
        }
    }

    private suspend fun dispatchBody(body: String): String {
        // The trimmed text is used only to detect a batch; the single-request path decodes the
        // original body, whose surrounding whitespace JSON allows.
        val trimmed = body.trim()
        if (trimmed.isEmpty()) return jsonError(-32700, "Parse error").toString()

        // A leading '[' marks a batch. The catch also covers a failed cast to JsonArray.
        if (trimmed.startsWith("[")) {
            val array = try {
                json.parseToJsonElement(trimmed) as JsonArray
            } catch (e: Exception) {
                return jsonError(-32700, "Parse error").toString()
            }
            // An empty batch gets one -32600 error, not an empty array.
            if (array.isEmpty()) return jsonError(-32600, "Invalid Request").toString()
            // Each element is decoded separately, so one bad element yields an id-less -32600
            // entry while the others are still answered in order. notifications/initialized
            // elements produce no entry.
            val responses = array.mapNotNull { element ->
                val request = try {
                    json.decodeFromJsonElement(McpRequest.serializer(), element)
                } catch (e: Exception) {
                    return@mapNotNull json.encodeToJsonElement(
                        McpResponse.serializer(),
                        McpResponse(error = McpError(-32600, "Invalid Request"))
                    )
                }
                if (request.method == "notifications/initialized") return@mapNotNull null
                json.encodeToJsonElement(McpResponse.serializer(), handleRequest(request))
            }
            // If every element was a notification there is nothing to send, and the empty string
            // leads the caller to reply 202. For example, [initialized notification, ping id 1]
            // returns an array holding only the ping reply.
            if (responses.isEmpty()) return ""
            return json.encodeToString(JsonArray.serializer(), JsonArray(responses))
        }

        val request = try {
            // A decode failure returns -32700 with the exception's message appended.
            json.decodeFromString(McpRequest.serializer(), body)
        } catch (e: Exception) {
            return json.encodeToString(
                McpResponse.serializer(),
                McpResponse(error = McpError(-32700, "Parse error: ${e.message}"))
            )
        }
        // After a successful decode, jsonrpc must be exactly "2.0" and the method non-blank;
        // otherwise the reply is -32600 and keeps the request's id.
        if (request.jsonrpc != "2.0" || request.method.isBlank()) {
            return json.encodeToString(
                McpResponse.serializer(),
                McpResponse(id = request.id, error = McpError(-32600, "Invalid Request"))
            )
        }
        // Only this method is treated as a notification here; any other request without an id
        // still gets a reply.
        if (request.method == "notifications/initialized") return ""
        return json.encodeToString(McpResponse.serializer(), handleRequest(request))
    }

    /**
     * Used for transport-level errors outside McpResponse; the object has no id field.
     */
    private fun jsonError(code: Int, message: String): JsonObject = buildJsonObject {
        put("jsonrpc", "2.0")
        put("error", buildJsonObject {
            put("code", code)
            put("message", message)
        })
    }

    /**
     * Any exception thrown inside a branch, including from the tool registry, becomes a -32603
     * reply instead of escaping to Ktor.
     */
    private suspend fun handleRequest(request: McpRequest): McpResponse {
        return try {
            when (request.method) {
                "initialize" -> {
                    val fullToolCount = toolRegistry.tools.size
                    val result = InitializeResult(
                        _meta = buildJsonObject {
                            put("builtInToolsAlwaysAdvertised", true)
                            put("fullToolCount", fullToolCount)
                            put("toolUsageGuide", buildJsonObject {
                                put("so_analysis", "For SO/native library reverse engineering, use built-in tools: so_open -> analyze_* / edit_* -> build_so.")
                                put("workflow", "so_open (action=list) -> session_open -> analyze_*/edit_* -> build_so")
                            })
                            put("hint", "tools/list advertises the complete built-in catalog. Always route SO tasks to so_open + analyze_* + edit_*.")
                        }
                    )
                    McpResponse(
                        id = request.id,
                        result = json.encodeToJsonElement(InitializeResult.serializer(), result) as JsonObject
                    )
                }

                "notifications/initialized" -> {
                    McpResponse(id = request.id, result = JsonObject(emptyMap()))
                }

                "ping" -> {
                    McpResponse(
                        id = request.id,
                        result = buildJsonObject { put("ok", true) }
                    )
                }

                "tools/list" -> {
                    val tools = toolRegistry.tools.map { tool ->
                        json.encodeToJsonElement(McpTool.serializer(), tool)
                    }
                    McpResponse(
                        id = request.id,
                        result = buildJsonObject {
                            put("tools", JsonArray(tools))
                            put("_meta", buildJsonObject {
                                put("builtInToolsAlwaysAdvertised", true)
                                put("returnedCount", toolRegistry.tools.size)
                                // Both counts come from the same registry size, because tools/list
                                // returns the full list.
                                put("totalCatalogCount", toolRegistry.tools.size)
                                put("toolUsageGuide", buildJsonObject {
                                    put("so_analysis", "For SO/native library reverse engineering, use built-in tools: so_open -> analyze_* / edit_* -> build_so.")
                                    put("workflow", "so_open (action=list) -> session_open -> analyze_*/edit_* -> build_so")
                                })
                                put("hint", "IMPORTANT: so_open + analyze_* + edit_* + build_so are the built-in SO reverse engineering tools.")
                            })
                        }
                    )
                }

                "tools/call" -> {
                    val params = request.params
                    val toolName = FileUtils.extractString(params?.get("name"))
                    // The safe cast gives null when arguments is absent or is not an object, and
                    // that null is passed on to executeTool.
                    val arguments = params?.get("arguments") as? JsonObject
                    // currentSettings is read at call time, so a replaced settings object takes
                    // effect on the next tools/call.
                    val result = toolRegistry.executeTool(toolName, arguments, currentSettings)
                    McpResponse(
                        id = request.id,
                        result = json.encodeToJsonElement(McpToolResult.serializer(), result) as JsonObject
                    )
                }

                "resources/list" -> {
                    // Resources and prompts always answer with empty lists.
                    McpResponse(
                        id = request.id,
                        result = buildJsonObject {
                            put("resources", JsonArray(emptyList()))
                        }
                    )
                }

                "prompts/list" -> {
                    McpResponse(
                        id = request.id,
                        result = buildJsonObject {
                            put("prompts", JsonArray(emptyList()))
                        }
                    )
                }

                else -> McpResponse(
                    id = request.id,
                    error = McpError(-32601, "Method not found: ${request.method}")
                )
            }
        } catch (e: Exception) {
            // The stack trace goes to the log, while the client gets -32603 with the exception
            // message and the original id.
            logger.error("Error handling request", e)
            McpResponse(
                id = request.id,
                error = McpError(-32603, "Internal error: ${e.message}")
            )
        }
    }
}
