package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.engine.ToolEngine

/**
 * Dex Module — DEX/APK 工具集合。
 *
 * 12 个工具：
 * - jadx_decompile
 * - baksmali_decode
 * - dex_dump
 * - smali_assemble
 * - apk_sign
 * - apk_rebuild
 * - apk_decode
 * - apk_sign_info
 * - apk_diff
 * - apk_extract
 * - dex_search
 * - string_scan
 */
object DexModule {

    /** 返回所有 Dex 工具引擎 */
    fun allEngines(): Map<String, ToolEngine> = mapOf(
        "jadx_decompile" to JadxDecompileEngine(),
        "baksmali_decode" to BaksmaliDecodeEngine(),
        "dex_dump" to DexDumpEngine(),
        "smali_assemble" to SmaliAssembleEngine(),
        "apk_sign" to ApkSignEngine(),
        "apk_rebuild" to ApkRebuildEngine(),
        "apk_decode" to ApkDecodeEngine(),
        "apk_sign_info" to ApkSignInfoEngine(),
        "apk_diff" to ApkDiffEngine(),
        "apk_extract" to ApkExtractEngine(),
        "dex_search" to DexSearchEngine(),
        "string_scan" to StringScanEngine()
    )

    /** 返回排序后的工具名列表 */
    fun toolNames(): List<String> = allEngines().keys.sorted()
}
