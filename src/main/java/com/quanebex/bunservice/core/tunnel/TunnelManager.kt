/*
 * Wraps one BoreClient at a time and turns its events into three observable flows: tunnel state,
 * traffic stats and a rolling log. start builds a client from a config, launches a collector in
 * the given scope, then starts the client. stop tears both down and resets the state to Idle.
 */
package com.quanebex.bunservice.core.tunnel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * 隧道管理器，持有 BoreClient。
 */
class TunnelManager(private val scope: CoroutineScope) {

    // start() 根据配置创建 BoreClient；stop() 停止并置 null。
    private var boreClient: BoreClient? = null

    /**
     * True only while a client exists and reports itself running, so it is false after stop.
     */
    val isRunning: Boolean
        get() = boreClient?.isRunning == true

    private val _state = MutableStateFlow<TunnelState>(TunnelState.Idle)
    val state: StateFlow<TunnelState> = _state.asStateFlow()

    private val _stats = MutableStateFlow(TunnelStats())
    val stats: StateFlow<TunnelStats> = _stats.asStateFlow()

    /**
     * Holds at most the latest 200 lines, because every append trims the list with takeLast.
     */
    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs.asStateFlow()

    private var eventCollectorJob: Job? = null

    fun start(config: TunnelConfig) {
        // 幂等：BoreClient 已启动时直接返回，避免重建 client 与重复监听 event flow
        if (boreClient?.isRunning == true) return

        // 重新连接前取消旧的 event collector，避免泄漏
        eventCollectorJob?.cancel()

        val client = BoreClient(config)
        eventCollectorJob = scope.launch {
            client.events.collectLatest { event ->
                when (event) {
                    is BoreClient.Event.Connected ->
                        _state.value = TunnelState.Connected(event.publicUrl, event.mcpUrl, event.port)
                    is BoreClient.Event.Log ->
                        _logs.value = (_logs.value + "[${event.level}] ${event.message}").takeLast(200)
                    is BoreClient.Event.Error -> {
                        _state.value = TunnelState.Error(event.message)
                        _logs.value = (_logs.value + "[ERROR] ${event.message}").takeLast(200)
                    }
                    is BoreClient.Event.Disconnected -> {
                        // Leaves Idle in place, so a Disconnected that arrives after stop does not
                        // replace it.
                        if (_state.value !is TunnelState.Idle)
                            _state.value = TunnelState.Disconnected
                    }
                    is BoreClient.Event.Reconnecting -> {
                        _state.value = TunnelState.Reconnecting(event.attempt, "连接断开", event.delayMs)
                        // For example, attempt 2 with delayMs 3000 logs "3s"; integer division
                        // means 1500 ms shows as 1s.
                        _logs.value = (_logs.value + "[WARN] 第 ${event.attempt} 次重连, ${event.delayMs / 1000}s 后重试").takeLast(200)
                    }
                    is BoreClient.Event.StatsUpdated ->
                        _stats.value = event.stats
                }
            }
        }

        // 持有 client 引用，供 stop() 停止
        boreClient = client
        // Set before client.start, so a Connected or Error event sent during start replaces
        // Connecting rather than being replaced by it.
        _state.value = TunnelState.Connecting()
        client.start(scope)
    }

    fun stop() {
        boreClient?.stop()
        // Clearing the reference makes isRunning false and lets the next start build a fresh
        // client.
        boreClient = null

        eventCollectorJob?.cancel()
        eventCollectorJob = null

        // Set after the collector is cancelled, so events from the old client are no longer
        // collected to override it.
        _state.value = TunnelState.Idle
    }
}
