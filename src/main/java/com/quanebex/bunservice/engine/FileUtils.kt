/*
 * Holds the shared helpers behind the file tools: reading typed values from JSON arguments,
 * resolving paths, reading, writing, listing, deleting and batch-writing files, glob matching,
 * truncating output and producing a line diff. Almost every file operation first passes its path
 * through expandPath, so the process-wide volatile fields workDir and homeDir decide where `~` and
 * relative paths land. Deletion takes two calls: collectDeleteItems builds a preview list, and
 * executeDelete removes the entries of that list, deepest paths first. listDirectory, buildTree
 * and collectDeleteItems filter names through globMatch, which builds an anchored regex on each
 * call.
 */
package com.quanebex.bunservice.engine

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * 文件操作公共工具类
 *
 * 包含：JSON 参数提取、文件读写、目录操作、glob 匹配、文本处理等。
 */
object FileUtils {

    // ═══════════════════════════════════════════════════════════
    // JSON 参数提取工具
    // ═══════════════════════════════════════════════════════════

    /** 安全提取 JSON 字符串字段 */
    fun extractString(element: JsonElement?): String {
        // A missing element gives "", so callers can treat an absent field and an empty field the
        // same way.
        if (element == null) return ""
        // Primitive content comes back unquoted (JSON "a" gives a), while arrays and objects come
        // back as their JSON text (the array [1] gives "[1]").
        return when (element) {
            is JsonPrimitive -> element.content
            else -> element.toString()
        }
    }

    /** 安全提取 JSON 字符串字段（带默认值） */
    fun extractString(element: JsonElement?, default: String): String {
        // Both an empty string value and a missing field fall back to the default.
        return extractString(element).ifEmpty { default }
    }

    /** 安全提取 JSON int 字段（带默认值） */
    fun extractInt(element: JsonElement?, default: Int): Int {
        // Content that is not an integer, such as "3.5" or a JSON null (content "null"), fails
        // toIntOrNull and yields the default.
        return element?.let {
            when (it) {
                is JsonPrimitive -> it.content
                else -> it.toString()
            }.toIntOrNull()
        } ?: default
    }

    /** 安全提取 JSON bool 字段（带默认值） */
    fun extractBool(element: JsonElement?, default: Boolean): Boolean {
        return element?.let {
            val s = when (it) {
                is JsonPrimitive -> it.content
                else -> it.toString()
            }
            // Only "true" is compared without regard to case, while "1" and "yes" must match
            // exactly, so "YES" or "0" give false. A present element never yields the default.
            s.lowercase() == "true" || s == "1" || s == "yes"
        } ?: default
    }

    // ═══════════════════════════════════════════════════════════
    // 文本截断工具
    // ═══════════════════════════════════════════════════════════

    /** 截断结果 */
    data class TruncateResult(
        val text: String,
        val wasCut: Boolean,
        val originalLength: Int
    ) {
        override fun toString(): String =
            "TruncateResult(text=$text$wasCut, originalLength=$originalLength)"
    }

    /** 大输出截断阈值（字符） */
    const val TRUNCATE_LIMIT = 10240
    const val TRUNCATE_PREFIX = "..."

    /**
     * 截断超长文本，保留尾部关键信息。
     */
    fun truncateText(text: String, limit: Int = TRUNCATE_LIMIT): TruncateResult {
        val originalLength = text.length
        // A limit of zero or below turns truncation off and returns the text unchanged.
        if (limit <= 0 || originalLength <= limit) {
            return TruncateResult(text, false, originalLength)
        }
        // The prefix counts against the limit: 10250 chars with a limit of 10240 give "..." plus
        // the last 10237 chars. maxOf covers limits shorter than the prefix, where the result is
        // the prefix alone.
        val remainder = limit - TRUNCATE_PREFIX.length
        val tail = text.takeLast(maxOf(remainder, 0))
        return TruncateResult(TRUNCATE_PREFIX + tail, true, originalLength)
    }

    /**
     * 构建混合输出（内容 + ---METADATA--- + JSON 元数据）。
     */
    fun formatMixedOutput(content: String, metadata: JsonObject): String {
        // The metadata is written as compact JSON on a single line after the separator.
        val metaStr = metadata.toString()
        // This keeps the separator on its own line and avoids a blank line when the content
        // already ends with a newline.
        return if (content.endsWith("\n")) {
            "$content--- METADATA ---\n$metaStr"
        } else {
            "$content\n--- METADATA ---\n$metaStr"
        }
    }

    /** DSL 风格混合输出 */
    fun formatMixedOutput(content: String, metadataBuilder: JsonObjectBuilder.() -> Unit): String {
        // buildJsonObject runs the caller's builder lambda and passes the finished object to the
        // overload above.
        return formatMixedOutput(content, buildJsonObject(metadataBuilder))
    }

    // ═══════════════════════════════════════════════════════════
    // 工作目录与路径解析
    // ═══════════════════════════════════════════════════════════

    /** 可选的工作目录前缀 */
    @Volatile
    var workDir: String? = null

    /**
     * The app's storage root, set once by the Application at start. `~` and relative paths (when
     * no cd is in force) resolve here, so the file tools land in the same place on a device and
     * on a host JVM instead of in the JVM's user.home or working directory.
     */
    @Volatile
    var homeDir: String? = null

    /**
     * 展开 ~ 路径到用户主目录。
     * 相对路径会基于 workDir（如果设置了）解析为绝对路径。
     */
    fun expandPath(path: String): String {
        // Only the leading `~` is replaced, so "~/docs" gives home + "/docs". The home lookup
        // tries homeDir, then the JVM user.home property, then "/sdcard". A `~` path is never
        // joined with workDir.
        if (path.startsWith("~")) {
            val home = homeDir ?: System.getProperty("user.home") ?: "/sdcard"
            return home + path.substring(1)
        }

        // 相对路径 → 基于 workDir 转绝对路径
        val dir = workDir ?: homeDir
        // workDir takes precedence over homeDir. Absolute paths pass through unchanged, e.g.
        // workDir "/data/w" with "a/b.txt" gives "/data/w/a/b.txt". With neither field set, a
        // relative path is returned as is and resolves against the JVM working directory.
        return if (!File(path).isAbsolute && dir != null) {
            File(dir, path).path
        } else {
            path
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 文件大小 / 时间格式化
    // ═══════════════════════════════════════════════════════════

    /** 格式化文件大小为人可读字符串 */
    fun formatSize(bytes: Long): String = when {
        // Sizes under 1024 are printed as the plain byte count.
        bytes < 1024 -> "$bytes"
        bytes < 1024 * 1024 -> "".format(bytes / 1024.0)
        bytes < 1024 * 1024 * 1024 -> "".format(bytes / (1024.0 * 1024))
        else -> "".format(bytes / (1024.0 * 1024 * 1024))
    }

    /**
     * The timestamp uses the default locale and the JVM's default time zone, at minute precision.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /** 格式化时间戳 */
    fun formatTime(millis: Long): String = dateFormat.format(Date(millis))

    // ═══════════════════════════════════════════════════════════
    // Glob (* ?) 模糊匹配
    // ═══════════════════════════════════════════════════════════

    fun globMatch(name: String, pattern: String): Boolean {
        // The regex is rebuilt on every call and must match the whole name, with case sensitivity.
        val regex = globToRegex(pattern)
        return regex.matches(name)
    }

    private fun globToRegex(glob: String): Regex {
        // Anchoring at both ends means "*.kt" matches "a.kt" but not "a.kts".
        val sb = StringBuilder("^")
        for (c in glob) {
            // Only `*` and `?` act as wildcards. The listed characters are escaped to match
            // literally, and characters not listed, such as `[` and `]`, keep their regex meaning.
            when (c) {
                '*' -> sb.append(".*")
                '?' -> sb.append(".")
                '.', '(', ')', '{', '}', '+', '^', '$', '|', '\\', '%', '@' -> {
                    sb.append("\\").append(c)
                }
                else -> sb.append(c)
            }
        }
        sb.append("\$")
        return Regex(sb.toString())
    }

    // ═══════════════════════════════════════════════════════════
    // 文件读写（供 Executor 使用）
    // ═══════════════════════════════════════════════════════════

    /**
     * 读取文件行列表。
     * 内部使用 expandPath 和 File IO。
     */
    fun readFileLines(path: String): List<String> {
        // Kotlin's readLines decodes as UTF-8 and strips line terminators.
        val p = expandPath(path)
        return File(p).readLines()
    }

    /**
     * 读取文件全部为文本。
     */
    @Throws(FileNotFoundException::class)
    fun readFileContent(path: String): String {
        // The whole file is read into memory and decoded as UTF-8.
        val p = expandPath(path)
        return File(p).readText()
    }

    /**
     * 将行列表拼接后写回文件。
     */
    @Throws(IOException::class)
    fun writeFileLines(path: String, lines: List<String>) {
        val p = expandPath(path)
        File(p).writeText(lines.joinToString(""))
    }

    /**
     * 将内容写回文件。
     */
    @Throws(IOException::class)
    fun writeFileContent(path: String, content: String) {
        val p = expandPath(path)
        // writeText replaces any existing content and does not create missing parent directories.
        File(p).writeText(content)
    }

    /**
     * 计算文件行数（扫描整个文件）。
     * 注意：大文件可能较慢。
     */
    @Throws(FileNotFoundException::class)
    fun countLines(path: String): Int {
        val p = expandPath(path)
        val file = File(p)
        // useLines closes the reader after counting. An empty file gives 0, and a trailing newline
        // adds no extra line.
        return file.useLines { it.count() }
    }

    /**
     * 确保文件存在，不存在则创建父目录和空文件。
     * 返回 true 表示文件已存在或创建成功。
     */
    fun ensureFileExists(path: String): Boolean {
        val p = expandPath(path)
        val file = File(p)
        // Any existing path counts as success, including a directory.
        if (file.exists()) return true
        file.parentFile?.mkdirs()
        return try {
            // createNewFile returns false if the file appeared in the meantime, and any thrown
            // exception also maps to false.
            file.createNewFile()
        } catch (_: Exception) { false }
    }

    /**
     * 复制文件。
     */
    fun copyFile(src: String, dst: String): Boolean {
        return try {
            // An existing destination is replaced. Any failure gives false and its cause is
            // discarded.
            File(expandPath(src)).copyTo(File(expandPath(dst)), overwrite = true)
            true
        } catch (_: Exception) { false }
    }

    // ═══════════════════════════════════════════════════════════
    // 目录操作
    // ═══════════════════════════════════════════════════════════

    /** 目录条目 */
    data class DirEntry(
        val name: String,
        val isDirectory: Boolean,
        val size: Long,
        val lastModified: Long,
        val permissions: String
    )

    /**
     * 列出目录条目（带所有元数据）。
     * @param pattern glob 模式，不为空时只返回匹配的条目
     * @param dirsOnly 只返回目录
     * @param filesOnly 只返回文件
     */
    @Throws(FileNotFoundException::class)
    fun listDirectory(
        path: String,
        showHidden: Boolean = false,
        pattern: String? = null,
        dirsOnly: Boolean = false,
        filesOnly: Boolean = false
    ): List<DirEntry> {
        val p = expandPath(path)
        val dir = File(p)
        /**
         * The exception carries the caller's unexpanded path.
         */
        if (!dir.exists()) throw java.io.FileNotFoundException(path)
        if (!dir.isDirectory) throw IllegalArgumentException(path)

        /**
         * A null from listFiles (an I/O error) becomes an empty list. Entries keep the file
         * system's order and are not sorted. Setting both dirsOnly and filesOnly filters out every
         * entry.
         */
        val items = dir.listFiles()
            ?.filter { showHidden || !it.name.startsWith(".") }
            ?.filter { pattern == null || globMatch(it.name, pattern) }
            ?.filter { !dirsOnly || it.isDirectory }
            ?.filter { !filesOnly || !it.isDirectory }
            ?.map { f ->
                DirEntry(
                    name = f.name,
                    isDirectory = f.isDirectory,
                    size = if (f.isFile) f.length() else 0L,
                    lastModified = f.lastModified(),
                    permissions = getPermissions(f)
                )
            }
            ?: emptyList()

        return items
    }

    /**
     * Yields a four-char string such as "drwx" or "-rw-", reflecting this process's access rather
     * than owner, group or other bits.
     */
    private fun getPermissions(f: File): String {
        return buildString {
            append(if (f.isDirectory) 'd' else '-')
            append(if (f.canRead()) 'r' else '-')
            append(if (f.canWrite()) 'w' else '-')
            append(if (f.canExecute()) 'x' else '-')
        }
    }

    /**
     * 构建树形结构数据。
     * 返回 (TreeItem 列表, 是否被截断)
     */
    data class TreeItem(
        val name: String,
        val isDirectory: Boolean,
        val size: Long,
        val depth: Int,
        val prefix: String
    )

    /**
     * Walks depth-first, listing directories before files and sorting by name. The result pairs
     * the flat item list in display order with a flag that is set when maxItems stopped the walk
     * early.
     */
    @Throws(FileNotFoundException::class)
    fun buildTree(
        path: String,
        maxDepth: Int = 8,
        maxItems: Int = 500,
        showSize: Boolean = true,
        showHidden: Boolean = false,
        excludeDirs: List<String> = emptyList()
    ): Pair<List<TreeItem>, Boolean> {
        val p = expandPath(path)
        val root = File(p)
        if (!root.exists()) throw java.io.FileNotFoundException(path)
        if (!root.isDirectory) throw IllegalArgumentException(path)

        val items = mutableListOf<TreeItem>()
        /**
         * Once set, the flag makes every pending walk call return at once.
         */
        var truncated = false
        var totalItems = 0

        fun walk(dir: File, prefix: String, depth: Int) {
            // The root's children are at depth 1, so with maxDepth 8 entries down to depth 8 are
            // listed and nothing deeper is entered.
            if (depth > maxDepth || truncated) return
            // Sorting on false before true places directories first, followed by names in
            // case-sensitive order.
            val children = dir.listFiles()?.sortedWith(
                compareBy<File> { !it.isDirectory }.thenBy { it.name }
            )?.filter {
                // Hidden (dot-prefixed) entries are dropped at every level. excludeDirs globs
                // apply only to directory names, and an excluded directory is neither listed nor
                // entered.
                showHidden || !it.name.startsWith(".")
            }?.filter { f ->
                if (f.isDirectory) excludeDirs.none { globMatch(f.name, it) } else true
            } ?: return

            for ((i, child) in children.withIndex()) {
                // The count spans the whole walk, so with maxItems 500 the 501st entry sets the
                // flag instead of being added.
                if (totalItems >= maxItems) {
                    truncated = true
                    return
                }
                val isLast = i == children.size - 1
                val curPrefix = if (isLast) "" else ""
                val childPrefix = if (isLast) "    " else ""

                // Directories are shown with a trailing slash and a size of 0.
                val displayName = child.name + (if (child.isDirectory) "/" else "")
                items.add(
                    TreeItem(
                        name = displayName,
                        isDirectory = child.isDirectory,
                        size = if (child.isFile) child.length() else 0,
                        depth = depth,
                        prefix = prefix + curPrefix
                    )
                )
                totalItems++

                if (child.isDirectory && depth < maxDepth) {
                    // Recursing before moving to the next sibling places each directory's contents
                    // right after it in the list.
                    walk(child, prefix + childPrefix, depth + 1)
                }
            }
        }

        // 根目录本身作为第一个节点
        items.add(TreeItem(root.name + "/", true, 0, 0, ""))
        /**
         * The root node sits at depth 0 and does not count toward maxItems.
         */
        walk(root, "", 1)
        return items to truncated
    }

    // ═══════════════════════════════════════════════════════════
    // 删除操作
    // ═══════════════════════════════════════════════════════════

    data class DeleteItem(val path: String, val isDirectory: Boolean, val size: Long)

    /**
     * 收集待删除项（预览）。返回待删除条目列表。
     */
    @Throws(FileNotFoundException::class)
    fun collectDeleteItems(path: String, recursive: Boolean, pattern: String? = null): List<DeleteItem> {
        val p = expandPath(path)
        val target = File(p)
        if (!target.exists()) throw java.io.FileNotFoundException(path)

        val items = mutableListOf<DeleteItem>()
        if (target.isFile) {
            // For a single file, recursive is ignored, and a name that does not match the pattern
            // gives an empty list.
            if (pattern != null && !globMatch(target.name, pattern)) return items
            items.add(DeleteItem(target.absolutePath, false, target.length()))
            return items
        }

        /**
         * walkTopDown yields the target itself first, which is skipped. A non-recursive directory
         * contributes none of its children.
         */
        if (target.isDirectory && recursive) {
            // 递归收集
            target.walkTopDown().forEach { f ->
                if (f == target) return@forEach
                // The pattern is tested against each entry's name only, not its relative path.
                // Matching directories are added with size 0.
                if (pattern != null && !globMatch(f.name, pattern)) return@forEach
                items.add(DeleteItem(f.absolutePath, f.isDirectory, if (f.isFile) f.length() else 0))
            }
        }
        // With a pattern only the matches go; the folder itself stays. Without recursive only an empty folder goes.
        if (pattern == null && (recursive || target.list().isNullOrEmpty())) items.add(DeleteItem(target.absolutePath, target.isDirectory, 0))
        /**
         * For example, a non-recursive call on a folder holding one file returns an empty list. A
         * recursive call on a folder with two files returns three items, with the folder last.
         */
        return items
    }

    /**
     * 执行删除（按路径长度倒序删除）。
     */
    fun executeDelete(items: List<DeleteItem>): Pair<Int, Long> {
        // Taking longest paths first removes children before their parents. The sort is stable, so
        // entries of equal length keep their input order.
        val sorted = items.sortedByDescending { it.path.length } // 路径越长越先删除
        var success = 0
        var bytes = 0L
        for (item in sorted) {
            val f = File(item.path)
            // A directory item is removed with deleteRecursively, so it also takes any contents
            // still present. An item already removed along with an earlier directory fails to
            // delete, and its bytes are not counted.
            if (deleteRecursivelySafe(f)) {
                success++
                bytes += item.size
            }
        }
        return success to bytes
    }

    private fun deleteRecursivelySafe(f: File): Boolean {
        return try {
            // Exceptions such as SecurityException are reported as a failed delete.
            if (f.isDirectory) f.deleteRecursively() else f.delete()
        } catch (_: Exception) { false }
    }

    // ═══════════════════════════════════════════════════════════
    // 批量写入
    // ═══════════════════════════════════════════════════════════

    /** 批量写入条目 */
    data class BatchWriteItem(
        val path: String,
        val content: String,
        val existed: Boolean,
        val bytes: Int,
        val success: Boolean,
        val error: String? = null
    )

    /**
     * 批量写入多个文件。
     */
    fun batchWrite(
        files: List<Pair<String, String>>,
        backup: Boolean = true,
        createDirs: Boolean = true
    ): List<BatchWriteItem> {
        val results = mutableListOf<BatchWriteItem>()
        for ((path, content) in files) {
            // Each file is handled on its own: a failure is recorded and the loop continues, and
            // results follow the input order.
            val p = expandPath(path)
            val target = File(p)
            val existed = target.exists()
            // This is the UTF-8 byte count, not the char count, so "é" counts as 2.
            val bytes = content.toByteArray().size

            try {
                // The backup is written beside the target as path + ".bak", replacing any earlier
                // backup. If copying the backup throws, the target is left unwritten.
                if (backup && existed) {
                    val bak = File(p + ".bak")
                    target.copyTo(bak, overwrite = true)
                }
                if (createDirs) {
                    // With createDirs false and a missing parent, writeText throws and the item is
                    // recorded as failed.
                    target.parentFile?.mkdirs()
                }
                target.writeText(content)
                results.add(BatchWriteItem(path, content, existed, bytes, true))
            } catch (e: Exception) {
                // The error text can be null when the exception has no message.
                results.add(BatchWriteItem(path, content, existed, bytes, false, e.message))
            }
        }
        return results
    }

    // ═══════════════════════════════════════════════════════════
    // Unified Diff 生成
    // ═══════════════════════════════════════════════════════════

    /**
     * 生成简单的逐行 diff。
     */
    fun unifiedDiff(oldText: String, newText: String, fromFile: String = "", toFile: String = ""): String {
        // Splitting only on "\n" leaves any "\r" inside the lines, and "a\n" yields ["a", ""].
        val oldLines = oldText.split("\n")
        val newLines = newText.split("\n")

        val sb = StringBuilder()
        var changed = false
        val maxLen = maxOf(oldLines.size, newLines.size)

        // Lines are compared by index only, so inserting one line at the top shows every later
        // line as a - / + pair.
        for (i in 0 until maxLen) {
            val oldLine = oldLines.getOrNull(i) ?: ""
            val newLine = newLines.getOrNull(i) ?: ""

            // Past the end of the shorter text, the missing side counts as "", so an extra line
            // that is itself empty produces no output.
            if (oldLine != newLine) {
                changed = true
                if (i < oldLines.size) sb.appendLine("- $oldLine")
                if (i < newLines.size) sb.appendLine("+ $newLine")
            } else if (i < oldLines.size) {
                sb.appendLine("  $oldLine")
            }
        }

        // Identical texts give "", and otherwise the final newline is trimmed.
        return if (changed) sb.toString().trimEnd() else ""
    }
}
