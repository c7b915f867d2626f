package com.quanebex.bunservice.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * Runs the steps of meta_info(action=batch) in order and, for a transactional batch, undoes the
 * edit sessions the batch touched when a step fails.
 *
 * The executor knows nothing about tools or sessions: the caller supplies how a step is run
 * ([executeTool], which answers `{"ok": Boolean, ...}`), how a snapshot is taken before a step
 * ([beforeStep], which records snapshot ids under its own keys and answers null on success or an
 * error object), and how those snapshots are rolled back and released.
 *
 * Arguments of [execute]:
 * - `steps`: array of `{"tool": name, "arguments": {...}}` (`name` and `args` are accepted too).
 * - `transactional` (default false): snapshot before each step and roll back on the first failure.
 * - `stopOnError` (default true): stop at the first failed step. A transactional batch always
 *   stops there, since the steps after a rolled-back one would run on restored state.
 */
class BatchExecutor(
    private val executeTool: suspend (name: String, stepArgs: JsonObject) -> JsonObject,
    private val beforeStep: (stepArgs: JsonObject, snapshotsByKey: MutableMap<String, String>) -> JsonObject?,
    private val rollback: (snapshotsByKey: MutableMap<String, String>) -> JsonArray,
    private val cleanup: (snapshotsByKey: MutableMap<String, String>) -> Unit,
) {

    companion object {
        /** Bounds one request's work; a longer pipeline is split by the client. */
        const val MAX_STEPS = 50
    }

    suspend fun execute(args: JsonObject): JsonObject {
        val steps = args["steps"] as? JsonArray
            ?: return errorObject("INVALID_ARGUMENT", "steps must be a non-empty array of {tool, arguments}")
        if (steps.isEmpty()) return errorObject("INVALID_ARGUMENT", "steps must be a non-empty array of {tool, arguments}")
        if (steps.size > MAX_STEPS) return errorObject("TOO_MANY_STEPS", "At most $MAX_STEPS steps per batch, got ${steps.size}")

        val transactional = bool(args["transactional"], false)
        val stopOnError = transactional || bool(args["stopOnError"], true)

        // Insertion order is kept so rollback can undo sessions newest first.
        val snapshotsByKey = LinkedHashMap<String, String>()
        val results = mutableListOf<JsonObject>()
        var failed = 0
        var stoppedAt: Int? = null

        try {
            for ((index, element) in steps.withIndex()) {
                val stepResult = runStep(index, element, transactional, snapshotsByKey)
                results += stepResult
                if ((stepResult["ok"] as? JsonPrimitive)?.booleanOrNull != true) {
                    failed++
                    if (stopOnError) {
                        stoppedAt = index
                        break
                    }
                }
            }

            // Only a failure undoes anything; a fully successful transaction keeps its edits.
            val rolledBack = if (transactional && failed > 0 && snapshotsByKey.isNotEmpty()) rollback(snapshotsByKey) else null

            return buildJsonObject {
                put("ok", failed == 0)
                put("transactional", transactional)
                put("stopOnError", stopOnError)
                put("stepCount", steps.size)
                put("executed", results.size)
                put("succeeded", results.size - failed)
                put("failed", failed)
                // Steps after stoppedAt were never run; skipped says how many.
                if (stoppedAt != null) {
                    put("stoppedAt", stoppedAt)
                    put("skipped", steps.size - results.size)
                }
                put("results", JsonArray(results))
                if (transactional) {
                    put("rolledBack", rolledBack != null)
                    if (rolledBack != null) put("rollback", rolledBack)
                }
            }
        } finally {
            // Snapshots exist only for this batch; they are released whether it succeeded, was
            // rolled back or threw.
            if (snapshotsByKey.isNotEmpty()) runCatching { cleanup(snapshotsByKey) }
        }
    }

    private suspend fun runStep(
        index: Int,
        element: JsonElement,
        transactional: Boolean,
        snapshotsByKey: MutableMap<String, String>,
    ): JsonObject {
        val step = element as? JsonObject
            ?: return stepError(index, "", "BAD_REQUEST", "Step must be an object {tool, arguments}")
        val name = ((step["tool"] ?: step["name"]) as? JsonPrimitive)?.contentOrNull.orEmpty().trim()
        if (name.isEmpty()) return stepError(index, "", "BAD_REQUEST", "Step is missing its tool name")
        val stepArgs = (step["arguments"] ?: step["args"]) as? JsonObject ?: JsonObject(emptyMap())
        // A nested batch could recurse without bound and would take snapshots the outer batch
        // never sees, so it is refused.
        if (name == "meta_info" && (stepArgs["action"] as? JsonPrimitive)?.contentOrNull == "batch") {
            return stepError(index, name, "BAD_REQUEST", "meta_info batch cannot be nested inside a batch")
        }

        if (transactional) {
            val snapshotError = try {
                beforeStep(stepArgs, snapshotsByKey)
            } catch (e: Exception) {
                errorObject("SNAPSHOT_FAILED", e.message ?: e.toString())
            }
            // The step is not run when its session could not be secured first.
            if (snapshotError != null) return stepObject(index, name, snapshotError)
        }

        val outcome = try {
            executeTool(name, stepArgs)
        } catch (e: Exception) {
            errorObject("STEP_EXCEPTION", e.message ?: e.toString())
        }
        return stepObject(index, name, outcome)
    }

    /** Puts index and tool first, then whatever the step produced (ok, content or error). */
    private fun stepObject(index: Int, name: String, outcome: JsonObject): JsonObject = buildJsonObject {
        put("index", index)
        put("tool", name)
        if (outcome["ok"] == null) put("ok", false)
        outcome.forEach { (k, v) -> put(k, v) }
    }

    private fun stepError(index: Int, name: String, code: String, message: String) =
        stepObject(index, name, errorObject(code, message))

    private fun errorObject(code: String, message: String) = buildJsonObject {
        put("ok", false)
        put("error", buildJsonObject {
            put("code", code)
            put("message", message)
        })
    }

    private fun bool(element: JsonElement?, default: Boolean): Boolean {
        val p = element as? JsonPrimitive ?: return default
        return p.booleanOrNull ?: p.contentOrNull?.toBooleanStrictOrNull() ?: default
    }
}
