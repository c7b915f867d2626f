/*
 * Exposes one MCP tool, "meta_info", whose execute method reads an "action" string and routes it
 * to one of thirteen private handlers. Each handler builds a JSON object and returns it as text
 * through okResult, errorResult or a hand-built error result. The catalog actions (help, tools,
 * describe, count, capabilities) read the ToolRegistry and classify names with inferCategory. The
 * stats action reads ToolStats, health and capabilities ask the optional UnidbgDispatch, and
 * report parses the workspace file with ElfParser. The batch action gives its arguments to
 * BatchExecutor together with callbacks that run steps through the registry and snapshot, roll
 * back or drop edit-session snapshots keyed by workspace and session.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.BatchExecutor
import com.quanebex.bunservice.core.ToolStats
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import com.quanebex.bunservice.tools.ToolRegistry
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 元信息引擎 — help / tools / describe / stats / batch / continue。
 *
 * batch 支持事务性回滚（transactional=true 时，后续步骤失败会回退已应用的 edit session）。
 */
class MetaInfoEngine(
    private val toolRegistry: ToolRegistry,
    private val dispatch: UnidbgDispatch? = null,
) : ToolEngine {

    /**
     * Descriptor advertised to MCP clients. Its schema is static JSON Schema, so any action or
     * argument added to execute must also be added here by hand, or clients will not see it.
     */
    override val tool = McpTool(
        name = "meta_info",
        description = "元信息（help/tools/describe/stats/batch/continue/health/count/workflows/suggest/errors/report/capabilities）",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string")
                    put("description", "help (默认) | tools | describe | stats | batch | continue | health | count | workflows | suggest | errors | report | capabilities")
                    // This enum must list the same strings as the branches of execute. An action
                    // missing from either side is either hidden from clients or falls through to
                    // the unknown-action error.
                    put("enum", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("help"), JsonPrimitive("tools"), JsonPrimitive("describe"),
                        JsonPrimitive("stats"), JsonPrimitive("batch"), JsonPrimitive("continue"),
                        JsonPrimitive("health"), JsonPrimitive("count"), JsonPrimitive("workflows"),
                        JsonPrimitive("suggest"), JsonPrimitive("errors"),
                        JsonPrimitive("report"), JsonPrimitive("capabilities")
                    )))
                })
                put("category", buildJsonObject {
                    put("type", "string")
                    put("description", "Category filter (tools)")
                })
                put("query", buildJsonObject {
                    put("type", "string")
                    put("description", "Search query (tools)")
                })
                // Read by extractToolNames. Only primitive elements become names, and any other
                // element type is silently skipped.
                put("tools", buildJsonObject {
                    put("type", "array")
                    put("description", "Array of tool names (describe)")
                })
                // Not read in this class. The whole argument object is passed unchanged to
                // BatchExecutor.execute, which interprets the steps.
                put("steps", buildJsonObject {
                    put("type", "array")
                    put("description", "Batch pipeline steps (batch)")
                })
                // Passed to continuePage, which does not use its value.
                put("cursor", buildJsonObject {
                    put("type", "string")
                    put("description", "Pagination cursor (continue)")
                })
                // Not read in this class either. BatchExecutor receives it inside the full
                // argument object and decides when the rollback and cleanup callbacks run.
                put("transactional", buildJsonObject {
                    put("type", "boolean")
                    put("description", "Snapshot edit sessions before batch steps and rollback on failure")
                })
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "Workspace ID (suggest/report)")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "Edit session ID (suggest/report)")
                })
                // Consulted only by the stats action and ignored by every other action.
                put("reset", buildJsonObject {
                    put("type", "boolean")
                    put("description", "Reset stats (stats)")
                })
            })
            // Only "action" is declared required. Even so, execute falls back to "help" when it is
            // absent, so a call with no arguments still succeeds.
            put("required", kotlinx.serialization.json.JsonArray(listOf(JsonPrimitive("action"))))
        },
    )

    /**
     * Set once when this engine is constructed. The uptime reported by health is measured from
     * this instant.
     */
    private val startedAt = System.currentTimeMillis()

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // A null argument object or a missing action both give "help". Matching on the action is
        // exact, so "Help" reaches the else branch.
        val action = FileUtils.extractString(arguments?.get("action"), "help")
        return when (action) {
            "help" -> help()
            "tools" -> listTools(
                FileUtils.extractString(arguments?.get("category")),
                FileUtils.extractString(arguments?.get("query")),
            )
            "describe" -> describeTools(extractToolNames(arguments))
            "stats" -> {
                // The reset runs before the snapshot is taken, so a reset request returns counters
                // that were just cleared rather than the values before the reset.
                if (FileUtils.extractBool(arguments?.get("reset"), false)) ToolStats.reset()
                stats()
            }
            "batch" -> batch(arguments!!)
            "continue" -> continuePage(FileUtils.extractString(arguments?.get("cursor")))
            "health" -> health()
            "count" -> count()
            "workflows" -> workflows()
            "suggest" -> suggest(arguments)
            "errors" -> errors()
            "report" -> report(arguments)
            "capabilities" -> capabilities()
            else -> errorResult("未知 action: $action")
        }
    }

    /**
     * Builds a static usage guide. Most category tool lists are filtered from the live registry
     * names. The build, diff and system lists are fixed literals, so those names appear even when
     * no such tool is registered.
     */
    private fun help(): McpToolResult {
        val allTools = toolRegistry.tools
        val allNames = allTools.map { it.name }

        val result = buildJsonObject {
            put("usage", "Use so_open (action=list to discover), then read/analyze tools with the returned workspaceId.")
            put("toolRouting", buildJsonObject {
                put("rule", "Route SO/native library tasks to built-in tools.")
                put("workflow", "so_open (action=list) -> analyze_*/edit_* -> build_so")
            })
            put("auth", "If token auth is enabled, send Authorization: Bearer <token> or append ?token=<token> to the MCP URL.")
            put("exposure", buildJsonObject {
                put("builtInToolsAlwaysAdvertised", true)
                // Both counts are the registry size, because every registered tool is advertised.
                // The same pair appears in health and count.
                put("advertisedCount", allTools.size)
                put("totalCatalogCount", allTools.size)
            })

            put("categories", buildJsonObject {
                put("workspace", buildJsonObject {
                    put("description", "SO file open/close and APK analysis")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it in listOf("so_open", "so_close", "apk_analyze") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                // Unlike inferCategory, where the first match wins, these filters are independent.
                // For example, "read_stats" appears here under analyze and again under read, while
                // inferCategory files it only as analyze.
                put("analyze", buildJsonObject {
                    put("description", "ELF structure, functions, CFG, xrefs, crypto, ESIL")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.startsWith("analyze_") || it in listOf("read_stats", "analysis_report") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("search", buildJsonObject {
                    put("description", "Hex pattern and string search")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.startsWith("search_") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("read", buildJsonObject {
                    put("description", "Disassembly and hex dump")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.startsWith("read_") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("edit", buildJsonObject {
                    put("description", "Hex/asm/symbol patching and section rebuild")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.startsWith("edit_") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("session", buildJsonObject {
                    put("description", "Edit session management (open/history/audit)")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.startsWith("session_") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("build", buildJsonObject {
                    put("description", "Build patched SO")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        listOf(JsonPrimitive("build_so"))
                    ))
                })
                put("emulate", buildJsonObject {
                    put("description", "Unidbg function emulation and memory dump")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.startsWith("emulate_") || it.startsWith("unidbg_") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("diff", buildJsonObject {
                    put("description", "SO version diffing")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        listOf(JsonPrimitive("diff_so"))
                    ))
                })
                // A name such as "analyze_x_api" would be listed both here and under analyze,
                // while inferCategory would call it analyze because the prefix checks come first.
                put("lowlevel", buildJsonObject {
                    put("description", "Low-level API gateways (rizin/lief/unidbg/xanso)")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it.endsWith("_api") }
                            .map { JsonPrimitive(it) }
                    ))
                })
                put("system", buildJsonObject {
                    put("description", "System control and configuration")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        listOf("system_control", "app_config", "meta_info").map { JsonPrimitive(it) }
                    ))
                })
                // This is an explicit allow-list. In inferCategory, filesystem is the catch-all,
                // so a tool matching no rule shows as filesystem in tools/describe/count but is
                // absent from help.
                put("filesystem", buildJsonObject {
                    put("description", "File operations (cd/ls/tree/delete/read_lines/replace_*/batch_write)")
                    put("tools", kotlinx.serialization.json.JsonArray(
                        allNames.filter { it in listOf("cd", "ls", "tree", "delete", "read_lines", "replace_lines", "replace_text", "batch_write", "file_info", "revert_to_backup", "readme", "echo", "device_info", "http_fetch") }
                            .map { JsonPrimitive(it) }
                    ))
                })
            })

            // These workflow names and steps are separate from the templates returned by
            // workflows(). For example, "triage" has different steps in the two places, so editing
            // one does not update the other.
            put("workflows", kotlinx.serialization.json.JsonArray(listOf(
                buildJsonObject {
                    put("name", "standard patch")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("so_open (action=list first)"),
                        JsonPrimitive("session_open"),
                        JsonPrimitive("edit_asm (dryRun=true first)"),
                        JsonPrimitive("session_history (action=check)"),
                        JsonPrimitive("build_so"),
                    )))
                },
                buildJsonObject {
                    put("name", "safe patch with rollback")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("so_open"),
                        JsonPrimitive("session_history (action=snapshot)"),
                        JsonPrimitive("edit_asm"),
                        JsonPrimitive("session_history (action=check)"),
                        JsonPrimitive("session_history (action=undo) on failure"),
                        JsonPrimitive("build_so"),
                    )))
                },
                buildJsonObject {
                    put("name", "triage")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("so_open"),
                        JsonPrimitive("analyze_elf (view=stats)"),
                        JsonPrimitive("analyze_functions"),
                    )))
                },
                buildJsonObject {
                    put("name", "deep analysis")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("so_open"),
                        JsonPrimitive("analyze_functions"),
                        JsonPrimitive("analyze_cfg"),
                        JsonPrimitive("analyze_xrefs"),
                        JsonPrimitive("analyze_crypto"),
                    )))
                },
                buildJsonObject {
                    put("name", "audit recovery")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("session_audit (action=persist)"),
                        JsonPrimitive("session_audit (action=list)"),
                        JsonPrimitive("session_audit (action=load)"),
                    )))
                },
                buildJsonObject {
                    put("name", "emulation verify")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("so_open"),
                        JsonPrimitive("session_open"),
                        JsonPrimitive("edit_asm"),
                        JsonPrimitive("emulate_call (symbolName=JNI_OnLoad)"),
                        JsonPrimitive("emulate_dump (addr=0x...)"),
                    )))
                },
                buildJsonObject {
                    put("name", "section rebuild (xAnSo)")
                    put("steps", kotlinx.serialization.json.JsonArray(listOf(
                        JsonPrimitive("so_open"),
                        JsonPrimitive("edit_fix_sections"),
                        JsonPrimitive("analyze_elf"),
                    )))
                },
            )))

            put("tips", kotlinx.serialization.json.JsonArray(listOf(
                JsonPrimitive("dryRun=true on edit_asm/edit_hex previews oldHex/newHex without writing."),
                JsonPrimitive("session_history (action=check) detects claimed-but-unapplied patches - always run it before build_so."),
                JsonPrimitive("analyze_esil does instruction-level emulation tracing - lighter than emulate_call for quick semantic checks."),
                JsonPrimitive("edit_fix_sections rebuilds stripped section headers (xAnSo) - essential for NDK SOs that IDA/Ghidra cannot parse."),
            )))
        }

        return okResult(result.toString())
    }

    /**
     * Filters the registry by an exact category, then by a case-insensitive substring of name,
     * description and inferred category joined with newlines. Example: query " ELF " becomes "elf"
     * and matches "analyze_elf" by its name. Query "filesystem" matches every tool that falls to
     * the catch-all category.
     */
    private fun listTools(category: String, query: String): McpToolResult {
        val q = query.trim().lowercase()
        val hasQuery = q.isNotEmpty()
        val filtered = toolRegistry.tools.filter { tool ->
            val toolCategory = inferCategory(tool.name)
            // A blank category disables the category filter. The comparison is case-sensitive, so
            // "Edit" matches nothing.
            val matchesCategory = category.isBlank() || toolCategory == category
            if (!matchesCategory) return@filter false
            // With no query, every tool that passed the category check is kept.
            if (!hasQuery) return@filter true
            (tool.name + "\n" + tool.description + "\n" + toolCategory).lowercase().contains(q)
        }
        val result = buildJsonObject {
            put("tools", kotlinx.serialization.json.JsonArray(filtered.map { t ->
                buildJsonObject {
                    put("name", t.name)
                    put("description", t.description)
                    put("category", inferCategory(t.name))
                }
            }))
            // totalCount is the whole registry and matchedCount is the count after filtering.
            // filtered is true when either filter was active, even if nothing was removed.
            put("totalCount", toolRegistry.tools.size)
            put("matchedCount", filtered.size)
            put("filtered", category.isNotBlank() || hasQuery)
            if (hasQuery) {
                // Echoes the query as given, before trimming and lowercasing.
                put("query", query)
                put("hint", "Use meta_info (action=describe) to fetch full schema for any matched tool.")
            }
        }
        return okResult(result.toString())
    }

    /**
     * Returns the first matching branch, so branch order decides overlaps. "read_stats" is
     * analyze, not read. "edit_x_api" is edit, not lowlevel. Any unmatched name is filesystem. The
     * help, tools, describe and count actions all rely on this mapping.
     */
    private fun inferCategory(name: String): String = when {
        name in setOf("so_open", "so_close", "apk_analyze") -> "workspace"
        name.startsWith("analyze_") || name in setOf("read_stats", "analysis_report") -> "analyze"
        name.startsWith("search_") -> "search"
        name.startsWith("read_") -> "read"
        name.startsWith("edit_") -> "edit"
        name.startsWith("session_") -> "session"
        name == "build_so" -> "build"
        name.startsWith("emulate_") || name.startsWith("unidbg_") -> "emulate"
        name == "diff_so" -> "diff"
        name.endsWith("_api") -> "lowlevel"
        name in setOf("system_control", "app_config", "meta_info") -> "system"
        else -> "filesystem"
    }

    /**
     * Looks up each requested name in order. Duplicates produce duplicate entries, and unknown
     * names are collected into "missing". An empty list yields no tools and foundCount 0, with no
     * missing fields.
     */
    private fun describeTools(names: List<String>): McpToolResult {
        val found = mutableListOf<JsonObject>()
        val notFound = mutableListOf<String>()
        for (name in names) {
            val t = toolRegistry.getTool(name)
            if (t != null) {
                found += buildJsonObject {
                    put("name", t.name)
                    put("description", t.description)
                    // Embeds the tool's full input schema, which the tools action leaves out.
                    put("inputSchema", t.inputSchema)
                    put("category", inferCategory(t.name))
                }
            } else {
                notFound += name
            }
        }
        val result = buildJsonObject {
            put("tools", kotlinx.serialization.json.JsonArray(found))
            put("foundCount", found.size)
            // The missing and missingCount keys are present only when at least one name was not
            // found.
            if (notFound.isNotEmpty()) {
                put("missing", kotlinx.serialization.json.JsonArray(notFound.map { JsonPrimitive(it) }))
                put("missingCount", notFound.size)
            }
        }
        return okResult(result.toString())
    }

    /**
     * Returns the ToolStats snapshot serialized as-is, with no filtering or reshaping.
     */
    private fun stats(): McpToolResult = okResult(ToolStats.snapshot().toString())

    /**
     * Wires BatchExecutor with four callbacks and returns whatever it produces. The callbacks
     * share a snapshot map keyed "workspaceId::editSessionId" that holds snapshot ids. beforeStep
     * fills the map, and rollback and cleanup read it.
     */
    private suspend fun batch(args: JsonObject): McpToolResult {
        val executor = BatchExecutor(
            executeTool = { name, stepArgs ->
                val result = toolRegistry.executeTool(name, stepArgs)
                buildJsonObject {
                    // Step results are reduced to an ok flag, the inverse of isError, plus their
                    // content chunks. A chunk with null text becomes an empty string.
                    put("ok", !result.isError)
                    put("content", kotlinx.serialization.json.JsonArray(result.content.map { chunk ->
                        buildJsonObject { put("type", chunk.type); put("text", chunk.text ?: "") }
                    }))
                }
            },
            beforeStep = { stepArgs, snapshotsByKey ->
                val ws = FileUtils.extractString(stepArgs["workspaceId"])
                val sess = FileUtils.extractString(stepArgs["editSessionId"])
                if (ws.isBlank() || sess.isBlank()) {
                    // A step naming no workspace or no edit session gets no snapshot, and
                    // returning null lets the step proceed.
                    null
                } else {
                    // The workspace is used only in the key, so one session reached under two
                    // workspace ids gets two separate snapshots.
                    val key = "$ws::$sess"
                    // Only the first step touching a pair takes a snapshot, so a rollback restores
                    // the state from before the batch's first edit to that session, not the state
                    // before the failing step.
                    if (!snapshotsByKey.containsKey(key)) {
                        try {
                            // The snapshot is later addressed by the id returned below, not by
                            // this timestamp-based name.
                            val name = "batch-transaction-${System.currentTimeMillis()}"
                            val snap = EditSessionManager.snapshot(sess, name)
                            snapshotsByKey[key] = snap.id
                            // Null tells BatchExecutor to go on with the step.
                            null // 成功
                        } catch (e: Exception) {
                            // A non-null object reports a failed snapshot, with code
                            // SNAPSHOT_FAILED. The key is not recorded, so a later step on the
                            // same pair will try to snapshot again.
                            buildJsonObject {
                                put("ok", false)
                                put("error", buildJsonObject {
                                    put("code", "SNAPSHOT_FAILED")
                                    put("message", e.message ?: "")
                                })
                            }
                        }
                    } else {
                        // A snapshot already exists for this pair, so no new one is taken.
                        null
                    }
                }
            },
            rollback = { snapshotsByKey ->
                val rolledBack = mutableListOf<JsonObject>()
                for ((key, snapId) in snapshotsByKey.entries.reversed()) {
                    // With limit 2 the key splits only at the first "::". Example: "w1::s::2"
                    // gives workspace "w1" and session "s::2".
                    val parts = key.split("::", limit = 2)
                    // The default of "" applies only to keys without the separator, and keys built
                    // in beforeStep always contain it.
                    val wsId = parts.getOrElse(0) { "" }
                    val sessId = parts.getOrElse(1) { "" }
                    // Each rollback is caught on its own, so one failed session does not stop the
                    // rest. Every entry is reported with its own rolledBack flag.
                    try {
                        EditSessionManager.rollbackById(sessId, snapId)
                        rolledBack += buildJsonObject {
                            put("workspaceId", wsId)
                            put("editSessionId", sessId)
                            put("rolledBack", true)
                        }
                    } catch (e: Exception) {
                        rolledBack += buildJsonObject {
                            put("workspaceId", wsId)
                            put("editSessionId", sessId)
                            put("rolledBack", false)
                            put("error", e.message ?: "")
                        }
                    }
                }
                buildJsonArray { rolledBack.forEach { add(it) } }
            },
            cleanup = { snapshotsByKey ->
                for ((key, snapId) in snapshotsByKey) {
                    // The size check skips keys without a separator. runCatching swallows every
                    // drop failure, so cleanup never fails the batch.
                    val parts = key.split("::", limit = 2)
                    if (parts.size == 2) {
                        runCatching { EditSessionManager.dropSnapshot(parts[1], snapId) }
                    }
                }
            },
        )
        // The executor's output is returned through okResult even when it describes failed steps
        // or a rollback. Callers must read ok/error inside the JSON text.
        val result = executor.execute(args)
        return okResult(result.toString())
    }

    private fun continuePage(cursor: String): McpToolResult {
        // 分页延续：当前版本暂不支持分页，返回 NO_MORE_PAGES 错误
        return McpToolResult(
            content = listOf(McpContent(type = "text", text = buildJsonObject {
                // Uses the same {ok, error{code, message}} body shape that beforeStep uses for
                // SNAPSHOT_FAILED.
                put("ok", false)
                put("error", buildJsonObject {
                    put("code", "NO_MORE_PAGES")
                    put("message", "Pagination is not yet supported. All results are returned in full.")
                })
            }.toString())),
            isError = true,
        )
    }

    /**
     * Reports status "ok" unconditionally. rizin and lief are always marked unavailable. Emulation
     * availability is false when no dispatch was supplied, and "enabled" simply mirrors it.
     */
    private fun health(): McpToolResult {
        val emulationAvailable = dispatch?.available() ?: false
        val result = buildJsonObject {
            put("status", "ok")
            put("server", "BunService")
            put("toolCount", toolRegistry.tools.size)
            put("totalCatalogCount", toolRegistry.tools.size)
            put("builtInToolsAlwaysAdvertised", true)
            // Milliseconds since this engine was constructed, from startedAt.
            put("uptimeMillis", System.currentTimeMillis() - startedAt)
            put("nativeBackends", buildJsonObject {
                put("rizin", buildJsonObject { put("available", false); put("loadStatus", "not bundled") })
                put("lief", buildJsonObject { put("available", false); put("loadStatus", "not bundled") })
                put("emulation", buildJsonObject {
                    put("available", emulationAvailable)
                    put("enabled", emulationAvailable)
                })
            })
            put("hint", "Call meta_info (action=stats) for per-tool call counts and latency.")
        }
        return okResult(result.toString())
    }

    /**
     * Groups registered tools by inferCategory. Categories with no tools are absent from
     * perCategory rather than shown as 0. Example: edit_hex, edit_asm and build_so give edit total
     * 2 and build total 1, each with advertised equal to total.
     */
    private fun count(): McpToolResult {
        val perCategory = toolRegistry.tools
            .groupBy { inferCategory(it.name) }
            .mapValues { (_, list) ->
                buildJsonObject {
                    put("total", list.size)
                    put("advertised", list.size)
                }
            }
        val result = buildJsonObject {
            put("totalCatalogCount", toolRegistry.tools.size)
            put("advertisedCount", toolRegistry.tools.size)
            put("builtInToolsAlwaysAdvertised", true)
            put("perCategory", buildJsonObject {
                perCategory.forEach { (k, v) -> put(k, v) }
            })
            put("hint", "Use meta_info (action=tools/describe) to fetch schemas for tools.")
        }
        return okResult(result.toString())
    }

    /**
     * Returns five fixed templates. Each step is free text for the client to read and is not
     * validated against the registry.
     */
    private fun workflows(): McpToolResult {
        val templates = buildJsonArray {
            add(workflow("triage", "Open and summarize a SO", "so_open", "analyze_elf stats", "analyze_elf sections/dynsyms", "search_strings", "analyze_crypto", "meta_info suggest"))
            add(workflow("packed_or_stripped", "When functions are missing", "so_open", "analyze_elf sections", "read_disasm addr=<.text.virtualAddr>", "search_strings prefix=<keyword>", "edit_fix_sections if sections are missing"))
            add(workflow("safe_patch", "Atomic patch workflow", "so_open", "session_open", "session_history snapshot", "edit_hex/edit_asm dryRun=true", "edit_* dryRun=false", "session_history check", "session_audit persist", "build_so writeReport=true"))
            add(workflow("emulation_verify", "Validate JNI/export behavior", "so_open", "analyze_elf dynsyms", "emulate_call symbolName=JNI_OnLoad", "emulate_dump addr=0x..."))
            add(workflow("full_report", "Persist complete analysis", "so_open", "meta_info report", "read reportPath from result"))
        }
        return okResult(buildJsonObject { put("templates", templates) }.toString())
    }

    /**
     * Keeps the vararg steps in the order given.
     */
    private fun workflow(name: String, description: String, vararg steps: String): JsonObject = buildJsonObject {
        put("name", name)
        put("description", description)
        put("steps", buildJsonArray { steps.forEach { add(JsonPrimitive(it)) } })
    }

    /**
     * Reads only workspaceId and does not look it up, so an unknown id still gets the
     * workspace-specific advice. Blank gives the three base actions plus workflow "triage".
     * Otherwise the id is echoed with those three actions plus two more.
     */
    private fun suggest(args: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(args?.get("workspaceId"))
        val nextActions = buildJsonArray {
            add(JsonPrimitive("Use meta_info(action=describe, tools=[...]) before calling unfamiliar tools"))
            add(JsonPrimitive("Use dryRun=true before edit_hex/edit_asm, then session_history(action=check)"))
            add(JsonPrimitive("Use meta_info(action=report) before final handoff"))
        }
        val result = if (workspaceId.isBlank()) {
            buildJsonObject {
                put("ok", true)
                put("nextActions", nextActions)
                put("workflow", "triage")
            }
        } else {
            buildJsonObject {
                put("ok", true)
                put("workspaceId", workspaceId)
                put("nextActions", buildJsonArray {
                    // Copies the shared base actions first so both branches list them in the same
                    // order.
                    nextActions.forEach { add(it) }
                    add(JsonPrimitive("For JNI behavior validation, inspect dynsyms then call emulate_call(symbolName=JNI_OnLoad or Java_*)"))
                    add(JsonPrimitive("Use session_history(action=check) before build_so to detect unapplied patches"))
                })
            }
        }
        return okResult(result.toString())
    }

    /**
     * A fixed catalogue of 40 codes for clients. It includes SNAPSHOT_FAILED and NO_MORE_PAGES,
     * which this class emits itself.
     */
    private fun errors(): McpToolResult {
        val codes = listOf(
            "INVALID_ARGUMENT",
            "UNKNOWN_ACTION",
            "UNKNOWN_TOOL",
            "BAD_REQUEST",
            "TOO_MANY_STEPS",
            "INVALID_CURSOR",
            "SO_NOT_FOUND",
            "WORKSPACE_NOT_FOUND",
            "EDIT_SESSION_NOT_FOUND",
            "SECTION_NOT_FOUND",
            "FUNCTION_NOT_FOUND",
            "INVALID_LOCATOR",
            "OFFSET_OUT_OF_RANGE",
            "INVALID_HEX",
            "PATCH_TOO_LARGE",
            "ASM_SYNTAX_ERROR",
            "SIZE_MISMATCH",
            "UNSUPPORTED_OPERATION",
            "ELF_PARSE_FAILED",
            "ELF_CORRUPTED",
            "DUMP_ERROR",
            "EMULATION_DISABLED",
            "EMULATION_ERROR",
            "EMULATOR_UNAVAILABLE",
            "NATIVE_UNAVAILABLE",
            "RIZIN_UNAVAILABLE",
            "RIZIN_CFG_FAILED",
            "RIZIN_SEARCH_FAILED",
            "RIZIN_COMMAND_FAILED",
            "LIEF_UNAVAILABLE",
            "PATCH_FAILED",
            "SYMBOL_NOT_FOUND",
            "SERVER_BUSY",
            "RATE_LIMITED",
            "TOOL_DISABLED",
            "RESULT_TRUNCATED",
            "NOT_AVAILABLE",
            "SNAPSHOT_FAILED",
            "STEP_EXCEPTION",
            "NO_MORE_PAGES",
        )
        return okResult(buildJsonObject {
            put("ok", true)
            put("codes", buildJsonArray { codes.forEach { add(JsonPrimitive(it)) } })
            put("contract", buildJsonObject {
                put("success", "Tool results include isError=false on success")
                put("failure", "Tool results include isError=true and error message in content text")
                put("recovery", "Call meta_info(action=suggest, workspaceId=...) after an error for next actions")
            })
        }.toString())
    }

    /**
     * Blank or unknown workspace ids return plain-text errors. Any exception during ELF parsing or
     * scanning is turned into an {ok:false, error} body with isError set, so the caller never sees
     * a thrown exception.
     */
    private fun report(args: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(args?.get("workspaceId"))
        if (workspaceId.isBlank()) return errorResult("缺少 workspaceId 参数")
        val handle = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")
        return try {
            // Parses the workspace's file directly, with no edit session involved.
            val parser = ElfParser(handle.file)
            val result = buildJsonObject {
                put("ok", true)
                put("file", handle.file.name)
                // Combines the parser's machine name with its word size, for example "<machine>
                // (64-bit)".
                put("arch", "${ElfParser.machineName(parser.machine)} (${if (parser.is64bit) "64-bit" else "32-bit"})")
                put("sections", parser.sections.size)
                // Counts dynamic symbols only. imports and exports below are subsets of the same
                // list.
                put("symbols", parser.dynamicSymbols.size)
                put("functions", parser.listFunctions().size)
                put("imports", parser.dynamicSymbols.count { it.isImported })
                put("exports", parser.dynamicSymbols.count { it.isExported })
                put("neededLibs", buildJsonArray { parser.neededLibs.forEach { add(JsonPrimitive(it)) } })
                val cryptoHits = parser.scanCrypto()
                // The crypto key is omitted when nothing is found. Otherwise only the first ten
                // hits are listed.
                if (cryptoHits.isNotEmpty()) {
                    put("crypto", buildJsonArray {
                        cryptoHits.take(10).forEach { add(buildJsonObject {
                            put("name", it.name)
                            // The offset is padded to at least eight hex digits. Example: 0x1a2b
                            // becomes "0x00001a2b", while longer values print in full.
                            put("offset", "0x%08x".format(it.offset))
                            put("section", it.sectionName)
                        }) }
                    })
                }
            }
            okResult(result.toString())
        } catch (e: Exception) {
            McpToolResult(
                content = listOf(McpContent(type = "text", text = buildJsonObject {
                    put("ok", false)
                    put("error", e.message ?: "")
                }.toString())),
                isError = true,
            )
        }
    }

    /**
     * The ELF parser is always reported as available. rizin, lief and xanso are fixed as not
     * bundled, and unidbg follows the dispatch, counting as false when the dispatch is absent.
     */
    private fun capabilities(): McpToolResult {
        val unidbgAvailable = dispatch?.available() ?: false
        val result = buildJsonObject {
            put("ok", true)
            put("backends", buildJsonObject {
                put("elfParser", buildJsonObject {
                    put("available", true)
                    put("type", "pure Kotlin")
                })
                put("rizin", buildJsonObject {
                    put("available", false)
                    put("loadStatus", "not bundled")
                })
                put("lief", buildJsonObject {
                    put("available", false)
                    put("loadStatus", "not bundled")
                })
                put("unidbg", buildJsonObject {
                    put("available", unidbgAvailable)
                    // The text label is derived from the same flag, so the two fields can never
                    // disagree.
                    put("loadStatus", if (unidbgAvailable) "loaded" else "not loaded")
                })
                put("xanso", buildJsonObject {
                    put("available", false)
                    put("loadStatus", "not bundled")
                })
            })
            put("tools", buildJsonObject {
                put("total", toolRegistry.tools.size)
                // Counts the registry's heavy tool names. Their membership is defined by
                // ToolRegistry, not here.
                put("heavy", toolRegistry.heavyNames.size)
            })
        }
        return okResult(result.toString())
    }

    /**
     * A missing or non-array "tools" value yields an empty list. Non-primitive elements are
     * dropped, and primitives keep their content string. For example, 5 becomes "5" and a JSON
     * null becomes "null", which then lands in the missing list.
     */
    private fun extractToolNames(arguments: JsonObject?): List<String> {
        val toolsElement = arguments?.get("tools") ?: return emptyList()
        if (toolsElement !is JsonArray) return emptyList()
        return toolsElement.mapNotNull { (it as? JsonPrimitive)?.content }
    }

    /**
     * Sets no isError, leaving it at the McpToolResult constructor's default. errorResult, by
     * contrast, sets it explicitly.
     */
    private fun okResult(text: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = text)),
    )

    /**
     * The message is sent as plain text, not as a JSON body like most other results.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true,
    )
}
