package com.quanebex.bunservice.dexmodule

import com.android.tools.smali.dexlib2.DexFileFactory
import com.android.tools.smali.dexlib2.Opcodes
import com.android.tools.smali.dexlib2.ReferenceType
import com.android.tools.smali.dexlib2.iface.instruction.ReferenceInstruction
import com.android.tools.smali.dexlib2.iface.reference.StringReference
import com.android.tools.smali.dexlib2.iface.value.StringEncodedValue
import com.android.tools.smali.dexlib2.util.ReferenceUtil
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File

/**
 * StringScanEngine —— 扫描 APK/DEX 里代码真正用到的字符串常量。
 *
 * 与 mt_apk_search 的 dex_strings（整个字符串池，含类名/方法名）不同，这里只收 const-string 指令
 * 和 static final 字段的初始值，并标出每个字符串在哪些方法里出现、像不像 URL/IP/邮箱/密钥。
 * 用 dexlib2 读 dex，APK 里的多个 classes*.dex 一并扫描。对应 tool `string_scan`。
 */
class StringScanEngine : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        name = "string_scan",
        description = "【字符串常量扫描】扫描 APK/DEX 中代码使用的字符串常量（const-string 与静态字段初值），" +
            "给出出现位置（类->方法）并标记 URL、IP、邮箱、疑似密钥。可按关键字/正则/类型/包名过滤。" +
            "适合找接口地址、硬编码密钥、加密常量。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string"); put("description", "APK 或 DEX 文件绝对路径")
                })
                put("filePath", buildJsonObject {
                    put("type", "string"); put("description", "path 的别名")
                })
                put("keyword", buildJsonObject {
                    put("type", "string"); put("description", "只保留包含该关键字的字符串（可选）")
                })
                put("regex", buildJsonObject {
                    put("type", "boolean"); put("description", "为 true 时把 keyword 当正则表达式")
                })
                put("ignoreCase", buildJsonObject {
                    put("type", "boolean"); put("description", "忽略大小写（默认 true）")
                })
                put("category", buildJsonObject {
                    put("type", "string")
                    put("description", "只看某类字符串: all（默认）| url | ip | email | secret")
                    put("enum", JsonArray(listOf("all", "url", "ip", "email", "secret").map { JsonPrimitive(it) }))
                })
                put("packagePrefix", buildJsonObject {
                    put("type", "string"); put("description", "只扫描该包名前缀下的类，如 com.example")
                })
                put("minLength", buildJsonObject {
                    put("type", "integer"); put("description", "最短字符串长度（默认 4）")
                })
                put("limit", buildJsonObject {
                    put("type", "integer"); put("description", "最多返回条数（默认 200，范围 1..5000）")
                })
            })
        },
    )

    /** One distinct string and every place it is used, in first-seen order. */
    private class Hit(val value: String, val kinds: List<String>) {
        val places = LinkedHashSet<String>()
    }

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")
        val path = arguments["path"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            ?: arguments["filePath"]?.jsonPrimitive?.content ?: ""
        if (path.isBlank()) return errorResult("Missing required parameter: path")
        val input = File(path)
        if (!input.isFile) return errorResult("File not found: $path")

        val keyword = arguments["keyword"]?.jsonPrimitive?.content ?: ""
        val useRegex = arguments["regex"]?.jsonPrimitive?.content?.toBoolean() ?: false
        val ignoreCase = arguments["ignoreCase"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: true
        val category = arguments["category"]?.jsonPrimitive?.content?.ifBlank { "all" } ?: "all"
        if (category !in CATEGORIES) return errorResult("Unknown category: $category (all, url, ip, email, secret)")
        // "com.example" and "com/example" both select Lcom/example/...; types are compared in
        // descriptor form.
        val packagePrefix = arguments["packagePrefix"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
            ?.let { "L" + it.replace('.', '/') }
        val minLength = arguments["minLength"]?.jsonPrimitive?.content?.toIntOrNull()?.coerceAtLeast(1) ?: 4
        val limit = arguments["limit"]?.jsonPrimitive?.content?.toIntOrNull()?.coerceIn(1, 5000) ?: 200

        // A bad pattern is the caller's error, reported before any dex is read.
        val matcher: (String) -> Boolean = when {
            keyword.isEmpty() -> { _ -> true }
            useRegex -> {
                val re = try {
                    Regex(keyword, if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet())
                } catch (e: Exception) {
                    return errorResult("Invalid regex: ${e.message}")
                }
                { s -> re.containsMatchIn(s) }
            }
            else -> { s -> s.contains(keyword, ignoreCase) }
        }

        return try {
            val container = DexFileFactory.loadDexContainer(input, Opcodes.getDefault())
            val dexNames = container.dexEntryNames
            if (dexNames.isEmpty()) return errorResult("No dex found in: $path")
            val hits = LinkedHashMap<String, Hit>()
            var classCount = 0
            fun record(value: String, place: String) {
                if (value.length < minLength || !matcher(value)) return
                val hit = hits.getOrPut(value) { Hit(value, kindsOf(value)) }
                hit.places.add(place)
            }
            for (name in dexNames) {
                val dex = container.getEntry(name)?.dexFile ?: continue
                for (cls in dex.classes) {
                    if (packagePrefix != null && !cls.type.startsWith(packagePrefix)) continue
                    classCount++
                    for (field in cls.staticFields) {
                        val init = field.initialValue
                        if (init is StringEncodedValue) record(init.value, ReferenceUtil.getFieldDescriptor(field))
                    }
                    for (method in cls.methods) {
                        val impl = method.implementation ?: continue
                        for (insn in impl.instructions) {
                            if (insn is ReferenceInstruction && insn.referenceType == ReferenceType.STRING) {
                                record((insn.reference as StringReference).string, ReferenceUtil.getMethodDescriptor(method))
                            }
                        }
                    }
                }
            }
            val selected = hits.values.filter { category == "all" || category in it.kinds }
            McpToolResult(content = listOf(McpContent(type = "text",
                text = report(input, dexNames, classCount, selected, limit))))
        } catch (e: Exception) {
            // A file that is neither APK nor dex, or a damaged dex, ends here.
            errorResult("string_scan error: ${e.message}")
        }
    }

    private fun report(input: File, dexNames: List<String>, classCount: Int, hits: List<Hit>, limit: Int) = buildString {
        appendLine("字符串扫描: ${input.absolutePath}")
        appendLine("DEX: ${dexNames.joinToString(", ")}，扫描类: $classCount")
        val counts = listOf("url", "ip", "email", "secret").joinToString(" ") { k -> "$k=${hits.count { k in it.kinds }}" }
        appendLine("字符串常量: ${hits.size} 个（$counts）")
        if (hits.isEmpty()) appendLine("  (未找到匹配)")
        for (hit in hits.take(limit)) {
            val tags = if (hit.kinds.isEmpty()) "" else hit.kinds.joinToString(",", "[", "] ")
            appendLine("  $tags\"${escape(hit.value)}\"")
            // Five places are enough to find the code; the count says how many more there are.
            hit.places.take(5).forEach { appendLine("      ← $it") }
            if (hit.places.size > 5) appendLine("      ← ... 共 ${hit.places.size} 处")
        }
        if (hits.size > limit) appendLine("  ... 还有 ${hits.size - limit} 个，调大 limit 或加过滤条件")
    }.trimEnd()

    private fun escape(s: String): String =
        s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t").replace("\"", "\\\"")

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true,
    )

    companion object {
        private val CATEGORIES = setOf("all", "url", "ip", "email", "secret")
        private val URL = Regex("""^[a-zA-Z][a-zA-Z0-9+.-]*://\S+""")
        private val IPV4 = Regex("""(?<![\d.])((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)(:\d{1,5})?(?![\d.])""")
        private val EMAIL = Regex("""[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}""")
        private val SECRET_NAME = Regex("""(?i)(secret|token|passw|api[_-]?key|private[_-]?key|access[_-]?key|auth)""")
        private val TOKEN = Regex("""^[A-Za-z0-9+/=_-]{24,}$""")

        /**
         * Tags a string by what it looks like. "secret" is either a value that names itself
         * (token, password, api_key...) or a long unbroken run of letters and digits such as an
         * API key or a base64 blob; both kinds are worth a look, neither is proof.
         */
        private fun kindsOf(s: String): List<String> {
            val kinds = ArrayList<String>(2)
            if (URL.containsMatchIn(s)) kinds.add("url")
            if (IPV4.containsMatchIn(s)) kinds.add("ip")
            if (EMAIL.containsMatchIn(s)) kinds.add("email")
            val looksLikeToken = TOKEN.matches(s) && s.any { it.isDigit() } && s.any { it.isLetter() }
            if ("url" !in kinds && (SECRET_NAME.containsMatchIn(s) || looksLikeToken)) kinds.add("secret")
            return kinds
        }
    }
}
