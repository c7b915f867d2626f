/*
 * Exposes an MCP tool that returns text from an APK workspace's ZIP. The workspace is looked up
 * through ApkWorkspaceRegistry.useZip, then the locator prefix picks a branch: raw entry text,
 * AXML decoded by AxmlParser, or class and method listings gathered by DexParser from every .dex
 * entry. Each branch cuts its output to maxChars. success and error wrap the text in a one-item
 * McpToolResult, and error also sets isError.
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

class ApkReadTextEngine : ToolEngine {

    override val tool = McpTool(
        name = "mt_apk_read_text",
        description = "读取 APK 工作区中的文本内容：ZIP 文件文本、smali 代码或 AXML 解码文本。",
        inputSchema = JsonObject(
            mapOf(
                "type" to JsonPrimitive("object"),
                "properties" to JsonObject(
                    mapOf(
                        "workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"))),
                        "locator" to JsonObject(mapOf(
                            "type" to JsonPrimitive("string"),
                            "description" to JsonPrimitive("定位符：zip_entry:路径, axml:路径, dex_class:Lcom/example/Foo;")
                        )),
                        "limit" to JsonObject(mapOf("type" to JsonPrimitive("integer"), "description" to JsonPrimitive("行数限制"))),
                        "maxChars" to JsonObject(mapOf("type" to JsonPrimitive("integer"), "description" to JsonPrimitive("字符数限制")))
                    )
                ),
                "required" to JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("locator")))
            )
        )
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        arguments ?: return error("Missing arguments")
        val workspaceId = arguments["workspaceId"]?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        val locator = arguments["locator"]?.jsonPrimitive?.content ?: return error("Missing locator")
        // maxChars falls back to 49152 when it is absent or not an integer; a negative value makes
        // take throw, and the outer catch turns that into an error result.
        val maxChars = arguments["maxChars"]?.jsonPrimitive?.content?.toIntOrNull() ?: 49152

        // A null here means the id is unknown or the workspace is closed; this method never closes
        // the returned ZipFile.
        val zip = ApkWorkspaceRegistry.useZip(workspaceId) ?: return error("Workspace not found or closed: $workspaceId")

        // Early returns inside the branches leave execute directly, and any exception thrown while
        // reading or parsing becomes an error result carrying the exception message.
        return try {
            when {
                locator.startsWith("zip_entry:") -> {
                    val entryPath = locator.removePrefix("zip_entry:")
                    val entry = zip.getEntry(entryPath) ?: return error("ZIP entry not found: $entryPath")
                    // Directories have no content to read, so they are rejected before the stream
                    // is opened.
                    if (entry.isDirectory) return error("$entryPath is a directory")
                    val data = zip.getInputStream(entry).use { it.readBytes() }
                    // Binary entries get a pointer to mt_apk_read_zip_bytes instead of their
                    // content; other entries are decoded as UTF-8 and then cut to maxChars.
                    val text = if (isBinaryData(data)) "(NOT_TEXT_ENTRY) 二进制文件，使用 mt_apk_read_zip_bytes 查看原始字节"
                               else data.decodeToString().take(maxChars)
                    success(text)
                }
                locator.startsWith("axml:") -> {
                    val entryPath = locator.removePrefix("axml:")
                    val entry = zip.getEntry(entryPath) ?: return error("AXML entry not found: $entryPath")
                    val data = zip.getInputStream(entry).use { it.readBytes() }
                    // A parse failure yields placeholder text as a success, not an error result.
                    val text = try { AxmlParser(data).extractText() } catch (_: Exception) { "(AXML parse failed)" }
                    success(text.take(maxChars))
                }
                locator.startsWith("dex_class:") -> {
                    val className = locator.removePrefix("dex_class:")
                    val sb = StringBuilder()
                    // Every .dex entry is scanned, so a class present in several dex files
                    // contributes one block per file.
                    for (entry in zip.entries().asSequence().filter { it.name.endsWith(".dex") }) {
                        val dexData = zip.getInputStream(entry).use { it.readBytes() }
                        val parser = DexParser(dexData)
                        for (classDef in parser.getClasses()) {
                            if (classDef.descriptor == className) {
                                sb.appendLine("// 类: ${classDef.descriptor}")
                                sb.appendLine("// accessFlags: 0x${classDef.accessFlags.toString(16)}")
                                // searchMethods is called with an empty query, and its (class,
                                // method) pairs are then filtered down to the requested
                                // descriptor.
                                for ((cls, meth) in parser.searchMethods("")) {
                                    if (cls == className) {
                                        sb.appendLine("  .method $meth")
                                    }
                                }
                            }
                        }
                    }
                    // An empty builder means no dex entry held a class with this exact descriptor.
                    if (sb.isEmpty()) return error("Class not found: $className")
                    success(sb.toString().trimEnd().take(maxChars))
                }
                locator.startsWith("dex_method:") -> {
                    val methodRef = locator.removePrefix("dex_method:")
                    // Example: Lcom/a/B;->foo(I)V splits into class Lcom/a/B; and signature
                    // foo(I)V; with no -> present, both parts become the whole reference.
                    val className = methodRef.substringBefore("->")
                    val methodSig = methodRef.substringAfter("->")
                    val sb = StringBuilder()
                    for (entry in zip.entries().asSequence().filter { it.name.endsWith(".dex") }) {
                        val dexData = zip.getInputStream(entry).use { it.readBytes() }
                        val parser = DexParser(dexData)
                        for (classDef in parser.getClasses()) {
                            if (classDef.descriptor == className) {
                                for ((cls, meth) in parser.searchMethods(methodSig.substringBefore("("))) {
                                    // Only the name before ( is compared, so every overload named
                                    // foo matches whatever its parameter list.
                                    if (cls == className && meth == methodSig.substringBefore("(")) {
                                        sb.appendLine("// $className -> $methodSig")
                                        sb.appendLine("  .method $meth")
                                    }
                                }
                            }
                        }
                    }
                    if (sb.isEmpty()) return error("Method not found: $locator")
                    success(sb.toString().trimEnd().take(maxChars))
                }
                else -> error("Invalid locator format. Use zip_entry:, axml:, dex_class:, or dex_method:")
            }
        } catch (e: Exception) {
            error("Error: ${e.message}")
        }
    }

    /**
     * Samples at most the first 4096 bytes. Any NUL byte marks the data as binary at once.
     * Otherwise, control bytes other than tab, LF and CR are counted, and more than 32 of them
     * marks it binary. For example, 33 stray 0x01 bytes in a NUL-free file make it binary, while
     * an empty array counts as text.
     */
    private fun isBinaryData(data: ByteArray): Boolean {
        var ctrlCount = 0
        val limit = minOf(data.size, 4096)
        for (i in 0 until limit) {
            val b = data[i].toInt() and 0xff
            if (b == 0) return true
            if (b < 0x20 && b != 0x09 && b != 0x0a && b != 0x0d) ctrlCount++
        }
        return ctrlCount > 32
    }

    private fun success(text: String) = McpToolResult(content = listOf(McpContent("text", text)))
    /**
     * Same content shape as success, with isError set so the client can tell failures from text.
     */
    private fun error(msg: String) = McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
