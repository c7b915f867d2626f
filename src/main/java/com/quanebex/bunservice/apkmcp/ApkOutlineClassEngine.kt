/*
 * Implements an MCP tool that prints the members of one DEX class found in a workspace's APK.
 * execute checks the arguments and takes the open zip from ApkWorkspaceRegistry. It then parses
 * each .dex entry with DexParser and appends a text block for every class whose descriptor matches
 * the locator. One counter, shared across all dex files, caps the member lines.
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

class ApkOutlineClassEngine : ToolEngine {
    override val tool = McpTool(
        name = "mt_apk_outline_class",
        description = "查看 DEX 类的字段、方法、原型等详细信息。",
        inputSchema = JsonObject(mapOf("type" to JsonPrimitive("object"), "properties" to JsonObject(mapOf("workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"))), "locator" to JsonObject(mapOf("type" to JsonPrimitive("string"), "description" to JsonPrimitive("如 dex_class:Lcom/example/Foo;"))), "limit" to JsonObject(mapOf("type" to JsonPrimitive("integer"))))), "required" to JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("locator")))))
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        arguments ?: return error("Missing arguments")
        val workspaceId = arguments["workspaceId"]?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        val locator = arguments["locator"]?.jsonPrimitive?.content ?: return error("Missing locator")
        // A missing or non-numeric limit falls back to 200. The counter compares against it across
        // all dex entries combined, not per class.
        val limit = arguments["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 200
        if (!locator.startsWith("dex_class:")) return error("Must use dex_class: prefix")
        val targetClass = locator.removePrefix("dex_class:")
        val zip = ApkWorkspaceRegistry.useZip(workspaceId) ?: return error("Workspace not found")
        val sb = StringBuilder()
        var count = 0
        // Returning from the lambda only skips the current entry, so iteration still walks the
        // remaining entries after the limit is reached.
        zip.entries().asSequence().filter { it.name.endsWith(".dex") }.forEach { entry ->
            if (count >= limit) return@forEach
            // Any exception while reading or parsing one dex entry is swallowed by the empty
            // catch, so that file adds nothing and the next entry is tried.
            try {
                val bytes = zip.getInputStream(entry).use { it.readBytes() }
                val parser = DexParser(bytes)
                for (cls in parser.getClasses()) {
                    if (cls.descriptor != targetClass) continue
                    sb.appendLine("=== ${cls.descriptor} ===")
                    sb.appendLine("accessFlags: 0x${cls.accessFlags.toString(16)}")
                    // An index of zero or below prints no superclass or source file line.
                    if (cls.superclassIdx > 0) sb.appendLine("superclass: ${parser.getTypeDescriptor(cls.superclassIdx)}")
                    if (cls.sourceFileIdx > 0) sb.appendLine("sourceFile: ${parser.getString(cls.sourceFileIdx)}")
                    // When there is no class data, the header lines already appended stay in the
                    // output, but no member sections follow.
                    val data = parser.getClassData(cls.classDataOff) ?: continue
                    if (data.staticFields.isNotEmpty()) {
                        sb.appendLine("\n-- static fields --")
                        // The field loops count each line but never check the limit, so fields
                        // print in full. Example: with limit 3, two static fields and four direct
                        // methods, both fields print, then one direct method. Count is then 3, so
                        // a virtual section header would still print with no methods under it.
                        for (f in data.staticFields) { sb.appendLine("  ${f.type} ${f.name} (0x${f.accessFlags.toString(16)})"); count++ }
                    }
                    if (data.instanceFields.isNotEmpty()) {
                        sb.appendLine("\n-- instance fields --")
                        for (f in data.instanceFields) { sb.appendLine("  ${f.type} ${f.name} (0x${f.accessFlags.toString(16)})"); count++ }
                    }
                    if (data.directMethods.isNotEmpty()) {
                        sb.appendLine("\n-- direct methods --")
                        for (m in data.directMethods) { if (count >= limit) break; sb.appendLine("  ${m.name}${m.prototype} (0x${m.accessFlags.toString(16)})"); count++ }
                    }
                    if (data.virtualMethods.isNotEmpty()) {
                        sb.appendLine("\n-- virtual methods --")
                        for (m in data.virtualMethods) { if (count >= limit) break; sb.appendLine("  ${m.name}${m.prototype} (0x${m.accessFlags.toString(16)})"); count++ }
                    }
                }
            } catch (_: Exception) {}
        }
        // An empty buffer means no dex entry yielded a matching class, including when every entry
        // failed to parse.
        if (sb.isEmpty()) return error("Class not found: $targetClass")
        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }

    private fun error(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
