/*
 * Implements the device_info tool, which takes no arguments. It builds one plain-text report from
 * the battery service, StatFs on the data partition and Build constants. execute reads all of
 * these fresh on each call and returns them as a single non-error text item.
 */
package com.quanebex.bunservice.engine

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * device_info：获取当前设备信息。
 *
 * 返回：设备型号、Android 版本、电池电量、存储空间、ABI。
 */
class DeviceInfoEngine(private val context: Context) : ToolEngine {
    override val tool = McpTool(
        name = "device_info",
        description = "Get current device information including battery, storage, and system version.",
        inputSchema = buildJsonObject {
            put("type", "object")
            // The properties object is empty, and execute never reads its arguments.
            put("properties", buildJsonObject {})
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // The battery level is an integer percentage reported by BatteryManager.
        val batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val isCharging = bm.isCharging

        // Storage is measured on the partition holding the data directory, not on external
        // storage.
        val stat = StatFs(Environment.getDataDirectory().path)
        val availableBytes = stat.availableBytes
        val totalBytes = stat.totalBytes

        val info = buildString {
            append("Device: ${Build.MANUFACTURER} ${Build.MODEL}").append('\n')
            append("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})").append('\n')
            append("Battery: ${batteryLevel}% ${if (isCharging) "(charging)" else ""}").append('\n')
            // Dividing by 1024³ truncates, so 3.9 GiB free shows as 3GB. The Int divisor fits, and
            // dividing the Long byte counts keeps the result Long.
            append("Storage: ${availableBytes / (1024 * 1024 * 1024)}GB / ${totalBytes / (1024 * 1024 * 1024)}GB").append('\n')
            append("ABI: ${Build.SUPPORTED_ABIS.joinToString()}").append('\n')
        }

        // trim removes the newline appended after the ABI line.
        return McpToolResult(
            content = listOf(McpContent(type = "text", text = info.trim())),
            isError = false
        )
    }
}
