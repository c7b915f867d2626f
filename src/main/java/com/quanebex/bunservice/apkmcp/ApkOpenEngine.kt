/*
 * Implements an MCP tool that opens an APK as a registered workspace and returns a plain-text
 * summary of it. execute checks the arguments and maps the current-apk alias to an APK file on
 * disk. It then asks ApkWorkspaceRegistry for a workspace and reads that workspace's zip. The
 * binary manifest is decoded with AxmlParser, and the zip entries are scanned for DEX and native
 * libraries. Every failure path returns a result flagged isError through errorResult instead of
 * throwing.
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * 打开 APK 工作区
 *
 * 支持用 "mt://current-apk" 分析当前已安装的 APK。
 */
class ApkOpenEngine : ToolEngine {
    /**
     * The schema requires only path; temporary is an optional boolean.
     */
    override val tool = McpTool(
        name = "mt_apk_open",
        description = "打开一个 APK 文件并创建工作区，返回 APK 的基本信息（包名、版本、权限、组件等）。" +
            "使用 mt://current-apk 分析当前运行的 APK（需先通过 mt_apk_list_available_apks 获取），" +
            "或传入 APK 文件路径。设置 temporary=true 用于一次性分析。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string")
                    put("description", "APK 文件路径，或 mt://current-apk")
                }
                putJsonObject("temporary") {
                    put("type", "boolean")
                    put("description", "是否临时工作区（默认 false）")
                }
            }
            putJsonArray("required") { add("path") }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) {
            return errorResult("Missing arguments")
        }

        val path = arguments["path"]?.jsonPrimitive?.content
?: return errorResult("Missing required parameter: path"
        )
        // toBoolean is true only for "true" in any letter case, so "yes", "1" or a missing value
        // all give false.
        val temporary = arguments["temporary"]?.jsonPrimitive?.content?.toBoolean() ?: false

        // 处理 mt://current-apk：在 /data/app 下的本应用目录中查找 APK
        val actualPath = if (path == "mt://current-apk") {
            val appDir = File("/data/app/com.quanebex.bunservice")
            if (!appDir.exists()) {
                return errorResult("Cannot resolve mt://current-apk")
            }
            // listFiles returns null if the path is not a readable directory. The first name
            // ending in lowercase ".apk" in listing order is used, so the match is case-sensitive
            // here, unlike the later extension check.
            appDir.listFiles()?.firstOrNull { it.name.endsWith(".apk") }?.absolutePath
                ?: return errorResult("Cannot resolve mt://current-apk")
        } else {
            path
        }

        val file = File(actualPath)
        if (!file.exists()) {
            return errorResult("File not found: $actualPath")
        }
        // The extension check ignores case, so "App.APK" is accepted.
        if (!file.name.endsWith(".apk", ignoreCase = true)) {
            return errorResult("Not an APK file: $actualPath")
        }

        return try {
            val workspace = ApkWorkspaceRegistry.create(file.absolutePath, temporary)
            // A workspace without an open zip ends the call with an error result.
            val zip = workspace.zipFile ?: return errorResult("Failed to open APK")

            // 提取 AndroidManifest.xml 信息
            val manifestEntry = zip.getEntry("AndroidManifest.xml")
            // The whole manifest entry is read into memory. A missing entry leaves null, so the
            // summary falls back to package "unknown" and omits the version and SDK lines.
            val manifestBytes = manifestEntry?.let { zip.getInputStream(it).use { s -> s.readBytes() } }

            val info = if (manifestBytes != null) {
                try {
                    AxmlParser(manifestBytes).parseManifest()
                } catch (e: Exception) {
                    // This return leaves execute directly, so a parse failure keeps its own
                    // message instead of the generic "Error:" prefix from the outer catch.
                    return errorResult("AXML parse error: ${e.message}")
                }
            } else null

            val pkg = info?.attr("manifest", "package") ?: "unknown"
            val minSdk = info?.attr("uses-sdk", "minSdkVersion") ?: ""
            val targetSdk = info?.attr("uses-sdk", "targetSdkVersion") ?: ""
            val versionName = info?.attr("manifest", "versionName") ?: ""
            val versionCode = info?.attr("manifest", "versionCode") ?: ""
            // An attribute counts as the name if it is exactly "name" or ends with a prefixed form
            // such as "android:name". Only permissions are deduplicated; component lists keep
            // repeats.
            val permissions = info?.tagsByName("uses-permission")?.mapNotNull { tag ->
                tag.attributes.find { it.name == "name" || it.name.endsWith(":name") }?.value
            }?.distinct() ?: emptyList()
            val activities = info?.tagsByName("activity")?.mapNotNull { tag ->
                tag.attributes.find { it.name == "name" || it.name.endsWith(":name") }?.value
            } ?: emptyList()
            val services = info?.tagsByName("service")?.mapNotNull { tag ->
                tag.attributes.find { it.name == "name" || it.name.endsWith(":name") }?.value
            } ?: emptyList()
            val receivers = info?.tagsByName("receiver")?.mapNotNull { tag ->
                tag.attributes.find { it.name == "name" || it.name.endsWith(":name") }?.value
            } ?: emptyList()

            // 提取 DEX 与 SO 文件列表
            val dexFiles = zip.entries().asSequence().filter { it.name.endsWith(".dex") }.toList()
            val soFiles = zip.entries().asSequence().filter { it.name.endsWith(".so") }.toList()

            val sb = buildString {
                append("APK: ${file.name}\n")
                append("大小: ${file.length()} bytes\n")
                append("包名: $pkg\n")
                // The version line appears only when versionName exists. An empty versionCode then
                // prints as "()".
                if (versionName.isNotEmpty()) append("版本: $versionName ($versionCode)\n")
                if (minSdk.isNotEmpty()) append("minSdk: $minSdk, targetSdk: $targetSdk\n")
                append("工作区: ${workspace.info.workspaceId} (temporary=$temporary)\n")
                append("DEX 文件: ${dexFiles.size} 个\n")
                for (dex in dexFiles) {
                    append("  - ${dex.name} (${dex.compressedSize}/${dex.size} bytes)\n")
                }
                append("SO 文件: ${soFiles.size} 个\n")
                // The ABI is the directory part without "lib/". For example,
                // "lib/arm64-v8a/libfoo.so" gives "arm64-v8a", while a root-level "libx.so" has no
                // slash and stays "libx.so".
                val abis = soFiles.map { it.name.substringBeforeLast('/').removePrefix("lib/") }
                for (abi in abis.distinct()) {
                    append("  - ABI: $abi\n")
                }
                if (permissions.isNotEmpty()) {
                    append("权限: ${permissions.size} 项\n")
                    // Output is capped at 20 permissions, 10 activities and 5 services or
                    // receivers. With 25 permissions, 20 are listed and then "... 共 25 项".
                    for (p in permissions.take(20)) append("  - $p\n")
                    if (permissions.size > 20) append("  ... 共 ${permissions.size} 项\n")
                }
                if (activities.isNotEmpty()) {
                    append("Activity: ${activities.size} 个\n")
                    for (a in activities.take(10)) append("  - $a\n")
                    if (activities.size > 10) append("  ... 共 ${activities.size} 个\n")
                }
                if (services.isNotEmpty()) {
                    append("Service: ${services.size} 个\n")
                    for (s in services.take(5)) append("  - $s\n")
                    if (services.size > 5) append("  ... 共 ${services.size} 个\n")
                }
                if (receivers.isNotEmpty()) {
                    append("Receiver: ${receivers.size} 个\n")
                    for (r in receivers.take(5)) append("  - $r\n")
                    if (receivers.size > 5) append("  ... 共 ${receivers.size} 个\n")
                }
            }

            // trimEnd drops the trailing newline left by the last appended line.
            McpToolResult(content = listOf(McpContent(type = "text", text = sb.trimEnd())), isError = false
            )
        } catch (e: Exception) {
            // Any other failure, such as I/O or registry errors, becomes error text. A
            // message-less exception prints as "Error: null".
            errorResult("Error: ${e.message}")
        }
    }

    /**
     * Wraps a message as a single text item with isError set, the shape used by every failure
     * return in execute.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)), isError = true
    )
}
