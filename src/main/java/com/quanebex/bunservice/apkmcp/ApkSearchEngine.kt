/*
 * Implements an MCP tool that searches an APK workspace, opened as a ZIP, for entry paths, strings
 * and method names read from each .dex entry, and resource names and values from resources.arsc.
 * execute reads the arguments, gets the ZIP from ApkWorkspaceRegistry.useZip, picks a branch by
 * target and appends one line per match to a single StringBuilder, which is returned as one text
 * content item. Every branch stops adding matches once its counter reaches limit. Failures become
 * results flagged isError through error().
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class ApkSearchEngine : ToolEngine {
    /**
     * The schema marks workspaceId, target and query as required, but execute still falls back to
     * "overview" when target is absent.
     */
    override val tool = McpTool(
        name = "mt_apk_search",
        description = "在 APK 工作区中搜索 ZIP 文件路径、DEX 字符串、方法名、资源名等。",
        inputSchema = JsonObject(mapOf(
            "type" to JsonPrimitive("object"),
            "properties" to JsonObject(mapOf(
                "workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                "target" to JsonObject(mapOf("type" to JsonPrimitive("string"), "description" to JsonPrimitive("搜索目标: overview | files | dex_strings | dex_names | resource_table_names | smali"))),
                "query" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                "prefix" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                "limit" to JsonObject(mapOf("type" to JsonPrimitive("integer"))),
                "caseSensitive" to JsonObject(mapOf("type" to JsonPrimitive("boolean")))
            )),
            "required" to JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("target"), JsonPrimitive("query")))
        ))
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return error("Missing arguments")
        val workspaceId = arguments["workspaceId"]?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        val target = arguments["target"]?.jsonPrimitive?.content ?: "overview"
        val query = arguments["query"]?.jsonPrimitive?.content ?: return error("Missing query")
        val prefix = arguments["prefix"]?.jsonPrimitive?.content ?: ""
        // Any value that does not parse as an Int, such as "abc" or "1.5", becomes 50. A limit of
        // 0 or less gives no matches, because each loop tests count >= limit before its first
        // match.
        val limit = arguments["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 50
        // String.toBoolean is true only for "true" in any letter case, so any other value searches
        // without case sensitivity.
        val caseSensitive = arguments["caseSensitive"]?.jsonPrimitive?.content?.toBoolean() ?: false

        // This lookup sits outside the try, so a missing workspace returns its own message instead
        // of the generic "Error:" text.
        val zip = ApkWorkspaceRegistry.useZip(workspaceId) ?: return error("Workspace not found")

        return try {
            val sb = StringBuilder()

            when (target) {
                "overview" -> {
                    // 全局搜索
                    sb.appendLine("全局搜索 \"$query\":")
                    // One counter covers both passes, so limit caps the combined total. For
                    // example, with limit 50 and 48 path matches, at most 2 DEX strings follow.
                    var count = 0
                    for (entry in zip.entries()) {
                        if (count >= limit) break
                        if (entry.name.contains(query, ignoreCase = !caseSensitive)) {
                            sb.appendLine("  [ZIP] ${entry.name}")
                            count++
                        }
                    }
                    // DEX strings
                    for (entry in zip.entries().asSequence().filter { it.name.endsWith(".dex") }) {
                        if (count >= limit) break
                        // Each DEX entry has its own try, so an unreadable or unparsable file is
                        // skipped silently and the later DEX files are still searched.
                        try {
                            val dexData = zip.getInputStream(entry).use { it.readBytes() }
                            val parser = DexParser(dexData)
                            // searchStrings yields (index, string) pairs, and the index is printed
                            // so a match can be traced to its position in that DEX string table.
                            for ((idx, s) in parser.searchStrings(query, caseSensitive)) {
                                if (count >= limit) break
                                sb.appendLine("  [DEX:${entry.name}] #${idx}: $s")
                                count++
                            }
                        } catch (e: Exception) { /* skip */ }
                    }
                    if (count == 0) sb.appendLine("  无匹配结果")
                    sb.appendLine("共 $count 个")
                }
                "files" -> {
                    sb.appendLine("搜索文件路径 \"$query\" (prefix=$prefix):")
                    var count = 0
                    for (entry in zip.entries()) {
                        if (count >= limit) break
                        // The prefix check is a substring test, not a starts-with test, and it is
                        // always case-sensitive whatever caseSensitive says. Only the query
                        // honours that flag.
                        if (entry.name.contains(prefix) && entry.name.contains(query, ignoreCase = !caseSensitive)) {
                            // ZipEntry.size is -1 when the archive does not record the
                            // uncompressed size.
                            sb.appendLine("  ${entry.name} (${entry.size} bytes)")
                            count++
                        }
                    }
                    if (count == 0) sb.appendLine("  无匹配文件")
                    sb.appendLine("共 $count 个")
                }
                "dex_strings" -> {
                    sb.appendLine("DEX 字符串搜索 \"$query\" (prefix=$prefix):")
                    var count = 0
                    for (entry in zip.entries().asSequence().filter { it.name.endsWith(".dex") }) {
                        if (count >= limit) break
                        try {
                            val dexData = zip.getInputStream(entry).use { it.readBytes() }
                            val parser = DexParser(dexData)
                            // The prefix is applied after searchStrings, and only strings that
                            // pass it count toward limit. The string index is discarded here.
                            for ((_, s) in parser.searchStrings(query, caseSensitive)) {
                                if (count >= limit) break
                                if (s.contains(prefix)) {
                                    sb.appendLine("  [${entry.name}] $s")
                                    count++
                                }
                            }
                        } catch (e: Exception) { /* skip */ }
                    }
                    if (count == 0) sb.appendLine("  无匹配字符串")
                    sb.appendLine("共 $count 个")
                }
                "dex_names" -> {
                    sb.appendLine("DEX 方法名搜索 \"$query\" (prefix=$prefix):")
                    var count = 0
                    for (entry in zip.entries().asSequence().filter { it.name.endsWith(".dex") }) {
                        if (count >= limit) break
                        try {
                            val dexData = zip.getInputStream(entry).use { it.readBytes() }
                            val parser = DexParser(dexData)
                            // searchMethods gets only the query, so caseSensitive has no effect on
                            // this target. Each result is a (name, descriptor) pair, and the
                            // prefix is tested against the name only.
                            for ((name, desc) in parser.searchMethods(query)) {
                                if (count >= limit) break
                                if (name.contains(prefix)) {
                                    sb.appendLine("  [${entry.name}] $name -> $desc")
                                    count++
                                }
                            }
                        } catch (e: Exception) { /* skip */ }
                    }
                    if (count == 0) sb.appendLine("  无匹配方法")
                    sb.appendLine("共 $count 个")
                }
                "resource_table_names" -> {
                    sb.appendLine("资源名搜索 \"$query\" (prefix=$prefix):")
                    var count = 0
                    try {
                        // Only an entry named exactly resources.arsc at the archive root is read.
                        // If it is absent, the branch reports no matches instead of an error.
                        val arscEntry = zip.getEntry("resources.arsc")
                        if (arscEntry != null) {
                            val arscData = zip.getInputStream(arscEntry).use { it.readBytes() }
                            val parser = ArscParser(arscData)
                            for (entry in parser.extractEntries()) {
                                if (count >= limit) break
                                // An entry matches when the query appears in either its name or
                                // its value.
                                if (entry.name.contains(query, ignoreCase = !caseSensitive) ||
                                    entry.value.contains(query, ignoreCase = !caseSensitive)) {
                                    sb.appendLine("  ${entry.name} = ${entry.value}")
                                    count++
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure here is written into the normal output instead of
                        // returning an error result. When nothing matched before the failure, the
                        // "no match" line and the count of 0 follow it.
                        sb.appendLine("  解析错误: ${e.message}")
                    }
                    if (count == 0) sb.appendLine("  无匹配资源")
                    sb.appendLine("共 $count 个")
                }
                "smali" -> {
                    sb.appendLine("Smali 搜索 \"$query\" (在 DEX 字符串中搜索):")
                    // 搜索 DEX 字符串中的关键字
                    var count = 0
                    for (entry in zip.entries().asSequence().filter { it.name.endsWith(".dex") }) {
                        if (count >= limit) break
                        try {
                            val dexData = zip.getInputStream(entry).use { it.readBytes() }
                            val parser = DexParser(dexData)
                            for ((_, s) in parser.searchStrings(query, caseSensitive)) {
                                if (count >= limit) break
                                // Strings of three characters or fewer are dropped and do not
                                // count toward limit. For example, "abc" is skipped and "abcd" is
                                // listed.
                                if (s.length > 3) { // 过滤短字符串
                                    sb.appendLine("  [${entry.name}] $s")
                                    count++
                                }
                            }
                        } catch (e: Exception) { /* skip */ }
                    }
                    if (count == 0) sb.appendLine("  无匹配内容")
                    sb.appendLine("共 $count 个")
                }
                else -> return error("Unsupported target: $target")
            }

            // trimEnd removes the newline left by the final appendLine.
            McpToolResult(content = listOf(McpContent(type = "text", text = sb.toString().trimEnd())))
        } catch (e: Exception) {
            // Any exception not caught inside a branch becomes an error result carrying only the
            // exception message.
            error("Error: ${e.message}")
        }
    }

    /**
     * Every failure path in execute goes through this helper, so callers can tell errors from
     * results by the isError flag.
     */
    private fun error(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
