/*
 * Replaces an inclusive, zero-based range of lines in a text file as a tool call, creating the
 * file and its folders when they are absent. execute reads the arguments through FileUtils and
 * splits the file into lines that keep their newline. It then normalizes and checks the range,
 * optionally patches newlines and drops new edge lines that repeat their neighbours, and writes
 * the spliced list back. A .bak copy is taken just before the write, and the catch-all handler
 * copies it back over the target. The reply is a status message plus diff, cut to a length limit,
 * followed by a JSON stats object.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.File
import java.io.FileNotFoundException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Serves the single replace_lines tool through ToolEngine: tool describes the call and execute
 * runs it.
 */
class ReplaceLinesEngine : ToolEngine {

    /**
     * The schema marks four fields required; auto_fix and truncate_limit are optional, and their
     * defaults come from the extraction calls in execute.
     */
    override val tool = McpTool(
        "replace_lines",
        "替换文件中指定行范围（0-based，包含两端）。自动创建文件及父目录，自动 .bak 备份，输出 unified diff。",
        buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject { put("type", "string"); put("description", "文件路径，支持 ~ 展开") })
                put("start_line", buildJsonObject { put("type", "integer"); put("description", "起始行号（包含）") })
                put("end_line", buildJsonObject { put("type", "integer"); put("description", "结束行号（包含），-1 表示到文件末尾") })
                put("new_content", buildJsonObject { put("type", "string"); put("description", "替换后的新内容") })
                put("auto_fix", buildJsonObject { put("type", "boolean"); put("description", "自动修复换行 + 相邻行重复跳过（默认 true）") })
                put("truncate_limit", buildJsonObject { put("type", "integer"); put("description", "输出截断长度上限，默认 10240") })
            })
            put("required", buildJsonArray {
                add(JsonPrimitive("path")); add(JsonPrimitive("start_line"))
                add(JsonPrimitive("end_line")); add(JsonPrimitive("new_content"))
            })
        }
    )

    /**
     * Rejected input comes back as an error result from errorResult rather than as a thrown
     * exception.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val path = FileUtils.extractString(arguments?.get("path"))
        if (path.isEmpty()) return errorResult("")

        // A missing start_line means 0 and a missing end_line means -1, so omitting both replaces
        // the whole file.
        val startLineRaw = FileUtils.extractInt(arguments?.get("start_line"), 0)
        val endLineRaw = FileUtils.extractInt(arguments?.get("end_line"), -1)
        val newContentRaw = FileUtils.extractString(arguments?.get("new_content"))
        val autoFix = FileUtils.extractBool(arguments?.get("auto_fix"), true)
        val truncateLimit = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        val absPath = FileUtils.expandPath(path)
        val backupPath = absPath + ".bak"
        val startLine = startLineRaw
        var endLine = endLineRaw
        var newContent = newContentRaw

        // 安全检查：自动创建文件/目录
        var autoCreated = false
        val safetyNotes = mutableListOf<String>()

        // Creation runs before any range check, so a request rejected later still leaves the new
        // empty file behind.
        if (!File(absPath).exists()) {
            try {
                File(absPath).parentFile?.mkdirs()
                File(absPath).createNewFile()
                safetyNotes.add("目标文件不存在，已自动创建空文件。")
                autoCreated = true
            } catch (e: Exception) { return errorResult("无法创建文件: ${e.message}") }
        }

        try {
            // Lines keep their ends, as the new content's lines do below: split after each "\n" (the last
            // piece is empty when the file ends with one), so untouched lines are written back as they were.
            val fileLines = FileUtils.readFileContent(absPath).split(Regex("(?<=\n)")).filter { it.isNotEmpty() }.toMutableList()
            val totalLines = fileLines.size

            // 空文件边界处理
            if (totalLines == 0) {
                if (!autoCreated) safetyNotes.add("")
                if (startLine != 0) return errorResult("文件为空，起始行必须为 0")
                if (endLine != -1 && endLine != 0) safetyNotes.add("范围不符合预期：文件为空，结束行必须为 -1 或 0，已自动修复")
                endLine = -1
            }

            // 范围校验
            if (startLine < 0) return errorResult("起始行号必须 >= 0")
            if (endLine < -1) return errorResult("结束行号必须 >= -1")
            // Clamp to the last index: with 3 lines, end_line -1 or 7 both become 2.
            if (endLine == -1 || endLine >= totalLines) {
                endLine = if (totalLines > 0) totalLines - 1 else 0
            }
            if (totalLines > 0 && startLine > endLine) {
                return errorResult("$startLine$endLine")
            }
            if (totalLines > 0 && startLine >= totalLines) {
                return errorResult("$startLine 超出文件范围（共 $totalLines")
            }

            // 提取旧内容
            val oldLines = if (totalLines == 0) emptyList() else fileLines.subList(startLine, endLine + 1)
            val oldContentText = oldLines.joinToString("")

            // 换行修复：覆盖范围
            val autoFixWarnings = mutableListOf<String>()
            // Continuing that example, new_content "x" becomes "x\n" because the old text ended
            // with a newline, so line c's terminator is not lost.
            if (autoFix && oldLines.isNotEmpty()) {
                if (oldContentText.endsWith('\n') && !newContent.endsWith('\n')) {
                    newContent += "\n"
                    autoFixWarnings.add("已自动在末尾补换行（原内容以换行结尾）")
                }
                // This only fires when the first replaced line is a bare "\n", that is, a blank
                // line.
                if (oldContentText.startsWith('\n') && !newContent.startsWith('\n')) {
                    newContent = "\n$newContent"
                    autoFixWarnings.add("已自动在开头补换行（原内容以换行开头）")
                }
            }

            // 备份
            FileUtils.copyFile(absPath, backupPath)

            // 构建新内容行列表
            var newLines = if (newContent.isEmpty()) emptyList()
            else newContent.split(Regex("(?<=\n)")).filter { it.isNotEmpty() }

            // 新内容不以换行结尾时单独处理最后一行
            if (!newContent.endsWith('\n')) {
                newLines = if (newLines.isNotEmpty()) {
                    newLines.dropLast(1) + listOf(newLines.last().trimEnd(*charArrayOf()))
                } else emptyList()
            }

            // 相邻行重复跳过
            val duplicateSkipWarnings = mutableListOf<String>()
            var actualNewLines = newLines.toMutableList()
            // Comparison uses trimmed text: if the line before start is "}" and the new first line
            // is "  }\n", the new line is dropped. At the file end, getOrNull gives null, so the
            // last line is never dropped.
            if (autoFix && startLine > 0 && totalLines > 0 && actualNewLines.isNotEmpty()) {
                val prevLine = fileLines[startLine - 1].trim()
                if (actualNewLines.first().trim() == prevLine) {
                    duplicateSkipWarnings.add("新内容第一行与上一行重复，已跳过: ${actualNewLines.removeAt(0).trim()}")
                }
                if (actualNewLines.isNotEmpty() && actualNewLines.last().trim() == fileLines.getOrNull(endLine + 1)?.trim()) {
                    duplicateSkipWarnings.add("新内容最后一行与下一行重复，已跳过: ${actualNewLines.removeAt(actualNewLines.lastIndex).trim()}")
                }
            }

            // 执行替换
            val finalLines = if (totalLines == 0) actualNewLines
            else fileLines.subList(0, startLine) + actualNewLines + fileLines.subList(endLine + 1, totalLines)
            FileUtils.writeFileLines(absPath, finalLines)

            // 生成 diff
            val diff = FileUtils.unifiedDiff(oldContentText, newContent)

            // 构建输出
            val msgParts = mutableListOf("替换成功（行 $startLine ~ $endLine")
            if (safetyNotes.isNotEmpty()) msgParts.add(safetyNotes.joinToString("; "))
            if (autoFixWarnings.isNotEmpty()) msgParts.add(autoFixWarnings.joinToString("; "))
            if (duplicateSkipWarnings.isNotEmpty()) msgParts.add(duplicateSkipWarnings.joinToString("; "))
            // The message parts are joined with no separator, then a newline and the diff follow.
            val fullOutput = msgParts.joinToString("") + "\n" + (diff.ifEmpty { "" })

            // Only the truncated text is used; the second element of the pair is ignored.
            val (output, _) = FileUtils.truncateText(fullOutput, truncateLimit)

            val statsJson = buildJsonObject {
                put("", buildJsonObject {
                    put("", startLine); put("", endLine)
                    put("", if (totalLines > 0) endLine - startLine + 1 else 0)
                })
                put("", autoFix)
                put("", oldContentText.length); put("", newContent.length)
                put("", oldLines.size); put("", actualNewLines.size)
                put("自动创建文件", autoCreated)
                // Each warning key holds JSON null when the list is empty, otherwise the warnings
                // joined by "; ".
                if (autoFixWarnings.isEmpty()) put("换行修补警告", JsonNull) else put("换行修补警告", autoFixWarnings.joinToString("; "))
                if (duplicateSkipWarnings.isEmpty()) put("相邻行重复跳过", JsonNull) else put("相邻行重复跳过", duplicateSkipWarnings.joinToString("; "))
            }

            return okResult(FileUtils.formatMixedOutput(output, statsJson))
        } catch (e: FileNotFoundException) {
            // A missing file reports only the path as given by the caller, before ~ expansion.
            return errorResult("${path}")
        } catch (e: Exception) {
            // Any other failure copies the .bak file back over the target before reporting the
            // exception message.
            FileUtils.copyFile(backupPath, absPath)
            return errorResult("${e.message}")
        }
    }

    /**
     * Parses the element's JSON text, so a number sent as a JSON string keeps its quotes, fails
     * toIntOrNull and yields the default.
     */
    private fun intArg(args: JsonObject?, key: String, default: Int): Int {
        val el: JsonElement = args?.get(key) ?: return default
        return el.toString().trim(*charArrayOf()).toIntOrNull() ?: default
    }
    private fun boolArg(args: JsonObject?, key: String, default: Boolean): Boolean {
        val el: JsonElement = args?.get(key) ?: return default
        // Only true, 1 or yes (case-insensitive) count as true. Any other present value gives
        // false, not the default.
        val s = el.toString().trim(*charArrayOf()).lowercase(); return s == "true" || s == "1" || s == "yes"
    }
    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * The second argument marks the result as an error; okResult leaves it unset.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
