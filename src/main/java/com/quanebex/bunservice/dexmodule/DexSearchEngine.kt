/*
 * Searches an APK's dex code for methods or classes that match a keyword, either by the string
 * constants they use or by their own name, and answers an MCP tool call with a numbered text list.
 * execute reads and defaults the JSON arguments, builds a FindMethod or FindClass query for the
 * chosen action, runs it on a DexKitBridge opened on the file, and cuts the matches down to the
 * limit. The bridge is scoped with use, so it is closed on every exit from the search. Every
 * failure, from a missing argument to a native library that will not load, comes back as an
 * McpToolResult with isError set instead of a thrown exception.
 */
package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine

import java.io.File

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.query.enums.StringMatchType
import org.luckypray.dexkit.query.matchers.ClassMatcher
import org.luckypray.dexkit.query.matchers.MethodMatcher

/**
 * 基于 DexKit 的反混淆查找引擎。
 *
 * 支持 4 类 action：
 * - method_by_string: 按方法内字符串常量查找方法
 * - class_by_string: 按类内字符串常量查找类
 * - method_by_name: 按名称查方法
 * - class_by_name: 按名称查类
 */
class DexSearchEngine : ToolEngine {
    /**
     * Flags this engine as heavy through the ToolEngine contract; each call opens and scans the
     * whole APK.
     */
    override val heavy: Boolean = true

    /**
     * The schema marks no property as required, so execute checks for path and keyword itself.
     */
    override val tool = McpTool(
        name = "dex_search",
        description = "【DexKit 反混淆查找】" +
                "混淆 App 里靠特征反查被混淆的真实类/方法。action=method_by_string " +
                "查“用了某字符串的方法”（最常用）；class_by_string 查用了某字符串的类；" +
                "method_by_name 按方法名查；class_by_name 按类名查。",
        inputSchema = buildJsonObject {
            put("type", JsonPrimitive("object"))
            putJsonObject("properties") {
                putJsonObject("action") {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive(
                        "搜索类型: method_by_string | class_by_string | method_by_name | class_by_name"
                    ))
                    // These are the four values the when in execute handles; any other value
                    // reaches its else branch and returns an error.
                    putJsonArray("enum") {
                        add(JsonPrimitive("method_by_string"))
                        add(JsonPrimitive("class_by_string"))
                        add(JsonPrimitive("method_by_name"))
                        add(JsonPrimitive("class_by_name"))
                    }
                }
                putJsonObject("path") {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("APK 文件绝对路径"))
                }
                // filePath is read only when path is missing or blank.
                putJsonObject("filePath") {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("path 的别名"))
                }
                putJsonObject("keyword") {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("要查的字符串/名字"))
                }
                putJsonObject("matchType") {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive(
                        "字符串匹配方式: Contains | Equals | StartsWith | EndsWith"
                    ))
                    // Each value maps to the StringMatchType of the same name; unknown values fall
                    // back to Contains instead of failing.
                    putJsonArray("enum") {
                        add(JsonPrimitive("Contains"))
                        add(JsonPrimitive("Equals"))
                        add(JsonPrimitive("StartsWith"))
                        add(JsonPrimitive("EndsWith"))
                    }
                }
                putJsonObject("ignoreCase") {
                    put("type", JsonPrimitive("boolean"))
                    put("description", JsonPrimitive("是否忽略大小写"))
                }
                putJsonObject("packagePrefix") {
                    put("type", JsonPrimitive("string"))
                    put("description", JsonPrimitive("限定搜索包名前缀"))
                }
                // execute clamps this to 1..2000 and uses 100 when it is missing or not a number.
                putJsonObject("limit") {
                    put("type", JsonPrimitive("integer"))
                    put("description", JsonPrimitive("最多返回条数"))
                }
            }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")

        // path 缺失或为空时使用别名 filePath
        val path = arguments["path"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            ?: arguments["filePath"]?.jsonPrimitive?.content ?: ""
        // Reached with an empty path when both path and filePath are missing or blank; for
        // example, path=" " with no filePath gives "" and stops here.
        if (path.isBlank()) return errorResult("缺少参数 path")
        val apk = File(path)
        // isFile is false for a directory as well as for a missing file, so both are rejected.
        if (!apk.isFile) return errorResult("文件不存在: $path")

        // An empty keyword passes; only a missing one is an error.
        val keyword = arguments["keyword"]?.jsonPrimitive?.content
            ?: return errorResult("缺少参数 keyword")
        // Only a missing or blank action becomes method_by_string; an unknown non-blank value is
        // kept and rejected later by the when.
        val action = arguments["action"]?.jsonPrimitive?.content
            ?.ifBlank { "method_by_string" } ?: "method_by_string"
        val matchStr = arguments["matchType"]?.jsonPrimitive?.content
            ?.ifBlank { "Contains" } ?: "Contains"
        // The comparison is case-sensitive, so "equals" in lower case falls through to Contains.
        val matchType = when (matchStr) {
            "Equals" -> StringMatchType.Equals
            "StartsWith" -> StringMatchType.StartsWith
            "EndsWith" -> StringMatchType.EndsWith
            else -> StringMatchType.Contains
        }
        // toBoolean gives true only for "true" in any letter case; "1" or "yes" give false.
        val ignoreCase = arguments["ignoreCase"]?.jsonPrimitive?.content?.toBoolean() ?: false
        // A blank prefix turns into null, so no package restriction is applied.
        val packagePrefix = arguments["packagePrefix"]?.jsonPrimitive?.content
            ?.takeIf { it.isNotBlank() }
        // For example, "5000" becomes 2000, "0" becomes 1, and "abc" becomes 100.
        val limit = arguments["limit"]?.jsonPrimitive?.content?.toIntOrNull()
            ?.coerceIn(1, 2000) ?: 100

        return try {
            // When create returns null the call returns before use, so there is no bridge to
            // close.
            val bridge = DexKitBridge.create(apk.absolutePath)
                ?: return errorResult("DexKit 初始化失败。请确保 dexkit:2.0.4 依赖已正确引入。")

            // use closes the bridge after the when, also on the early return for an unknown action
            // and when a query throws.
            bridge.use { b ->
                val out = StringBuilder()
                when (action) {
                    "method_by_string" -> {
                        // Applies the package restriction when a prefix was given, then requires
                        // the method to use the keyword string under the chosen match mode and
                        // case rule.
                        val query = FindMethod.create().let { fm ->
                            if (packagePrefix != null) fm.searchPackages(packagePrefix)
                            fm.matcher(
                                MethodMatcher.create().usingStrings(
                                    listOf(keyword), matchType, ignoreCase
                                )
                            )
                        }
                        // take trims only after DexKit has returned every match, so the header
                        // counts the trimmed list; 350 matches with limit 100 print 100.
                        val results = b.findMethod(query).take(limit)
                        out.append("找到 ${results.size} 个匹配方法：\n")
                        // Numbering starts at 1, and each line is the class name, a dot, the
                        // method name and its descriptor.
                        results.forEachIndexed { i, m ->
                            out.append("${i + 1}. ${m.className}.${m.methodName}${m.descriptor}\n")
                        }
                    }
                    "class_by_string" -> {
                        val query = FindClass.create().let { fc ->
                            if (packagePrefix != null) fc.searchPackages(packagePrefix)
                            fc.matcher(
                                ClassMatcher.create().usingStrings(
                                    listOf(keyword), matchType, ignoreCase
                                )
                            )
                        }
                        // Trimmed the same way as the method results, so the printed count never
                        // goes above limit.
                        val results = b.findClass(query).take(limit)
                        out.append("找到 ${results.size} 个匹配类：\n")
                        results.forEachIndexed { i, c ->
                            out.append("${i + 1}. ${c.name}\n")
                        }
                    }
                    "method_by_name" -> {
                        // Here the keyword is matched against method names and not against the
                        // strings a method uses.
                        val query = FindMethod.create().let { fm ->
                            if (packagePrefix != null) fm.searchPackages(packagePrefix)
                            fm.matcher(
                                MethodMatcher.create().name(keyword, matchType, ignoreCase)
                            )
                        }
                        val results = b.findMethod(query).take(limit)
                        out.append("找到 ${results.size} 个匹配方法：\n")
                        results.forEachIndexed { i, m ->
                            out.append("${i + 1}. ${m.className}.${m.methodName}${m.descriptor}\n")
                        }
                    }
                    "class_by_name" -> {
                        // The keyword is compared with the class name in the form DexKit reports
                        // it, under the same match mode and case rule.
                        val query = FindClass.create().let { fc ->
                            if (packagePrefix != null) fc.searchPackages(packagePrefix)
                            fc.matcher(
                                ClassMatcher.create().className(keyword, matchType, ignoreCase)
                            )
                        }
                        val results = b.findClass(query).take(limit)
                        out.append("找到 ${results.size} 个匹配类：\n")
                        results.forEachIndexed { i, c ->
                            out.append("${i + 1}. ${c.name}\n")
                        }
                    }
                    else -> return errorResult("未知 action: $action")
                }

                // All output goes into one text content item; isError is left at the McpToolResult
                // default.
                McpToolResult(content = listOf(McpContent(type = "text", text = out.toString())))
            }
        } catch (e: UnsatisfiedLinkError) {
            // UnsatisfiedLinkError is an Error and not an Exception, so it needs its own catch for
            // the general branch below to not miss it.
            errorResult("DexKit native 库未加载: ${e.message}")
        } catch (e: Exception) {
            // A null exception message is printed as the text "null".
            errorResult("dex_search error: ${e.message}")
        }
    }

    /**
     * Wraps the message as a single text item with isError set, which is the shape every failure
     * path in execute returns.
     */
    private fun errorResult(msg: String) =
        McpToolResult(content = listOf(McpContent(type = "text", text = msg)), isError = true)
}
