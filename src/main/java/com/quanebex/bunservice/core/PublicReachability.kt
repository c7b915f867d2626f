package com.quanebex.bunservice.core

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * Checks from the device whether the public (tunnel) URL of the MCP server answers.
 *
 * The request goes out and comes back through the relay, so a reply proves the whole path works,
 * which a local check of the listening port cannot. Any HTTP status counts as reachable: a 401
 * from a token-protected server still shows the tunnel delivers requests.
 */
object PublicReachability {

    private const val CONNECT_TIMEOUT_MS = 5_000
    private const val READ_TIMEOUT_MS = 8_000
    /** Only the start of the body is read: enough to recognise the server's discovery JSON. */
    private const val MAX_BODY_BYTES = 16 * 1024

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Blocks for up to the connect plus read timeout. Always returns a JSON object as text, also
     * on failure, because callers parse it into their own results.
     */
    fun probe(url: String): String {
        val started = System.currentTimeMillis()
        val target = url.trim()
        val scheme = target.substringBefore("://", "").lowercase()
        if (scheme != "http" && scheme != "https") {
            return failure(target, started, "unsupported URL (http/https only): $target")
        }
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(target).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                requestMethod = "GET"
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "BunService-Probe")
            }
            val status = conn.responseCode
            // Error statuses carry their body on the error stream.
            val stream = if (status >= 400) conn.errorStream else conn.inputStream
            val body = stream?.use { readHead(it) }.orEmpty()
            val latency = System.currentTimeMillis() - started
            buildJsonObject {
                put("ok", true)
                put("reachable", true)
                put("url", target)
                put("httpStatus", status)
                put("latencyMs", latency)
                put("authRequired", status == 401)
                put("mcpServer", looksLikeMcpServer(body))
                put("checkedAt", System.currentTimeMillis())
            }.toString()
        } catch (e: Exception) {
            failure(target, started, "${e.javaClass.simpleName}: ${e.message ?: ""}".trimEnd(' ', ':'))
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Runs [probe] on its own thread and hands [onResult] a one-line summary for display. Success
     * lines contain "可达", failure lines do not: the server screen colours the line by that word.
     */
    fun probeAsync(url: String, onResult: (String) -> Unit) {
        Thread({
            val summary = try {
                summarize(json.parseToJsonElement(probe(url)) as JsonObject)
            } catch (e: Exception) {
                "探测失败: ${e.message ?: e.javaClass.simpleName}"
            }
            onResult(summary)
        }, "public-reachability-probe").apply { isDaemon = true }.start()
    }

    private fun summarize(result: JsonObject): String {
        fun field(name: String) = (result[name] as? JsonPrimitive)?.contentOrNull
        if (field("reachable") != "true") return "探测失败: ${field("error").orEmpty()}"
        val status = field("httpStatus")
        val latency = field("latencyMs")
        return when {
            field("authRequired") == "true" -> "公网可达 (HTTP $status, ${latency}ms, 需要令牌)"
            field("mcpServer") == "true" -> "公网可达 (HTTP $status, ${latency}ms)"
            else -> "公网可达 (HTTP $status, ${latency}ms, 但响应不像 MCP 服务)"
        }
    }

    /**
     * The server's discovery and health answers carry an "endpoint" field, and its 401 answer a
     * JSON-RPC error object; anything else came from some other service on that address.
     */
    private fun looksLikeMcpServer(body: String): Boolean {
        val obj = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull() ?: return false
        return obj.containsKey("endpoint") || (obj["jsonrpc"] as? JsonPrimitive)?.contentOrNull == "2.0"
    }

    /** InputStream.readNBytes is missing before API 33, so the capped read is done by hand. */
    private fun readHead(input: InputStream): String {
        val buf = ByteArray(MAX_BODY_BYTES)
        var filled = 0
        while (filled < buf.size) {
            val n = input.read(buf, filled, buf.size - filled)
            if (n < 0) break
            filled += n
        }
        return String(buf, 0, filled, Charsets.UTF_8)
    }

    private fun failure(url: String, started: Long, error: String): String = buildJsonObject {
        put("ok", false)
        put("reachable", false)
        put("url", url)
        put("latencyMs", System.currentTimeMillis() - started)
        put("error", error)
        put("checkedAt", System.currentTimeMillis())
    }.toString()
}
