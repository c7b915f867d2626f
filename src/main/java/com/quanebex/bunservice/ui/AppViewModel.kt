package com.quanebex.bunservice.ui

import com.quanebex.bunservice.core.server.McpTool

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * 工具名 → 分类映射
 */
val toolCategoryMap: Map<String, ToolCategory> = mapOf(
    // 工作区
    "so_open" to ToolCategory.WORKSPACE,
    "so_close" to ToolCategory.WORKSPACE,
    "apk_analyze" to ToolCategory.WORKSPACE,
    "file_info" to ToolCategory.WORKSPACE,
    // APK
    "mt_apk_open" to ToolCategory.WORKSPACE,
    "mt_apk_close" to ToolCategory.WORKSPACE,
    "mt_apk_list_available_apks" to ToolCategory.WORKSPACE,
    "mt_apk_list" to ToolCategory.WORKSPACE,
    // ELF 分析
    "analyze_elf" to ToolCategory.ANALYZE,
    "read_stats" to ToolCategory.ANALYZE,
    "analysis_report" to ToolCategory.ANALYZE,
    "analyze_functions" to ToolCategory.ANALYZE,
    "analyze_cfg" to ToolCategory.ANALYZE,
    "analyze_crypto" to ToolCategory.ANALYZE,
    "analyze_xrefs" to ToolCategory.ANALYZE,
    "analyze_esil" to ToolCategory.ANALYZE,
    "rizin_api" to ToolCategory.ANALYZE,
    "lief_api" to ToolCategory.ANALYZE,
    "xanso_api" to ToolCategory.ANALYZE,
    "mt_apk_xref_dex" to ToolCategory.ANALYZE,
    // 搜索
    "search_bytes" to ToolCategory.SEARCH,
    "search_strings" to ToolCategory.SEARCH,
    "mt_apk_search" to ToolCategory.SEARCH,
    // 读取
    "read_disasm" to ToolCategory.READ,
    "read_hexdump" to ToolCategory.READ,
    "read_lines" to ToolCategory.READ,
    "mt_apk_read_text" to ToolCategory.READ,
    "mt_apk_read_zip_bytes" to ToolCategory.READ,
    "mt_apk_read_resource" to ToolCategory.READ,
    "mt_apk_outline_class" to ToolCategory.READ,
    // 编辑
    "edit_hex" to ToolCategory.EDIT,
    "edit_asm" to ToolCategory.EDIT,
    "edit_symbol" to ToolCategory.EDIT,
    "edit_fix_sections" to ToolCategory.EDIT,
    "replace_lines" to ToolCategory.EDIT,
    "replace_text" to ToolCategory.EDIT,
    "revert_to_backup" to ToolCategory.EDIT,
    "batch_write" to ToolCategory.EDIT,
    // 会话
    "session_open" to ToolCategory.SESSION,
    "session_history" to ToolCategory.SESSION,
    "session_audit" to ToolCategory.SESSION,
    // 构建
    "build_so" to ToolCategory.BUILD,
    // 模拟
    "emulate_call" to ToolCategory.EMULATE,
    "emulate_dump" to ToolCategory.EMULATE,
    "unidbg_session" to ToolCategory.EMULATE,
    "unidbg_memory" to ToolCategory.EMULATE,
    "unidbg_debug" to ToolCategory.EMULATE,
    "unidbg_batch" to ToolCategory.EMULATE,
    "unidbg_api" to ToolCategory.EMULATE,
    // 差异
    "diff_so" to ToolCategory.DIFF,
    // 网络与元信息
    "echo" to ToolCategory.NETWORK,
    "device_info" to ToolCategory.NETWORK,
    "http_fetch" to ToolCategory.NETWORK,
    "system_control" to ToolCategory.NETWORK,
    "app_config" to ToolCategory.NETWORK,
    "meta_info" to ToolCategory.NETWORK,
    // 文件
    "delete" to ToolCategory.FILE,
    // 系统
    "cd" to ToolCategory.SYSTEM,
    "ls" to ToolCategory.SYSTEM,
    "tree" to ToolCategory.SYSTEM,
    "readme" to ToolCategory.SYSTEM,
    // APK 逆向
    "jadx_decompile" to ToolCategory.DECOMPILE,
    "baksmali_decode" to ToolCategory.DECOMPILE,
    "dex_dump" to ToolCategory.DECOMPILE,
    "smali_assemble" to ToolCategory.BUILD,
    "apk_sign" to ToolCategory.BUILD,
    "apk_rebuild" to ToolCategory.BUILD,
    "apk_decode" to ToolCategory.READ,
    "dex_search" to ToolCategory.SEARCH,
    "string_scan" to ToolCategory.SEARCH,
    "apk_sign_info" to ToolCategory.INSPECT,
    "apk_diff" to ToolCategory.DIFF,
    "apk_extract" to ToolCategory.WORKSPACE,
)

/**
 * 从 McpTool.inputSchema JSON 解析参数 schema
 */
fun McpTool.parseParams(): List<ToolParam> {
    // A schema with no "properties", or a non-object one, gives an empty parameter list instead of
    // failing.
    val props = inputSchema["properties"] as? JsonObject ?: JsonObject(emptyMap())
    // If "required" is absent, nothing is required. If it is present but not an array, jsonArray
    // throws.
    val reqArr = inputSchema["required"]?.jsonArray
    // Each "required" entry must be a primitive, or jsonPrimitive throws. The set is only used for
    // membership checks.
    val requiredSet = reqArr?.map { it.jsonPrimitive.content }?.toSet() ?: emptySet()

    // Properties whose definition is not an object are left out of the list entirely.
    return props.entries.mapNotNull { (name, defn) ->
        // 非对象定义的属性被跳过
        val obj = defn as? JsonObject ?: return@mapNotNull null
        // A missing "type" becomes "string" and a missing description becomes "". A "type" given
        // as an array makes jsonPrimitive throw. For example, the xanso_api schema gives four
        // params (action, workspaceId, editSessionId, force), and only action is required.
        ToolParam(
            name = name,
            type = obj["type"]?.jsonPrimitive?.content ?: "string",
            required = name in requiredSet,
            description = obj["description"]?.jsonPrimitive?.content ?: "",
        )
    }
}

/**
 * 将 McpTool 转换为 UI 的 ToolInfo
 */
fun McpTool.toToolInfo(): ToolInfo = ToolInfo(
    name = name,
    description = description,
    params = parseParams(),
    category = toolCategoryMap[name] ?: ToolCategory.OTHER,
)
