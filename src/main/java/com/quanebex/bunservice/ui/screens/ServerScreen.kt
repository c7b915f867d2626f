/*
 * Renders the server control screen from two view-model flows, settings and server status,
 * collected as Compose state so each emission recomposes the screen. A status card, a start/stop
 * button and three collapsible sections (config with curl examples, the Bore tunnel panel, usage
 * notes) sit in one vertically scrolling column. User actions go back to the view model
 * (toggleServer, updateTunnelEnabled, probeTunnel, retryTunnel) or to the system clipboard. The
 * screen keeps only local UI state: section expansion flags, a port-conflict flag and a
 * once-per-second tick that drives the uptime label. Private helpers draw the collapsible header,
 * config rows and dividers, and format byte counts.
 */
package com.quanebex.bunservice.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quanebex.bunservice.core.tunnel.TunnelState
import com.quanebex.bunservice.ui.AppViewModel
import com.quanebex.bunservice.ui.components.AppIcons
import com.quanebex.bunservice.ui.theme.LocalSpacingConfig

/**
 * Entry composable for the service tab; it reads everything from the view model and writes back
 * only through its methods.
 */
@Composable
fun ServerScreen(viewModel: AppViewModel) {
    // Both values are snapshots of StateFlows, so any change in settings or server status
    // recomposes the parts of the screen that read them.
    val settings by viewModel.settings.collectAsState()
    val status by viewModel.serverStatus.collectAsState()
    val spacing = LocalSpacingConfig.current
    val scroll = rememberScrollState()
    val ctx = LocalContext.current
    // Expansion flags live in remember, not rememberSaveable, so each section starts collapsed and
    // resets when the screen leaves composition.
    var configExpanded by remember { mutableStateOf(false) }
    var tunnelExpanded by remember { mutableStateOf(false) }
    var helpExpanded by remember { mutableStateOf(false) }
    // 端口可用性检测：服务未运行且端口被其他进程占用时提示
    var portConflict by remember { mutableStateOf(false) }
    // Keyed on port and running state, so the check reruns whenever either changes. While the
    // server runs the flag is forced false, because the server itself holds the port and the check
    // would report it as taken.
    LaunchedEffect(settings.port, status.running) {
        portConflict = !status.running && !com.quanebex.bunservice.core.server.NetworkUtil.isPortAvailable(settings.port)
    }

    // Uptime 人性化：运行时每秒更新（直接用秒级数值），停止时为空
    var tick by remember { mutableStateOf(0) }
    // Restarted whenever running flips; while running it bumps tick every 1000 ms, and when
    // running turns false the new effect's loop exits at once. tick has no meaning of its own and
    // only serves as a key that forces uptime to be recomputed.
    LaunchedEffect(status.running) {
        while (status.running) { tick++; kotlinx.coroutines.delay(1000) }
    }
    // Recomputed on each tick or status change from the wall clock, so it stays right even if a
    // tick is delayed. Empty when stopped or when startedAt is not a positive timestamp, which
    // hides the uptime label below.
    val uptime = remember(tick, status.startedAt, status.running) {
        if (!status.running || status.startedAt <= 0) ""
        else {
            // Whole elapsed seconds; the Long division truncates, so 1999 ms reads as 1s.
            val s = (System.currentTimeMillis() - status.startedAt) / 1000
            // Picks the coarsest useful units: 45 gives "45s", 125 gives "2m 5s", 3725 gives "1h
            // 2m" with the seconds dropped.
            when {
                s < 60 -> "${s}s"
                s < 3600 -> "${s / 60}m ${s % 60}s"
                else -> "${s / 3600}h ${(s % 3600) / 60}m"
            }
        }
    }

    fun secured(url: String): String =
        if (settings.authEnabled && settings.bearerToken.isNotEmpty())
            "$url?token=${settings.bearerToken}" else url

    // verticalScroll comes before padding, so the horizontal padding is applied to the scrolled
    // content rather than around the scroll viewport.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(scroll)
            .padding(horizontal = 16.dp)
    ) {
        Text(
            "服务",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
        )

        // ---- 错误卡片（如有） ----
        AnimatedVisibility(visible = status.error != null, enter = expandVertically(), exit = shrinkVertically()) {
            // Shown while status.error is non-null and animated in and out by AnimatedVisibility.
            Card(
                Modifier.fillMaxWidth().padding(bottom = 12.dp),
                RoundedCornerShape(spacing.cornerRadius.dp),
                CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f)),
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(AppIcons.warning, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.width(12.dp))
                    // The fallback matters because AnimatedVisibility keeps composing this content
                    // during the shrink animation after error has already become null.
                    Text(status.error ?: "", Modifier.weight(1f), color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        // ---- 状态大卡片 ----
        Card(
            Modifier.fillMaxWidth(),
            RoundedCornerShape(spacing.cornerRadius.dp),
            CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Row(Modifier.fillMaxWidth().padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                // A 50 percent corner radius turns the 10 dp box into a circle: primary color when
                // running, muted when stopped.
                Box(
                    Modifier.size(10.dp).clip(RoundedCornerShape(50)).background(
                        if (status.running) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        if (status.running) "运行中" else "已停止",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The URLs, badges and copy buttons only make sense for a live server, so they
                    // are omitted entirely when stopped.
                    if (status.running) {
                        Text(secured(status.url), color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                        // An empty lanUrl means no LAN address is available, and the second line
                        // is skipped.
                        if (status.lanUrl.isNotEmpty()) {
                            Text(secured(status.lanUrl), color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                        }
                        // 状态标签行：Auth badge、运行时长、工具数
                        Row(
                            Modifier.padding(top = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The chip is used only as a badge showing that auth is on; its click
                            // handler is empty.
                            if (settings.authEnabled) {
                                AssistChip(
                                    onClick = {},
                                    label = { Text("Auth", style = MaterialTheme.typography.labelSmall) },
                                    leadingIcon = {
                                        Icon(AppIcons.shield, null, Modifier.size(12.dp))
                                    },
                                )
                            }

                            // Hidden when uptime is empty, which covers a missing or non-positive
                            // startedAt even while running.
                            if (uptime.isNotEmpty()) {
                                Text(
                                    "运行 $uptime",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }

                            // The tool count from the status is always shown while running, even
                            // when it is zero.
                            Text(
                                "${status.toolCount} 工具",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                // Copy buttons stack vertically beside the text; the LAN one appears only when a
                // LAN URL exists, mirroring the text lines.
                if (status.running) {
                    // 复制本机 / 局域网地址按钮
                    Column(
                        modifier = Modifier,
                    ) {
                        // Copies the same secured URL that is displayed, including the token when
                        // auth applies, and confirms with a short toast.
                        IconButton(onClick = {
                            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cm.setPrimaryClip(ClipData.newPlainText("MCP URL", secured(status.url)))
                            Toast.makeText(ctx, "已复制本机地址", Toast.LENGTH_SHORT).show()
                        }, Modifier.size(36.dp)) {
                            Icon(AppIcons.link, "复制本机地址", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        if (status.lanUrl.isNotEmpty()) {
                            IconButton(onClick = {
                                val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                cm.setPrimaryClip(ClipData.newPlainText("MCP LAN URL", secured(status.lanUrl)))
                                Toast.makeText(ctx, "已复制局域网地址", Toast.LENGTH_SHORT).show()
                            }, Modifier.size(36.dp)) {
                                Icon(AppIcons.wifi, "复制局域网地址", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // ---- 启动/停止按钮 ----
        Button(
            onClick = viewModel::toggleServer,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(spacing.cornerRadius.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (status.running) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.primary,
            ),
        ) {
            // One button serves both directions: toggleServer decides start or stop, while icon,
            // label and color follow status.running.
            Icon(if (status.running) AppIcons.stop else AppIcons.playArrow, null, Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(if (status.running) "停止服务" else "启动服务", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }

        // ---- 端口冲突警告 ----
        if (portConflict && !status.running) {
            Spacer(Modifier.height(8.dp))
            // The extra running check in the guard matters because portConflict only changes after
            // its effect reruns, so for the first frame after a start the stale true flag would
            // otherwise show the warning.
            Text(
                "⚠ 端口 ${settings.port} 可能被占用",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Spacer(Modifier.height(24.dp))

        // ---- 配置 + curl 示例合并在同一卡片，用折叠组件包裹 ----
        CollapsibleHeader(title = "配置 & 测试", expanded = configExpanded, onToggle = { configExpanded = !configExpanded })
        // Config section: plain rows for port and auth, then curl examples built from the live
        // URLs.
        AnimatedVisibility(visible = configExpanded, enter = expandVertically(), exit = shrinkVertically()) {
            Card(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(spacing.cornerRadius.dp),
                CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column {
                    ConfigRow("端口", "${settings.port}")
                    ConfigDivider()
                    ConfigRow("认证", if (settings.authEnabled) "已启用" else "未启用")
                    ConfigDivider()
                    // The token is never shown here; any non-empty token appears as the same fixed
                    // run of dots regardless of its length.
                    ConfigRow("认证令牌", if (settings.bearerToken.isEmpty()) "未设置" else "••••••••")
                    // This divider is full width, unlike ConfigDivider, separating the curl block
                    // from the config rows.
                    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                    Column(Modifier.padding(16.dp)) {
                        Text("curl 示例", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(8.dp))
                        val curlText = if (status.running) {
                            val base = status.url.removeSuffix("/mcp")
                            // The LAN block is appended only when lanUrl is non-empty; lanBase is
                            // computed either way but used only then.
                            val lanBase = status.lanUrl.removeSuffix("/mcp")
                            "# 本机访问\ncurl $base/health\n\n# 列出工具\ncurl -X POST '${secured("$base/mcp")}' \\\n  -H 'Content-Type: application/json' \\\n  -d '{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/list\"}'" +
                                (if (status.lanUrl.isNotEmpty()) "\n\n# 局域网访问（其他设备）\ncurl $lanBase/health" else "")
                        } else {
                            "启动服务后显示 curl 示例命令"
                        }
                        Text(
                            curlText,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontFamily = FontFamily.Monospace,
                            lineHeight = 20.sp,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        if (status.running) {
                            Spacer(Modifier.height(8.dp))
                            // Rebuilds the command from the current status at click time rather
                            // than reusing curlText, using the same format, so the clipboard
                            // matches what is on screen.
                            TextButton(onClick = {
                                // 复制时按当前状态重新生成命令文本
                                val base = status.url.removeSuffix("/mcp")
                                val lanBase = status.lanUrl.removeSuffix("/mcp")
                                val text = "# 本机访问\ncurl $base/health\n\n# 列出工具\ncurl -X POST '${secured("$base/mcp")}' \\\n  -H 'Content-Type: application/json' \\\n  -d '{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/list\"}'" +
                                    (if (status.lanUrl.isNotEmpty()) "\n\n# 局域网访问（其他设备）\ncurl $lanBase/health" else "")
                                val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                cm.setPrimaryClip(ClipData.newPlainText("curl", text))
                                Toast.makeText(ctx, "已复制 curl 命令", Toast.LENGTH_SHORT).show()
                            }) {
                                Text("复制 curl 命令")
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // ---- Bore 内网穿透：用折叠组件包裹整个模块 ----
        CollapsibleHeader(title = "内网穿透 (Bore 隧道)", expanded = tunnelExpanded, onToggle = { tunnelExpanded = !tunnelExpanded })
        AnimatedVisibility(visible = tunnelExpanded, enter = expandVertically(), exit = shrinkVertically()) {
            Card(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(spacing.cornerRadius.dp),
                CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("启用隧道", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                        // The switch reflects settings.tunnelEnabled and changes it only through
                        // the view model, so its checked state follows the settings flow rather
                        // than local state.
                        Switch(checked = settings.tunnelEnabled, onCheckedChange = { viewModel.updateTunnelEnabled(it) })
                    }
                    if (settings.tunnelEnabled) {
                        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                        Spacer(Modifier.height(8.dp))
                        // Stopped server with an idle tunnel gets a hint instead of "not started".
                        // Every other state, such as Error or Disconnected, is still shown even
                        // when the server is stopped.
                        if (!status.running && status.tunnelState is TunnelState.Idle) {
                            Text("隧道已启用，启动服务后自动连接", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        } else {
                            // Binding the state to a val lets each branch smart-cast and read its
                            // own fields, such as attempt or mcpUrl.
                            when (val tunnelState = status.tunnelState) {
                                is TunnelState.Idle -> {
                                    Text("隧道未启动", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                                }
                                is TunnelState.Connecting -> {
                                    Text("连接中... (第 ${tunnelState.attempt} 次)", color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.bodyMedium)
                                }
                                is TunnelState.Connected -> {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text("隧道运行中", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                                        Spacer(Modifier.weight(1f))
                                        // Copies the secured public URL, with the token when auth
                                        // applies, while the text below shows the bare mcpUrl.
                                        IconButton(onClick = {
                                            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            cm.setPrimaryClip(ClipData.newPlainText("Tunnel URL", secured(tunnelState.mcpUrl)))
                                            Toast.makeText(ctx, "已复制公网地址", Toast.LENGTH_SHORT).show()
                                        }, Modifier.size(36.dp)) {
                                            Icon(AppIcons.link, "复制公网地址", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                                        }
                                    }
                                    Text(tunnelState.mcpUrl, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                                    Spacer(Modifier.height(4.dp))
                                    val stats = status.tunnelStats
                                    // Tunnel uptime shows only minutes and seconds, with no hour
                                    // unit: 45000 ms gives "45s" and 3725000 ms gives "62m 5s".
                                    val secs = stats.uptimeMs / 1000
                                    val up = if (secs < 60) "${secs}s" else "${secs / 60}m ${secs % 60}s"
                                    Text(
                                        "已转发 ${formatBytes(stats.bytesForwarded)} · ${stats.activeConnections} 活跃 · ${stats.totalConnections} 总连接 · 运行 $up",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Disabled while a probe runs so probes are not stacked; a
                                        // small spinner replaces the search icon for that time.
                                        OutlinedButton(onClick = { viewModel.probeTunnel() }, enabled = !status.probeInProgress) {
                                            if (status.probeInProgress) {
                                                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                                            } else {
                                                Icon(AppIcons.search, null, Modifier.size(16.dp))
                                            }
                                            Spacer(Modifier.width(6.dp))
                                            Text("探测可达性")
                                        }
                                        Spacer(Modifier.width(8.dp))
                                        // Nothing is drawn until a result exists. The color is
                                        // picked by substring: text containing the word for
                                        // reachable is shown as success, and anything else as an
                                        // error.
                                        status.probeResult?.let { result ->
                                            Text(
                                                result,
                                                color = if (result.contains("可达")) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                                style = MaterialTheme.typography.labelSmall,
                                            )
                                        }
                                    }
                                }
                                is TunnelState.Reconnecting -> {
                                    // The retry delay is shown in whole seconds by integer
                                    // division, so 2500 ms reads "2s" and anything under 1000 ms
                                    // reads "0s".
                                    Text(
                                        "重连中 (第 ${tunnelState.attempt} 次, ${tunnelState.nextRetryInMs / 1000}s 后重试)",
                                        color = MaterialTheme.colorScheme.tertiary,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                                is TunnelState.Error -> {
                                    Text("错误: ${tunnelState.message}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                                    Spacer(Modifier.height(4.dp))
                                    // Both the Error and Disconnected branches recover through
                                    // retryTunnel; only the labels differ.
                                    OutlinedButton(onClick = { viewModel.retryTunnel() }) {
                                        Text("重试")
                                    }
                                }
                                is TunnelState.Disconnected -> {
                                    Text("隧道已断开", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                                    Spacer(Modifier.height(4.dp))
                                    OutlinedButton(onClick = { viewModel.retryTunnel() }) {
                                        Text("重新连接")
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // This screen only toggles the tunnel; its other parameters are edited in
                        // settings, as the note says.
                        Text("隧道配置请在「设置」中修改", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // ---- 使用说明：用折叠组件包裹整个模块 ----
        CollapsibleHeader(title = "使用说明", expanded = helpExpanded, onToggle = { helpExpanded = !helpExpanded })
        // Static usage notes; nothing here reads settings or status.
        AnimatedVisibility(visible = helpExpanded, enter = expandVertically(), exit = shrinkVertically()) {
            Card(
                Modifier.fillMaxWidth(),
                RoundedCornerShape(spacing.cornerRadius.dp),
                CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("1. 保持本应用安装和运行", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 1.6.dp))
                    Text("2. 连接设备到与本机相同 Wi-Fi 网络", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 1.6.dp))
                    Text("3. 同一局域网内的 Claude / AI Agent 配置 MCP endpoint", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 1.6.dp))
                    Text("4. 如启用内网穿透，使用公网 URL 和 Bearer Token", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 1.6.dp))
                    Text("5. 授予无障碍权限以使用 UI 树/点击/滑动/输入/手势等能力", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 1.6.dp))
                    Text("6. 服务由 Rust + Bun JavaScript 运行时提供", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 1.6.dp))
                }
            }
        }

        Spacer(Modifier.height(24.dp))
    }
}

/** 通用折叠标题 —— 点击切换展开状态，箭头随之旋转 */
@Composable
private fun CollapsibleHeader(title: String, expanded: Boolean, onToggle: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the click target and the whole
    // row toggles the section.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onToggle() }
            .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelMedium,
        )
        // The single down-arrow icon is rotated 180 degrees when expanded instead of swapping
        // icons, and its content description switches between collapse and expand.
        Icon(
            AppIcons.keyboardArrowDown, if (expanded) "收起" else "展开",
            Modifier.size(20.dp).graphicsLayer { rotationZ = if (expanded) 180f else 0f },
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun ConfigRow(label: String, value: String) {
    // SpaceBetween pins the label to the left and the value to the right edge of the card.
    Row(
        Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, style = MaterialTheme.typography.bodyLarge)
        Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Inset 16 dp at the start so the line aligns with the row text padding, unlike the full-width
 * divider before the curl block.
 */
@Composable
private fun ConfigDivider() = HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant, modifier = Modifier.padding(start = 16.dp))

/**
 * Binary units with integer truncation for B and KB: 1536 gives "1 KB" and 1048575 gives "1023
 * KB". From 1 MiB up it shows one decimal, so 1572864 gives "1.5 MB".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "${bytes / 1024} KB"
    else -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
}
