package com.quanebex.bunservice.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.log.ToolCallLog
import com.quanebex.bunservice.core.log.ToolCallLogger

// 清空所有日志，并重置列表与重放状态
internal suspend fun clearLogs(replayStates: SnapshotStateMap<Int, ReplayState>, logs: MutableState<List<ToolCallLog>>) {
    // Persisted logs are cleared first; if that throws, the list and replay states stay unchanged.
    ToolCallLogger.clearAllLogs(BunApp.instance)
    logs.value = emptyList()
    replayStates.clear()
}
