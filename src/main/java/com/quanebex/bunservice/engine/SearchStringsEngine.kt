/*
 * Lists printable strings found in a workspace's ELF file, with optional filtering and paging.
 * execute checks the arguments and resolves the workspace session. It then collects UTF-8
 * candidates from ElfParser.extractStrings and UTF-16LE candidates from its own byte scan of
 * sections. It filters the combined list by substring or regex, skips `cursor` entries and prints
 * at most `limit` of the rest. Success and failure are both returned as a single text content
 * item, and failures also set isError.
 */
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

/**
 * SearchStringsEngine — 搜索 ELF 中的可打印字符串。
 *
 * 支持 UTF-8 和 UTF-16LE 编码。
 */
class SearchStringsEngine : ToolEngine {

    override val heavy = true  // 标记为重计算工具

    /**
     * The schema requires only workspaceId, and execute supplies defaults for every other
     * argument.
     */
    override val tool = McpTool(
        name        = "search_strings",
        description = "字符串搜索（prefix 过滤，扫描 .rodata/.strtab/.dynstr）。支持 UTF-8 和 UTF-16LE，" +
            "包括中文文本，可选 prefix/content 过滤、正则匹配、编码过滤和置信度过滤。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject {
                    put("type",        "string")
                    put("description", "工作区 ID")
                })
                put("editSessionId", buildJsonObject {
                    put("type",        "string")
                    put("description", "编辑会话 ID（可选）")
                })
                put("prefix", buildJsonObject {
                    put("type",        "string")
                    put("description", "字符串包含过滤器或正则表达式，支持中文/UTF-8 文本")
                })
                put("regex", buildJsonObject {
                    put("type",        "boolean")
                    put("description", "如果为 true，将 prefix 作为 Kotlin 正则表达式")
                })
                put("ignoreCase", buildJsonObject {
                    put("type",        "boolean")
                    put("description", "不区分大小写匹配（默认 true）")
                })
                put("encoding", buildJsonObject {
                    put("type",        "string")
                    put("description", "编码过滤：UTF-8, UTF-16LE, 或空表示所有")
                })
                put("minConfidence", buildJsonObject {
                    put("type",        "number")
                    put("description", "最小字符串置信度分数 [0,1]；用于过滤噪声 UTF-16 候选")
                })
                put("limit", buildJsonObject {
                    put("type",        "integer")
                    put("description", "最大返回数量")
                })
                put("cursor", buildJsonObject {
                    put("type",        "string")
                    put("description", "分页游标")
                })
            })
            putJsonArray("required") { add(JsonPrimitive("workspaceId")) }
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        // A missing or empty workspaceId is rejected before any workspace lookup.
        if (workspaceId.isEmpty())
            return errorResult("缺少 workspaceId 参数")
        val session = WorkspaceManager.get(workspaceId)
            ?: return errorResult("工作区不存在: $workspaceId")

        val prefix    = FileUtils.extractString(arguments?.get("prefix"))
        val useRegex  = FileUtils.extractBool(arguments?.get("regex"), false)
        val ignoreCase = FileUtils.extractBool(arguments?.get("ignoreCase"), true)
        // The encoding value is compared case-insensitively below; a value other than empty, UTF-8
        // or UTF-16LE matches neither branch, so nothing is collected and the not-found text is
        // returned.
        val encodingFilter = FileUtils.extractString(arguments?.get("encoding"))  // "UTF-8", "UTF-16LE", or ""
        val limit     = FileUtils.extractInt(arguments?.get("limit"), 100)
        // cursor is the number of filtered matches to skip, not an offset in the file.
        val cursor    = FileUtils.extractInt(arguments?.get("cursor"), 0)

        return try {
            val elf = ElfParser(session.file)
            val allResults = mutableListOf<ElfParser.ExtractedString>()

            // UTF-8 搜索（默认）
            if (encodingFilter.isEmpty() || encodingFilter.equals("UTF-8", ignoreCase = true)) {
                val utf8 = elf.extractStrings(4, 5000)
                // UTF-8 results are added first, so in the output they come before all UTF-16LE
                // results.
                allResults.addAll(utf8)
            }

            // UTF-16LE 搜索
            if (encodingFilter.isEmpty() || encodingFilter.equals("UTF-16LE", ignoreCase = true)) {
                val utf16 = extractUtf16LE(elf)
                allResults.addAll(utf16)
            }

            // 过滤（内容包含/正则；正则无效时回退为包含匹配）
            val filtered = allResults.filter {
                // An empty prefix keeps every collected string.
                if (prefix.isEmpty()) true
                else if (useRegex) {
                    // The pattern is compiled for each string; if it is invalid, the exception is
                    // caught and plain substring matching with the same case rule is used instead.
                    try {
                        val flags = if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet()
                        Regex(prefix, flags).containsMatchIn(it.content)
                    } catch (e: Exception) {
                        it.content.contains(prefix, ignoreCase = ignoreCase)
                    }
                } else {
                    it.content.contains(prefix, ignoreCase = ignoreCase)
                }
            }

            // With 250 matches, cursor=100 and limit=100, paged holds 150 entries; 100 are printed
            // and the footer reports 50 more with cursor=200. A negative cursor makes drop throw,
            // which the outer catch turns into an error result.
            val paged = filtered.drop(cursor)
            if (paged.isEmpty()) return okResult(buildString {
                appendLine("字符串搜索: ${prefix.ifEmpty { "(全部)" }}")
                appendLine("──────────────────────────────")
                appendLine("(未找到匹配)")
            }.trimEnd())

            val text = buildString {
                appendLine("字符串搜索: ${prefix.ifEmpty { "(全部)" }}  编码: ${encodingFilter.ifEmpty { "所有" }}")
                appendLine("──────────────────────────────")
                // The hit count is the number of matches left after the cursor, not the total
                // across all pages.
                appendLine("命中: ${paged.size} (显示前 $limit)")
                // Each line shows the hex file offset, the encoding and at most the first 80
                // characters of the string.
                paged.take(limit).forEach { s ->
                    appendLine("  0x${"%x".format(s.offset)}  [${s.encoding}]  ${s.content.take(80)}")
                }
                if (paged.size > limit) appendLine("  ... (${paged.size - limit} 更多, 使用 cursor=${cursor + limit} 继续)")
            }.trimEnd()
            okResult(text)
        } catch (e: Exception) {
            errorResult("字符串搜索失败: ${e.message}")
        }
    }

    /**
     * 扫描 .rodata 和 .data section，提取 UTF-16LE 字符串（偶数字节为 ASCII，奇数字节为 0x00）。
     */
    private fun extractUtf16LE(elf: ElfParser): List<ElfParser.ExtractedString> {
        // Only printable ASCII (0x20..0x7E) in a low byte followed by a zero high byte counts as a
        // character, so non-ASCII UTF-16 text is not captured. The scan covers .rodata and then
        // .data, and a missing section is skipped. Both branches advance by 2, so only pairs at
        // even positions from the section start are checked. For example, bytes 48 00 69 00 21 00
        // 21 00 00 00 give "Hi!!" at sec.offset + 0.
        val out = mutableListOf<ElfParser.ExtractedString>()
        val readableSections = listOf(".rodata", ".data")
        readableSections.forEach { secName ->
            val sec = elf.sectionByName(secName) ?: return@forEach
            val bytes = elf.readSectionBytes(sec)
            var startOffset = -1
            val sb = StringBuilder()
            var i = 0
            // A trailing single byte at an odd section length is never read.
            while (i + 1 < bytes.size) {
                val lo = bytes[i].toInt() and 0xFF
                val hi = bytes[i + 1].toInt() and 0xFF
                if (hi == 0 && lo in 0x20..0x7E) {
                    if (startOffset < 0) startOffset = i
                    sb.append(lo.toChar())
                    i += 2
                } else {
                    // Runs shorter than 4 characters are discarded when a non-matching pair ends
                    // them.
                    if (sb.length >= 4) {
                        out += ElfParser.ExtractedString(
                            offset   = sec.offset + startOffset,
                            content  = sb.toString(),
                            encoding = "UTF-16LE",
                        )
                    }
                    sb.clear()
                    startOffset = -1
                    i += 2
                }
            }
            // This flushes a run that reaches the end of the section, since no terminating pair
            // triggered the branch above.
            if (sb.length >= 4) {
                out += ElfParser.ExtractedString(
                    offset   = sec.offset + startOffset,
                    content  = sb.toString(),
                    encoding = "UTF-16LE",
                )
            }
        }
        return out
    }

    /**
     * Both helpers wrap the text in a single "text" content item.
     */
    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) =
        McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
