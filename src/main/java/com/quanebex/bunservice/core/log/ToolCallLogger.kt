/*
 * Stores tool-call records as one JSON object per line, in one file per local day under the app's
 * files directory, and reads them back for a time window. log appends an encoded entry to today's
 * file. readLogs decodes every line of every .jsonl file and keeps entries at or after a cutoff.
 * clearAllLogs empties the directory. All three run on the IO dispatcher and share the directory
 * from getLogDir, which creates it when missing.
 */
package com.quanebex.bunservice.core.log

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * 工具调用日志记录器
 * 使用文件存储，按天分割
 */
object ToolCallLogger {

    private const val logDirName = "tool_logs"
    /**
     * encodeDefaults writes default-valued fields so every line is complete, and ignoreUnknownKeys
     * lets lines with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * 获取日志目录
     */
    private fun getLogDir(context: Context): File {
        return File(context.filesDir, logDirName).also { if (!it.exists()) it.mkdirs() }
    }

    /**
     * 获取指定日期的日志文件
     */
    private fun getLogFile(context: Context, dateStr: String): File {
        return File(getLogDir(context), "$dateStr.jsonl")
    }

    /**
     * 获取今天的日期字符串
     */
    private fun todayStr(): String {
        // Uses the default locale and time zone, so the file is chosen by the device's local date.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(Date())
    }

    /**
     * 记录一条工具调用日志
     */
    suspend fun log(context: Context, entry: ToolCallLog) {
        withContext(Dispatchers.IO) {
            try {
                val dateStr = todayStr()
                val logFile = getLogFile(context, dateStr)
                val line = json.encodeToString(ToolCallLog.serializer(), entry)
                logFile.appendText(line + "\n")
            } catch (e: Exception) {
                // A failed write is only logged, so the entry is lost and the caller is not told.
                Log.e("ToolCallLogger", "Failed to write log", e)
            }
        }
    }

    /**
     * 读取日志列表
     */
    suspend fun readLogs(context: Context, period: LogPeriod): List<ToolCallLog> {
        return withContext(Dispatchers.IO) {
            val dir = getLogDir(context)
            // yyyy-MM-dd names sort newest first, and a null listing becomes an empty list.
            val files = dir.listFiles { f -> f.name.endsWith(".jsonl") }
                ?.sortedByDescending { it.name } ?: emptyList()

            // For TODAY the cutoff is local midnight. For WEEK and MONTH it is 7 or 30 days before
            // now at the current time of day. For ALL it is 0, so every entry passes.
            val cutoffTime = when (period) {
                LogPeriod.TODAY -> {
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.HOUR_OF_DAY, 0)
                    cal.set(Calendar.MINUTE, 0)
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                    cal.timeInMillis
                }
                LogPeriod.WEEK -> {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DAY_OF_YEAR, -7)
                    cal.timeInMillis
                }
                LogPeriod.MONTH -> {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DAY_OF_YEAR, -30)
                    cal.timeInMillis
                }
                LogPeriod.ALL -> 0L
            }

            val logs = mutableListOf<ToolCallLog>()
            for (file in files) {
                val lines = file.readLines()
                for (line in lines) {
                    if (line.isBlank()) continue
                    try {
                        val entry = json.decodeFromString(ToolCallLog.serializer(), line)
                        // Filtering is per entry, so every file is read whatever the period.
                        if (entry.timestamp >= cutoffTime) {
                            logs.add(entry)
                        }
                    } catch (e: Exception) {
                        // skip corrupt lines
                    }
                }
            }
            // Sorts by timestamp because file order only groups entries by day.
            logs.sortedByDescending { it.timestamp }
        }
    }

    /**
     * 清空所有日志
     */
    suspend fun clearAllLogs(context: Context) {
        withContext(Dispatchers.IO) {
            // Removes every file in the directory, not only .jsonl ones, and keeps the directory
            // itself.
            getLogDir(context).listFiles()?.forEach { it.delete() }
        }
    }
}
