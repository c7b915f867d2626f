/*
 * Implements an MCP tool that lists the callers of a DEX method or the users of a DEX field inside
 * an APK workspace. execute validates the arguments, gets the workspace's zip from
 * ApkWorkspaceRegistry and splits the locator into a class descriptor and a member name. A first
 * pass checks that some .dex entry declares a matching id. A second pass finds that member's id
 * index in each .dex with findIdIndex and writes one line per reference from DexParser, stopping
 * at limit lines. Failures are returned as isError text results built by error.
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.putJsonObject

class ApkXrefDexEngine : ToolEngine {
    override val tool = McpTool(
        name = "mt_apk_xref_dex",
        description = "查询 DEX 中方法/字段的交叉引用（谁调用了这个方法、谁引用了这个字段）。",
        inputSchema = buildJsonObject {
            put("type", JsonPrimitive("object"))
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", JsonPrimitive("string")) }
                putJsonObject("locator") { put("type", JsonPrimitive("string")); put("description", JsonPrimitive("dex_method:Lcom/example/Foo;->bar()V 或 dex_field:Lcom/example/Foo;->field:Z")) }
                putJsonObject("limit") { put("type", JsonPrimitive("integer")) }
            }
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("locator"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val args = arguments ?: return error("Missing arguments")
        val wsId = args["workspaceId"]?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        val locator = args["locator"]?.jsonPrimitive?.content ?: return error("Missing locator")
        // A missing or non-numeric limit becomes 50; zero or a negative limit stops before any
        // reference is written.
        val limit = args["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 50

        val zip = ApkWorkspaceRegistry.useZip(wsId) ?: return error("Workspace not found")

        val sb = StringBuilder()
        sb.appendLine("交叉引用: $locator")

        val isMethod = locator.startsWith("dex_method:")
        val isField = locator.startsWith("dex_field:")
        if (!isMethod && !isField) return error("Use dex_method: or dex_field: prefix")

        // Parse locator
        val content = if (isMethod) locator.removePrefix("dex_method:") else locator.removePrefix("dex_field:")
        // For dex_method:Lcom/example/Foo;->bar()V this gives Lcom/example/Foo; and bar, and for
        // dex_field:Lcom/example/Foo;->field:Z the name stops at the colon, giving field. Without
        // -> both parts start from the whole content.
        val className = content.substringBefore("->")
        val methodName = content.substringAfter("->").substringBefore("(").substringBefore(":")

        // Search DEX files for the target; the first DEX that defines it gives the index
        val dexFiles = zip.entries().toList().filter { it.name.endsWith(".dex") }
        // targetIndex only shows whether some DEX declares the member, because the second pass
        // recomputes the index for each file.
        var targetIndex = -1
        // Only the last read failure is kept, and it is reported only when no DEX matched.
        var searchError: String? = null

        for (dexEntry in dexFiles) {
            if (targetIndex >= 0) break
            try {
                val dexData = zip.getInputStream(dexEntry).use { it.readBytes() }
                val parser = DexParser(dexData)
                val header = parser.header
                val idsSize = if (isMethod) header.methodIdsSize else header.fieldIdsSize
                val idsOff = if (isMethod) header.methodIdsOff else header.fieldIdsOff
                // Linear search of method_ids / field_ids for matching class + name
                for (i in 0 until idsSize) {
                    // Each method_id_item and field_id_item is 8 bytes, with a 16-bit class type
                    // index at offset 0 and a 32-bit name string index at offset 4. For example,
                    // entry 3 starts at idsOff + 24.
                    val entryOff = idsOff + i * 8
                    val classIdx = ByteBuffer.wrap(dexData).order(ByteOrder.LITTLE_ENDIAN).getShort(entryOff).toInt() and 0xFFFF
                    val nameIdx = ByteBuffer.wrap(dexData).order(ByteOrder.LITTLE_ENDIAN).getInt(entryOff + 4)
                    val cls = parser.getTypeDescriptor(classIdx)
                    val name = parser.getString(nameIdx)
                    // The signature after the name is not compared, so the first id in table order
                    // whose class and name match is used.
                    if (cls == className && name == methodName) {
                        targetIndex = i
                        break
                    }
                }
            } catch (e: Exception) { searchError = "${dexEntry.name}: ${e.message}" }
        }

        if (targetIndex < 0) return error("${if (isMethod) "Method" else "Field"} not found: $locator" + (searchError?.let { " (read failed: $it)" } ?: ""))

        // Find references across all DEX files
        var count = 0
        for (refDexEntry in dexFiles) {
            // limit caps the total number of lines across all DEX files, not the number per file.
            if (count >= limit) break
            try {
                val refData = zip.getInputStream(refDexEntry).use { it.readBytes() }
                val refParser = DexParser(refData)
                // Each DEX numbers its own method_ids / field_ids, so the index is looked up per file.
                val refIndex = findIdIndex(refParser, refData, isMethod, className, methodName)
                // A DEX whose id table lacks the member cannot refer to it, so it is skipped.
                if (refIndex < 0) continue
                val refs = if (isMethod) refParser.findMethodReferences(refIndex) else refParser.findFieldReferences(refIndex)
                for (ref in refs) {
                    if (count >= limit) break
                    // Any other ref type prints ? for both class and method.
                    val cCls = when (ref) { is DexParser.MethodRef -> ref.callerClass; is DexParser.FieldRef -> ref.callerClass; else -> "?" }
                    val cMeth = when (ref) { is DexParser.MethodRef -> ref.callerMethod; is DexParser.FieldRef -> ref.callerMethod; else -> "?" }
                    sb.appendLine("  [${refDexEntry.name}] $cCls -> $cMeth")
                    count++
                }
            } catch (e: Exception) { sb.appendLine("  [${refDexEntry.name}] 扫描失败: ${e.message}") }
        }
        if (count == 0) sb.appendLine("  无引用者")
        sb.appendLine("共 $count 个")

        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }

    private fun error(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)

    /**
     * Performs the same scan as the first pass of execute, using one shared buffer. Returns the
     * entry's position in this DEX's method_ids or field_ids table, or -1 when no entry matches or
     * the table is empty.
     */
    private fun findIdIndex(parser: DexParser, dexData: ByteArray, isMethod: Boolean, className: String, name: String): Int {
        val header = parser.header
        val idsSize = if (isMethod) header.methodIdsSize else header.fieldIdsSize
        val idsOff = if (isMethod) header.methodIdsOff else header.fieldIdsOff
        val buf = ByteBuffer.wrap(dexData).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until idsSize) {
            val entryOff = idsOff + i * 8
            val classIdx = buf.getShort(entryOff).toInt() and 0xFFFF
            val nameIdx = buf.getInt(entryOff + 4)
            if (parser.getTypeDescriptor(classIdx) == className && parser.getString(nameIdx) == name) return i
        }
        return -1
    }
}
