package com.quanebex.bunservice.core

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Per-tool call counters, kept in memory for the life of the process.
 *
 * An object rather than a registry field, because meta_info reads and resets the same counters the
 * registry writes, and tool calls arrive on many request threads at once.
 */
object ToolStats {

    private class Entry {
        var calls = 0L
        var failures = 0L
        var totalMs = 0L
        var maxMs = 0L
        var lastCallAt = 0L
    }

    private val byTool = ConcurrentHashMap<String, Entry>()

    /** Counting starts here; reset moves it, so averages always refer to the shown window. */
    @Volatile
    private var since = System.currentTimeMillis()

    fun record(name: String, success: Boolean, durationMs: Long) {
        val entry = byTool.getOrPut(name) { Entry() }
        // One lock per tool: calls to different tools never wait on each other.
        synchronized(entry) {
            entry.calls++
            if (!success) entry.failures++
            // A clock step backwards could make a duration negative; it must not lower the total.
            val ms = durationMs.coerceAtLeast(0)
            entry.totalMs += ms
            if (ms > entry.maxMs) entry.maxMs = ms
            entry.lastCallAt = System.currentTimeMillis()
        }
    }

    /**
     * Tools sorted by call count, most used first, with totals over all tools.
     */
    fun snapshot(): JsonObject {
        val rows = byTool.entries.map { (name, e) ->
            synchronized(e) { name to longArrayOf(e.calls, e.failures, e.totalMs, e.maxMs, e.lastCallAt) }
        }.sortedWith(compareByDescending<Pair<String, LongArray>> { it.second[0] }.thenBy { it.first })
        val totalCalls = rows.sumOf { it.second[0] }
        val totalFailures = rows.sumOf { it.second[1] }
        return buildJsonObject {
            put("since", since)
            put("totalCalls", totalCalls)
            put("totalFailures", totalFailures)
            put("toolCount", rows.size)
            put("tools", buildJsonObject {
                for ((name, v) in rows) {
                    val (calls, failures, totalMs, maxMs, lastCallAt) = v
                    put(name, buildJsonObject {
                        put("calls", calls)
                        put("successes", calls - failures)
                        put("failures", failures)
                        put("totalMs", totalMs)
                        put("avgMs", if (calls > 0) totalMs / calls else 0L)
                        put("maxMs", maxMs)
                        put("lastCallAt", lastCallAt)
                    })
                }
            })
        }
    }

    fun reset() {
        byTool.clear()
        since = System.currentTimeMillis()
    }
}
