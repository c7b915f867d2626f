/*
 * Shows the stored tool-call log for one period, lets a card expand to show the full arguments and
 * replay the call, and deletes all logs after a confirm dialog. LogScreen reads the list in an
 * effect keyed on the period and keeps it in a MutableState. Replay results live in a map keyed by
 * list index, and both are reset on every reload and on clearing. A card's replay button starts
 * replayCall in the screen's coroutine scope. replayCall runs the tool on the IO dispatcher and
 * turns any outcome or exception into a ReplayState. The result is kept only if the list shown
 * when the replay began is still the current one.
 */
package com.quanebex.bunservice.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.log.LogPeriod
import com.quanebex.bunservice.core.log.ToolCallLog
import com.quanebex.bunservice.core.log.ToolCallLogger
import com.quanebex.bunservice.ui.AppViewModel
import com.quanebex.bunservice.ui.components.AppIcons
import com.quanebex.bunservice.ui.theme.LocalSpacingConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

// 清空所有日志，并重置列表与重放状态
internal suspend fun clearLogs(replayStates: SnapshotStateMap<Int, ReplayState>, logs: MutableState<List<ToolCallLog>>) {
    // Stored logs go first; only then are the list and the index-keyed replay map emptied, so no
    // replay result can outlive the list it was keyed against.
    ToolCallLogger.clearAllLogs(BunApp.instance)
    logs.value = emptyList()
    replayStates.clear()
}

/**
 * Runs a logged call again through the tool registry with the current settings, so the same
 * policy (disabled tools, rate limit, truncation) applies as to a call from a client; the registry
 * logs the replay like any other call.
 */
internal suspend fun replayCall(log: ToolCallLog, settings: AppSettings): ReplayState {
    // Taken before the arguments are parsed, so durationMs covers parsing too and is also set on
    // the failure path.
    val start = System.currentTimeMillis()
    // Bad JSON, arguments that are not a JSON object (jsonObject throws), and exceptions from the
    // registry all land in the catch blocks below instead of escaping to the caller.
    return try {
        // Calls made without arguments were logged with an empty fullArgs.
        val args = if (log.fullArgs.isBlank()) null else Json.parseToJsonElement(log.fullArgs).jsonObject
        // Engines read files and parse binaries, so the call stays off the main thread.
        val result = withContext(Dispatchers.IO) {
            BunApp.instance.toolRegistry.executeTool(log.toolName, args, settings)
        }
        // success is the negation of result.isError; content parts without text are dropped and
        // the rest are joined by newlines, so text parts "a" and "b" become "a\nb".
        ReplayState(
            success = !result.isError,
            durationMs = System.currentTimeMillis() - start,
            resultText = result.content.mapNotNull { it.text }.joinToString("\n"),
        )
    } catch (e: kotlinx.coroutines.CancellationException) {
        // CancellationException is itself an Exception, so it must be caught and rethrown before
        // the general handler; leaving the screen then cancels the replay instead of recording it
        // as a failure.
        throw e
    } catch (e: Exception) {
        // Any other exception becomes a failed replay whose text carries the exception message,
        // timed from the same start.
        ReplayState(success = false, durationMs = System.currentTimeMillis() - start, resultText = "重放失败：${e.message}")
    }
}

/**
 * The tool-call log: a period filter, one card per call (tap to see its full arguments and replay
 * it), and clearing everything after a confirm dialog.
 */
@Composable
fun LogScreen(viewModel: AppViewModel) {
    // The onReplay lambda captures the settings from the latest composition, so a replay uses
    // whatever settings are current when the button is pressed.
    val settings by viewModel.settings.collectAsState()
    val scope = rememberCoroutineScope()
    // Saveable, so the chosen period survives recreation; the effect below then reloads that
    // period's logs.
    var period by rememberSaveable { mutableStateOf(LogPeriod.TODAY) }
    // A MutableState object instead of a delegated var, so it can be handed to clearLogs and its
    // value compared by identity when a replay completes.
    val logs = remember { mutableStateOf<List<ToolCallLog>>(emptyList()) }
    // Keyed by position in the current list; cleared whenever the list is reloaded, so a key never
    // points at a different call.
    val replayStates = remember { mutableStateMapOf<Int, ReplayState>() }
    // Index of the single open card, or null when none is open; opening another card closes the
    // previous one.
    var expanded by remember { mutableStateOf<Int?>(null) }
    // While true, the clear-all confirmation dialog is shown.
    var confirmClear by remember { mutableStateOf(false) }

    // Read again on every visit to the screen and on every period change.
    LaunchedEffect(period) {
        // The replay map and the expanded index are reset because both are keyed by positions in
        // the previous list.
        logs.value = ToolCallLogger.readLogs(BunApp.instance, period)
        replayStates.clear()
        expanded = null
    }

    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 16.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "日志",
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineLarge,
                    fontWeight = FontWeight.Bold,
                )
                // Disabled on an empty list, so the dialog can only open when there is something
                // to delete.
                TextButton(
                    onClick = { confirmClear = true },
                    enabled = logs.value.isNotEmpty(),
                    content = LogScreenSlots.clearButtonContent,
                )
            }
            // The failure count is derived as total minus successes: 5 logs with 3 successes show
            // "共 5 条 · 成功 3 · 失败 2".
            val ok = logs.value.count { it.success }
            Text(
                "共 ${logs.value.size} 条 · 成功 $ok · 失败 ${logs.value.size - ok}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Scrolls horizontally so all period chips stay reachable on narrow screens.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip per LogPeriod entry; selecting one changes period, which restarts the
                // loading effect.
                LogPeriod.entries.forEach { p ->
                    FilterChip(selected = period == p, onClick = { period = p }, label = { Text(p.label) })
                }
            }
        }

        // The header item above is still shown, so the period chips stay usable while the list is
        // empty.
        if (logs.value.isEmpty()) {
            item {
                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = LogScreenSlots.emptyLogsText,
                )
            }
        }

        // Items have no keys; the list index alone ties a card to its expansion and replay entry,
        // which is why those are cleared on every reload.
        itemsIndexed(logs.value) { index, log ->
            LogCard(
                log = log,
                expanded = expanded == index,
                replay = replayStates[index],
                onToggle = { expanded = if (expanded == index) null else index },
                onReplay = {
                    replayStates[index] = ReplayState(loading = true)
                    val shownLogs = logs.value
                    scope.launch {
                        // Runs in the screen's scope, so it is cancelled when LogScreen leaves
                        // composition.
                        val result = replayCall(log, settings)
                        // A reload or clear during the replay installs a new list object, so the
                        // result is dropped instead of landing on whatever call now sits at that
                        // index; the reload has already removed the loading entry.
                        if (logs.value === shownLogs) replayStates[index] = result
                    }
                },
            )
        }

        // Bottom spacing so the last card does not sit flush against the screen edge.
        item { Spacer(Modifier.height(24.dp)) }
    }

    if (confirmClear) {
        // Confirming closes the dialog, collapses any open card and clears in a coroutine;
        // dismissing or cancelling leaves the logs untouched.
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmClear = false
                        expanded = null
                        scope.launch { clearLogs(replayStates, logs) }
                    },
                    content = LogScreenSlots.deleteButtonText,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }, content = LogScreenSlots.cancelButtonText)
            },
            title = LogScreenSlots.clearAllTitle,
            text = LogScreenSlots.clearAllMessage,
        )
    }
}

/** One logged call; expanded it shows the full arguments, the replay button and its result. */
@Composable
private fun LogCard(
    log: ToolCallLog,
    expanded: Boolean,
    replay: ReplayState?,
    onToggle: () -> Unit,
    onReplay: () -> Unit,
) {
    // Supplies the card corner radius from the theme's SpacingConfig.
    val spacing = LocalSpacingConfig.current
    // Policy refusals are logged under their code (e.g. RATE_LIMITED), not a tool name; only calls
    // to a registered tool can be replayed.
    val replayable = remember(log.toolName) { BunApp.instance.toolRegistry.getTool(log.toolName) != null }
    // The card's surface color comes from the theme's surface role, which contrasts with the
    // screen background.
    Card(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        RoundedCornerShape(spacing.cornerRadius.dp),
        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // The whole card body toggles expansion through onToggle; the replay button inside handles
        // its own clicks.
        Column(Modifier.clickable(onClick = onToggle).padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Icon, description and tint all follow log.success: primary with a check for
                // success, error with a warning otherwise.
                Icon(
                    if (log.success) AppIcons.checkCircle else AppIcons.warning,
                    if (log.success) "成功" else "失败",
                    Modifier.size(16.dp),
                    tint = if (log.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    log.toolName,
                    Modifier.weight(1f),
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Shows the logged duration and the formatted time, e.g. "35 ms · 03-14 09:05:12".
                Text(
                    "${log.durationMs} ms · ${formatLogTime(log.timestamp)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The arguments line appears only when a summary exists; it shows one line collapsed
            // and is unlimited when expanded.
            if (log.argsSummary.isNotEmpty()) {
                Text(
                    "参数：${log.argsSummary}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = if (expanded) Int.MAX_VALUE else 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The result summary is always shown, limited to two lines until the card is expanded.
            Text(
                "结果：${log.resultSummary}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = if (expanded) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The expanded section adds the full arguments and, for registered tools, the replay
            // controls.
            if (expanded) {
                Spacer(Modifier.height(8.dp))
                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                Spacer(Modifier.height(8.dp))
                Text("完整参数", style = MaterialTheme.typography.labelMedium)
                // An empty fullArgs shows a placeholder; replayCall likewise treats blank
                // arguments as none.
                Text(
                    log.fullArgs.ifEmpty { "（无）" },
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Hidden for log entries whose name matches no registered tool, so onReplay is
                // only reachable for tools the registry can run.
                if (replayable) {
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Disabled while a replay runs, so one card never has two in flight.
                        OutlinedButton(onClick = onReplay, enabled = replay?.loading != true) {
                            // A spinner replaces the play icon while this card's replay is
                            // loading.
                            if (replay?.loading == true) {
                                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                            } else {
                                Icon(AppIcons.playArrow, null, Modifier.size(16.dp))
                            }
                            Spacer(Modifier.width(6.dp))
                            Text("重放")
                        }
                        // Shown only after a replay finishes, e.g. "重放成功 · 120 ms" in primary or
                        // "重放失败 · 8 ms" in error color.
                        if (replay != null && !replay.loading) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                (if (replay.success) "重放成功" else "重放失败") + " · ${replay.durationMs} ms",
                                color = if (replay.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // An empty result text shows nothing, even for a finished replay.
                    if (replay != null && !replay.loading && replay.resultText.isNotEmpty()) {
                        Spacer(Modifier.height(6.dp))
                        // Long results are cut for display only; the full text went to the caller.
                        Text(
                            replay.resultText,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 20,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/** Month, day and time of a call; the period filter already bounds the year. */
private fun formatLogTime(timestamp: Long): String =
    SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timestamp))
