/*
 * Exposes a find-and-replace tool for one file. execute reads the string, boolean and integer
 * arguments and, when asked, pads newText with newlines to match oldText. It then reads the file
 * and replaces either literal text or a regular expression, at every match or only at the first
 * count matches. When the result equals the original, nothing is written; otherwise the file is
 * copied to path.bak and overwritten, and a unified diff with any warnings is returned, truncated
 * to truncate_limit. A failure after a successful backup copies the backup back over the file.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.FileNotFoundException

/**
 * replace_text — 在文件中替换文本（支持纯文本 / 正则）
 * 自动 .bak 备份，diff 输出，未匹配不写入，文件不存在报错
 */
class ReplaceTextEngine : ToolEngine {
    /**
     * Declares the JSON schema offered to clients; only path, old_text and new_text are required,
     * and the other arguments fall back to the defaults read in execute.
     */
    override val tool = McpTool(
        "replace_text",
        "在文件中查找并替换文本（支持纯文本或正则表达式）。自动 .bak 备份，输出 unified diff，未匹配不修改。",
        buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string"); put("description", "文件路径，支持 ~ 展开")
                })
                put("old_text", buildJsonObject {
                    put("type", "string"); put("description", "要查找的文本（若 use_regex=true 则为正则模式）")
                })
                put("new_text", buildJsonObject {
                    put("type", "string"); put("description", "替换后的文本（支持 \$1、\$2 等反向引用）")
                })
                put("use_regex", buildJsonObject {
                    put("type", "boolean"); put("description", "是否启用正则表达式模式（默认 false）")
                })
                put("count", buildJsonObject {
                    put("type", "integer"); put("description", "")
                })
                put("auto_fix_newline", buildJsonObject {
                    put("type", "boolean"); put("description", "自动修补行首/行尾换行以避免粘连（默认 true）")
                })
                put("truncate_limit", buildJsonObject {
                    put("type", "integer"); put("description", "输出截断长度上限，默认 10240")
                })
            })
            put("required", JsonArray(listOf(
                JsonPrimitive("path"),
                JsonPrimitive("old_text"),
                JsonPrimitive("new_text")
            )))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val path = FileUtils.extractString(arguments?.get("path"))
        // An empty path ends the call before the file is touched.
        if (path.isEmpty()) return errorResult("")

        var oldText = FileUtils.extractString(arguments?.get("old_text"))
        var newText = FileUtils.extractString(arguments?.get("new_text"))
        val useRegex = FileUtils.extractBool(arguments?.get("use_regex"), false)
        // A negative count, which is the default -1, means every match is replaced; zero or more
        // caps the number of replacements.
        val maxCount = FileUtils.extractInt(arguments?.get("count"), -1)
        val autoFix = FileUtils.extractBool(arguments?.get("auto_fix_newline"), true)
        val truncateLimit = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        val fullPath = FileUtils.expandPath(path)
        val backupPath = fullPath + ".bak"
        val warnings = mutableListOf<String>()
        // Becomes true only once copyFile reports success, so the catch block restores the file
        // only from a backup that this call made.
        var backedUp = false

        try {
            // 换行修补
            if (autoFix) {
                // Example with auto-fix on: oldText "foo\n" and newText "bar" turn the replacement
                // into "bar\n", so the next line does not run onto bar.
                if (oldText.endsWith('\n') && !newText.endsWith('\n')) {
                    newText += '\n'
                    warnings.add("已自动在末尾补换行（原匹配以换行结尾）")
                }
                if (oldText.startsWith('\n') && !newText.startsWith('\n')) {
                    newText = '\n' + newText
                    warnings.add("已自动在开头补换行（原匹配以换行开头）")
                }
            } else {
                // With auto-fix off, the texts are left unchanged and the same mismatches only add
                // warnings.
                if (oldText.endsWith('\n') && !newText.endsWith('\n')) {
                    warnings.add("风险：原匹配以换行结尾，但替换内容末尾无换行，可能造成粘连")
                }
                if (oldText.startsWith('\n') && !newText.startsWith('\n')) {
                    warnings.add("风险：原匹配以换行开头，但替换内容开头无换行，可能造成粘连")
                }
            }

            val originalContent = FileUtils.readFileContent(fullPath)

            val (replaced, count) = if (useRegex) {
                val pattern = try {
                    // MULTILINE lets ^ and $ match at each line boundary, and DOT_MATCHES_ALL lets
                    // . match newlines, so one pattern can span several lines.
                    Regex(oldText, setOf(RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL))
                } catch (e: Exception) {
                    // An invalid pattern returns an error before anything is backed up or written.
                    return errorResult("" + e.message)
                }
                // The reported count comes from a separate pass over the original text, capped at
                // maxCount when a limit is set.
                val c = if (maxCount >= 0) pattern.findAll(originalContent).take(maxCount).count()
                else pattern.findAll(originalContent).count()
                val result = if (maxCount >= 0) {
                    // appendReplacement expands $1, $2 as replace(input, newText) does
                    val m = pattern.toPattern().matcher(originalContent)
                    val sb = StringBuffer()
                    var replaced = 0
                    // The post-increment tests the limit before find(), so maxCount 2 replaces at
                    // most two matches and 0 replaces none. appendTail then copies everything
                    // after the last replaced match.
                    while (replaced++ < maxCount && m.find()) m.appendReplacement(sb, newText)
                    m.appendTail(sb).toString()
                } else {
                    pattern.replace(originalContent, newText)
                }
                result to c
            } else {
                // Splitting on the literal gives one more piece than there are occurrences:
                // "a,b,c" split on "," gives 3 pieces, so the count is 2.
                val c = if (maxCount < 0) originalContent.split(oldText).size - 1
                else {
                    var occ = 0
                    var start = 0
                    // Each search resumes after the previous match, so occurrences never overlap:
                    // "aaaa" with oldText "aa" counts 2.
                    while (occ < maxCount) {
                        val idx = originalContent.indexOf(oldText, start)
                        if (idx == -1) break
                        occ++; start = idx + oldText.length
                    }
                    occ
                }
                val result = if (maxCount >= 0) {
                    // 仅替换前 maxCount 处匹配
                    val sb = StringBuilder()
                    var pos = 0
                    var done = 0
                    while (done < maxCount) {
                        val idx = originalContent.indexOf(oldText, pos)
                        if (idx == -1) break
                        // Appends the unchanged span before the match, then the replacement; this
                        // branch inserts newText as is, with no $ expansion.
                        sb.append(originalContent, pos, idx).append(newText)
                        pos = idx + oldText.length
                        done++
                    }
                    sb.append(originalContent, pos, originalContent.length).toString()
                } else {
                    originalContent.replace(oldText, newText)
                }
                result to c
            }

            // Covers no match, a count of 0, or a replacement equal to the matched text; in these
            // cases the file is neither backed up nor rewritten.
            if (replaced == originalContent) {
                return okResult(FileUtils.formatMixedOutput("", buildJsonObject {
                    put("", path)
                }))
            }

            // The copy is made before the write so that a failed write can be rolled back from it.
            backedUp = FileUtils.copyFile(fullPath, backupPath)
            FileUtils.writeFileContent(fullPath, replaced)

            val diff = FileUtils.unifiedDiff(originalContent, replaced)
            var header = "替换完成，共替换 ${count}" + ""
            if (warnings.isNotEmpty()) header += "" + warnings.joinToString("; ")
            val fullOutput = header + "\n" + (if (diff.isEmpty()) "" else diff)
            // Only the truncated text is kept; the second value returned by truncateText is
            // discarded.
            val (finalText, _) = FileUtils.truncateText(fullOutput, truncateLimit)

            val meta = buildJsonObject {
                put("", path)
                put("", backupPath)
                put("", useRegex)
                put("", count)
                // Both lengths count UTF-16 chars, the unit String.length uses.
                put("", originalContent.length)
                put("", replaced.length)
                if (warnings.isNotEmpty()) {
                    put("换行修补警告", warnings.joinToString("; "))
                } else {
                    put("换行修补警告", JsonNull)
                }
            }

            return okResult(FileUtils.formatMixedOutput(finalText, meta))

        } catch (e: FileNotFoundException) {
            // A FileNotFoundException is reported with the path and does not reach the restore
            // step below.
            return errorResult("" + path)
        } catch (e: Exception) {
            // Only this call's backup is put back; an older one would undo edits made since
            if (backedUp) FileUtils.copyFile(backupPath, fullPath)
            return errorResult("" + e.message)
        }
    }

    private fun intArg(args: JsonObject?, key: String, default: Int): Int {
        val v = args?.get(key) ?: return default
        return v.toString().trim(*charArrayOf()).toIntOrNull() ?: default
    }

    private fun boolArg(args: JsonObject?, key: String, default: Boolean): Boolean {
        val v = args?.get(key) ?: return default
        val s = v.toString().trim(*charArrayOf()).lowercase()
        return s == "true" || s == "1" || s == "yes"
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * Differs from okResult only by passing true as the extra McpToolResult argument.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
