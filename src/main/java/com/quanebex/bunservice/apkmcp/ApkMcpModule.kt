/*
 * Collects the APK tool engines in one map keyed by tool name. Each call to allEngines builds new
 * engine instances, and buildMap keeps insertion order.
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.engine.ToolEngine

object ApkMcpModule {
    fun allEngines(): Map<String, ToolEngine> = buildMap {
        put("mt_apk_open", ApkOpenEngine())
        put("mt_apk_close", ApkCloseEngine())
        put("mt_apk_list_available_apks", ApkListAvailableEngine())
        put("mt_apk_list", ApkListEngine())
        put("mt_apk_read_text", ApkReadTextEngine())
        put("mt_apk_read_zip_bytes", ApkReadZipBytesEngine())
        put("mt_apk_read_resource", ApkReadResourceEngine())
        put("mt_apk_outline_class", ApkOutlineClassEngine())
        put("mt_apk_search", ApkSearchEngine())
        put("mt_apk_xref_dex", ApkXrefDexEngine())
    }

    /**
     * This builds the full engine map only to read its keys, then returns them in alphabetical
     * order.
     */
    fun toolNames(): List<String> = allEngines().keys.sorted()
}
