/*
 * Implements the so_open tool: execute reads the action argument and routes to a list branch, an
 * open_url branch or, for any other value, the open branch. The list branch asks WorkspaceManager
 * for files and prints one tagged line per file. Both open branches call WorkspaceManager.open,
 * classify the file with detectFileType, and build a text summary plus a JSON object that
 * FileUtils.formatMixedOutput combines into one result. Exceptions in the open paths are caught
 * and returned through errorResult, and the class keeps no state between calls.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * so_open 引擎 — 打开 .so 文件、创建工作区、列出可用文件
 *
 * 所有 so 文件操作必须从此开始：so_open(path="/path/to/file.so")
 */
class SoOpenEngine : ToolEngine {

    /**
     * Overrides the ToolEngine default of false for this tool.
     */
    override val heavy = true

    /**
     * The schema marks no property as required, so execute itself checks the inputs: path or
     * filePath for open, url for open_url.
     */
    override val tool = McpTool(
        name = "so_open",
        description = "【SO 分析入口】打开 SO/ELF/APK/DEX 文件并创建工作区。" +
                "所有 .so/ELF 文件操作必须从 so_open 开始。" +
                "action=open（默认）打开指定路径；action=list 列出可用文件；action=open_url 下载远程 SO 后打开。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") {
                    put("type", "string")
                    put("description", "open（默认）| list | open_url")
                }
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "文件绝对路径或相对路径（action=open）。支持 ~ 展开。")
                }
                putJsonObject("filePath") {
                    put("type", "string")
                    put("description", "path 的别名")
                }
                putJsonObject("url") {
                    put("type", "string")
                    put("description", "http(s) URL，指向 .so/ELF 文件（action=open_url）")
                }
                putJsonObject("outputName") {
                    put("type", "string")
                    put("description", "下载后保存的文件名（action=open_url）")
                }
                putJsonObject("prefix") {
                    put("type", "string")
                    put("description", "路径/文件名前缀过滤（action=list）")
                }
                putJsonObject("limit") {
                    put("type", "integer")
                    put("description", "最大返回数量（action=list），默认 50")
                }
                putJsonObject("cursor") {
                    put("type", "string")
                    put("description", "分页游标（action=list）")
                }
                putJsonObject("temporary") {
                    put("type", "boolean")
                    put("description", "临时工作区，不持久化（action=open/open_url）")
                }
            }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // A missing action defaults to "open". An unrecognised value such as "delete" is not
        // rejected and falls through to the open branch at the end.
        val action = FileUtils.extractString(arguments?.get("action"), "open")

        // ===== list =====
        if (action == "list") {
            // An empty prefix becomes null, so listFiles receives null instead of "" and the
            // output reports "无".
            val prefix = FileUtils.extractString(arguments?.get("prefix")).ifEmpty { null }
            // A missing limit defaults to 50. The value is passed to listFiles unchanged, with no
            // range check here.
            val limit = FileUtils.extractInt(arguments?.get("limit"), 50)
            val files = WorkspaceManager.listFiles(prefix, limit)
            // An empty listing is still a normal result, not an error, and echoes the prefix and
            // limit that produced it.
            if (files.isEmpty()) {
                return okResult(
                    FileUtils.formatMixedOutput(
                        "(未找到二进制文件)",
                        buildJsonObject {
                            put("前缀", prefix ?: "无")
                            put("上限", limit)
                        }
                    )
                )
            }
            // Extensions are matched case-insensitively, so "LIB.SO" gets "[SO] ". That tag
            // carries a trailing space so every tag is five characters wide and the paths line up.
            val lines = files.mapIndexed { i, f ->
                val typeTag = when {
                    f.name.endsWith(".apk", true) -> "[APK]"
                    f.name.endsWith(".dex", true) -> "[DEX]"
                    f.name.endsWith(".so", true) -> "[SO] "
                    f.name.endsWith(".bin", true) -> "[BIN]"
                    f.name.endsWith(".elf", true) -> "[ELF]"
                    else -> "[???]"
                }
                // Right-aligns the 1-based index to three characters: i=0 gives "  1", i=99 gives
                // "100", and numbers past 999 grow wider.
                val idx = "%3d".format(i + 1)
                "$idx. $typeTag ${f.absolutePath}  (${FileUtils.formatSize(f.length())})"
            }
            return okResult(
                FileUtils.formatMixedOutput(
                    "找到 ${files.size} 个文件:\n${lines.joinToString("\n")}",
                    buildJsonObject {
                        put("数量", files.size)
                        put("前缀", prefix ?: "无")
                        put("上限", limit)
                    }
                )
            )
        }

        // ===== open_url =====
        if (action == "open_url") {
            val url = FileUtils.extractString(arguments?.get("url"))
            // Returns early, so no download is attempted without a url.
            if (url.isEmpty()) return errorResult("action=open_url 需要 url 参数")
            // May be empty; it is passed to downloadAndOpen unchanged.
            val outputName = FileUtils.extractString(arguments?.get("outputName"))
            return try {
                // The downloaded file's local path then goes through the same
                // WorkspaceManager.open call as the open action. Both calls share one try, so a
                // failed download and a failed open give the same error prefix.
                val localPath = WorkspaceManager.downloadAndOpen(url, outputName)
                val ws = WorkspaceManager.open(localPath)
                val fileType = detectFileType(ws.file)
                // Unlike the open branch, this summary and its JSON omit the opening time. trimEnd
                // drops the final newline.
                val text = buildString {
                    append("✓ 已下载并创建工作区\n")
                    append("  ID: ${ws.id}\n")
                    append("  文件: ${ws.file.name}\n")
                    append("  路径: ${ws.file.absolutePath}\n")
                    append("  大小: ${FileUtils.formatSize(ws.size)}\n")
                    append("  类型: $fileType\n")
                    append("  MD5(短): ${ws.md5Short}\n")
                }.trimEnd()
                val structured = buildJsonObject {
                    put("workspaceId", ws.id)
                    put("fileName", ws.file.name)
                    put("filePath", ws.file.absolutePath)
                    put("fileSize", ws.size)
                    put("fileType", fileType)
                    put("md5Short", ws.md5Short)
                }
                okResult(
                    FileUtils.formatMixedOutput(text, structured)
                )
            } catch (e: Exception) {
                errorResult("下载或打开失败: ${e.message}")
            }
        }

        // ===== open =====
        val path = FileUtils.extractString(arguments?.get("path"))
            .ifBlank { FileUtils.extractString(arguments?.get("filePath")) }
        // The filePath alias is consulted only when path is blank. The result is empty only if
        // neither argument gave text.
        if (path.isEmpty()) return errorResult("缺少 path 参数")
        return try {
            // Any exception from opening, such as a missing file, becomes an error result carrying
            // the exception message.
            val ws = WorkspaceManager.open(path)
            val fileType = detectFileType(ws.file)
            val text = buildString {
                append("✓ 工作区已创建\n")
                append("  ID: ${ws.id}\n")
                append("  文件: ${ws.file.name}\n")
                append("  路径: ${ws.file.absolutePath}\n")
                append("  大小: ${FileUtils.formatSize(ws.size)}\n")
                append("  类型: $fileType\n")
                append("  MD5(短): ${ws.md5Short}\n")
                append("  打开时间: ${FileUtils.formatTime(ws.openedAt)}\n")
            }.trimEnd()
            val structured = buildJsonObject {
                put("workspaceId", ws.id)
                put("fileName", ws.file.name)
                put("filePath", ws.file.absolutePath)
                put("fileSize", ws.size)
                put("fileType", fileType)
                put("md5Short", ws.md5Short)
                // The JSON carries the raw openedAt value, while the text shows it formatted by
                // FileUtils.formatTime.
                put("openedAt", ws.openedAt)
            }
            okResult(FileUtils.formatMixedOutput(text, structured))
        } catch (e: Exception) {
            errorResult("打开文件失败: ${e.message}")
        }
    }

    /** 检测文件类型（魔数 + 扩展名） */
    private fun detectFileType(file: File): String {
        // Lowercasing makes the extension checks case-insensitive, matching the list branch.
        val name = file.name.lowercase()
        // 先按扩展名
        if (name.endsWith(".apk")) return "APK"
        if (name.endsWith(".dex")) return "DEX"
        if (name.endsWith(".so")) return "ELF (SO)"
        // The extension wins over the contents: a file named "x.so" reports "ELF (SO)" without any
        // bytes being read.
        if (name.endsWith(".bin")) return "RAW"
        if (name.endsWith(".elf")) return "ELF"

        // 再按魔数
        return try {
            // readNBytes returns fewer than four bytes for a short file, which is why every case
            // below checks the size first. use closes the stream.
            val magic = file.inputStream().use { it.readNBytes(4) }
            when {
                // 0x7F followed by "ELF" is the ELF header magic.
                magic.size >= 4 && magic[0] == 0x7F.toByte() &&
                        magic[1] == 'E'.code.toByte() &&
                        magic[2] == 'L'.code.toByte() &&
                        magic[3] == 'F'.code.toByte() -> "ELF"
                // "PK" followed by 0x03 0x04 is the ZIP local file header that APK files begin
                // with.
                magic.size >= 4 && magic[0] == 0x50.toByte() && magic[1] == 0x4B.toByte() &&
                        magic[2] == 0x03.toByte() && magic[3] == 0x04.toByte() -> "ZIP/APK"
                // "dex" followed by a newline is the start of the DEX header.
                magic.size >= 4 && magic[0] == 0x64.toByte() && magic[1] == 0x65.toByte() &&
                        magic[2] == 0x78.toByte() && magic[3] == 0x0A.toByte() -> "DEX"
                else -> "UNKNOWN"
            }
        } catch (e: Exception) {
            "UNKNOWN"
        }
    }

    /**
     * Wraps the text as a single "text" content item with no error flag.
     */
    private fun okResult(text: String): McpToolResult =
        McpToolResult(listOf(McpContent("text", text)))

    /**
     * Passes true as the second argument, which the error paths use to mark a failed call.
     */
    private fun errorResult(msg: String): McpToolResult =
        McpToolResult(listOf(McpContent("text", msg)), true)
}
