package com.quanebex.bunservice.core

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test

/** The batch rules: where a batch stops, and when edits are rolled back and snapshots released. */
class BatchExecutorTest {

    private val ran = mutableListOf<String>()
    private val rolledBack = mutableListOf<Map<String, String>>()
    private val cleaned = mutableListOf<Map<String, String>>()

    /** "fail" answers ok=false, "boom" throws, anything else succeeds. */
    private fun executor() = BatchExecutor(
        executeTool = { name, _ ->
            ran += name
            if (name == "boom") error("exploded")
            buildJsonObject { put("ok", name != "fail") }
        },
        beforeStep = { stepArgs, snapshots ->
            val sess = stepArgs["editSessionId"]?.jsonPrimitive?.content
            if (sess != null && sess !in snapshots) snapshots[sess] = "snap-$sess"
            null
        },
        rollback = { snapshots -> rolledBack += snapshots.toMap(); buildJsonArray { } },
        cleanup = { snapshots -> cleaned += snapshots.toMap() },
    )

    private fun args(vararg steps: String, extra: String = "") = Json.parseToJsonElement(
        """{"steps":[${steps.joinToString(",") { """{"tool":"$it","arguments":{"editSessionId":"s-$it"}}""" }}]$extra}"""
    ).jsonObject

    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun transactionalBatchStopsAtFailureRollsBackAndReleasesSnapshots() = runBlocking<Unit> {
        val result = executor().execute(args("edit", "boom", "never", extra = ""","transactional":true"""))
        assertEquals(listOf("edit", "boom"), ran)
        assertEquals("false", result.str("ok"))
        assertEquals("1", result.str("stoppedAt"))
        assertEquals("1", result.str("skipped"))
        assertEquals("STEP_EXCEPTION", result["results"]!!.jsonArray[1].jsonObject["error"]!!.jsonObject.str("code"))
        val snapshots = mapOf("s-edit" to "snap-s-edit", "s-boom" to "snap-s-boom")
        assertEquals(listOf(snapshots), rolledBack)
        assertEquals(listOf(snapshots), cleaned)
        assertEquals("true", result.str("rolledBack"))
    }

    @Test
    fun plainBatchKeepsGoingWhenAskedAndNeverRollsBack() = runBlocking<Unit> {
        val result = executor().execute(args("a", "fail", "b", extra = ""","stopOnError":false"""))
        assertEquals(listOf("a", "fail", "b"), ran)
        assertEquals("false", result.str("ok"))
        assertEquals("1", result.str("failed"))
        assertEquals(emptyList<Map<String, String>>(), rolledBack)
        assertEquals(emptyList<Map<String, String>>(), cleaned)

        // A successful transactional batch keeps its edits: snapshots are released, not restored.
        ran.clear()
        val ok = executor().execute(args("x", extra = ""","transactional":true"""))
        assertEquals("true", ok.str("ok"))
        assertEquals(emptyList<Map<String, String>>(), rolledBack)
        assertEquals(listOf(mapOf("s-x" to "snap-s-x")), cleaned)
    }
}
