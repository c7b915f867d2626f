package com.quanebex.bunservice.core.tunnel

import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

/**
 * BoreClient — 兼容 bore 协议的 Android 客户端
 *
 * 线协议（每条消息以零字节结尾，最大 256 字节）：
 *   Challenge(Uuid)     ← 服务端发送，客户端计算 HMAC
 *   Authenticate(Str)   → 客户端返回 SHA-256(secret) → HMAC-SHA256(key, uuid_bytes)
 *   Hello(u16)          → 客户端请求端口, 服务端返回分配端口
 *   Heartbeat           ← 服务端发送，客户端接收（日志记录）
 *   Connection(Uuid)    ← 服务端发送，分配数据连接ID
 *   Accept(Uuid)        → 客户端放入独立数据连接，双向管道转发
 *
 * 架构：
 *   控制连接 ←→ 服务端 保活，接收心跳
 *   数据连接 ←→ 服务端 + 本地服务
 *   转发     ←→ 公网地址:port + 本地服务
 */
class BoreClient(
    private val config: TunnelConfig
) {
    companion object {
        private const val TAG = "BoreClient"
        /**
         * Applied to the outgoing JSON bytes without the terminator, and to incoming bytes as they
         * accumulate, so a 257th buffered byte aborts the read.
         */
        private const val MAX_FRAME_LENGTH = 256
        /**
         * Each direction of each data pipe allocates its own buffer of this size.
         */
        private const val PIPE_BUFFER_SIZE = 8192
    }

    // ── 状态 ──────────────────────────────────────────────────────────
    @Volatile private var running = false
    /**
     * Set once per pass by runTunnelOnce. It is closed by stop, by the loop's finally and by the
     * heartbeat monitor, and closing it is what ends a blocked read on the control stream.
     */
    private var controlSocket: Socket? = null
    private var tunnelJob: Job? = null
    /**
     * Written by the receive loop and read by the heartbeat monitor coroutine, so volatile makes
     * each write visible there.
     */
    @Volatile private var lastHeartbeatTime = 0L

    // ── 统计 ──────────────────────────────────────────────────────────
    private val bytesForwarded = java.util.concurrent.atomic.AtomicLong(0)
    private val totalConnections = java.util.concurrent.atomic.AtomicInteger(0)
    /**
     * Reset by start and by every successful Hello, so the backoff and the limit count only
     * consecutive failed passes.
     */
    private val reconnectAttempts = java.util.concurrent.atomic.AtomicInteger(0)
    /**
     * Zero means no Hello has succeeded yet, and emitStats then reports an uptime of 0.
     */
    private var connectedAt = 0L
    private var assignedRemotePort: Int = 0

    // ── 事件流 ────────────────────────────────────────────────────────
    private val _events = MutableSharedFlow<Event>(replay = 0, extraBufferCapacity = 64)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    val isRunning: Boolean get() = running

    /**
     * 启动隧道
     */
    fun start(scope: CoroutineScope) {
        // A second start while running is ignored, so only one tunnel loop exists at a time.
        if (running) return
        running = true
        reconnectAttempts.set(0)

        tunnelJob = scope.launch(Dispatchers.IO) {
            runTunnelLoop()
        }
    }

    /**
     * 停止隧道
     */
    fun stop() {
        // Clearing the flag first makes every loop stop at its next check. Blocking socket reads
        // don't react to coroutine cancellation, so closing the control socket is what ends a
        // pending recvMessage.
        running = false
        tunnelJob?.cancel()
        dataConnections.values.forEach { it.cancel() }
        dataConnections.clear()
        controlSocket?.runCatching { close() }
        controlSocket = null
    }

    // ── 核心循环：包含控制连接 + 自动重连 ──────────────────────────
    private suspend fun runTunnelLoop() {
        while (running && coroutineContext.isActive) {
            try {
                runTunnelOnce()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                // After stop, the exception is usually the closed socket, so it isn't reported.
                if (running) {
                    emit(Event.Error("隧道异常: ${e.message}"))
                    Log.e(TAG, "隧道异常", e)
                }
            } finally {
                // Runs on every exit from a pass, including a normal end after an Error message or
                // EOF.
                controlSocket?.runCatching { close() }
            }

            if (!running) break

            if (config.autoReconnect) {
                val attempt = reconnectAttempts.incrementAndGet()
                // A limit of 0 or less means retries never stop.
                if (config.maxReconnectAttempts > 0 && attempt > config.maxReconnectAttempts) {
                    emit(Event.Error("达到最大重连次数 (${config.maxReconnectAttempts})，停止重连"))
                    running = false
                    break
                }
                // Linear backoff capped at five times the base delay. With 2000 ms, attempts 1 to
                // 5 wait 2000, 4000, 6000, 8000 and 10000 ms, and every later attempt waits 10000
                // ms.
                val delayMs = config.reconnectDelayMs * minOf(attempt, 5)
                emit(Event.Reconnecting(attempt, delayMs))
                delay(delayMs)
            } else {
                running = false
                break
            }
        }
        // Reached only when the loop exits normally; a cancellation thrown out of the loop skips
        // it.
        emit(Event.Disconnected)
    }

    // ── 单次隧道连接 ─────────────────────────────────────────────────
    private suspend fun runTunnelOnce() {
        emit(Event.Log("连接到 ${config.serverHost}:${config.serverPort} ..."))

        // 1. 建立控制连接
        val socket = if (config.useTls) {
            val sslFactory = SSLSocketFactory.getDefault()
            (sslFactory.createSocket() as SSLSocket).apply {
                // The handshake checks the certificate against the server's host name.
                sslParameters = sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
                // The socket isn't stored in controlSocket yet, so it is closed here before
                // rethrowing; otherwise a failed connect or handshake would leave it open.
                try {
                    connect(
                        InetSocketAddress(config.serverHost, config.serverPort),
                        config.connectTimeoutMs
                    )
                    startHandshake()
                } catch (e: Exception) {
                    runCatching { close() }
                    throw e
                }
            }
        } else {
            Socket().apply {
                connect(
                    InetSocketAddress(config.serverHost, config.serverPort),
                    config.connectTimeoutMs
                )
                keepAlive = true
                tcpNoDelay = true
            }
        }

        // Stored so that stop and the heartbeat monitor can close it.
        controlSocket = socket
        val input = socket.getInputStream()
        val output = socket.getOutputStream()

        emit(Event.Log("控制连接已建立" + if (config.useTls) " (TLS)" else ""))

        // 2. 认证（如果密钥非空）
        if (config.secret.isNotEmpty()) {
            // With an empty secret no Challenge is read, so the first message expected after Hello
            // is the Hello reply.
            doAuthHandshake(input, output)
        }

        // 3. 发送 Hello
        sendMessage(output, """{"Hello":${config.requestedRemotePort}}""")
        emit(Event.Log("已发送 Hello(${config.requestedRemotePort})"))

        // 4. 接收响应
        when (val response = recvMessage(input)) {
            // Null means the stream ended with nothing buffered, or running was cleared while
            // reading.
            null -> throw IOException("服务端关闭了连接")
            else -> {
                // For example, {"Hello":41234} sets the port to 41234, which builds the tcp and
                // /mcp URLs. An Error reply is matched by substring, and any other reply aborts
                // the pass.
                if (response.startsWith("""{"Hello""")) {
                    val obj = JSONObject(response)
                    assignedRemotePort = obj.getInt("Hello")
                    val publicUrl = "tcp://${config.serverHost}:$assignedRemotePort"
                    val mcpUrl = "http://${config.serverHost}:$assignedRemotePort/mcp"
                    // Reset on every successful connection, so uptime counts from the latest
                    // connection only.
                    connectedAt = System.currentTimeMillis()
                    // Starts the heartbeat window now so the monitor doesn't fire on a stale time
                    // from an earlier pass.
                    lastHeartbeatTime = System.currentTimeMillis()
                    reconnectAttempts.set(0)
                    emit(Event.Connected(publicUrl, mcpUrl, assignedRemotePort))
                    emit(Event.Log("分配到公网端口: $assignedRemotePort"))
                } else if (response.contains("\"Error\"")) {
                    val err = JSONObject(response).getString("Error")
                    throw IOException("服务端错误: $err")
                } else {
                    throw IOException("意外的响应: $response")
                }
            }
        }

        // 5. 启动心跳监控协程
        val heartbeatJob = CoroutineScope(coroutineContext).launch {
            // Launched in the tunnel coroutine's context, so it is a child of that job. It wakes
            // every half timeout, so with 30000 ms a silent server is noticed 30000 to 45000 ms
            // after its last heartbeat. Closing the socket then makes the receive loop's read
            // fail, which ends the pass and starts a reconnect.
            while (isActive && running) {
                delay(config.heartbeatTimeoutMs / 2)
                val elapsed = System.currentTimeMillis() - lastHeartbeatTime
                if (elapsed > config.heartbeatTimeoutMs) {
                    emit(Event.Log("心跳超时 (${elapsed}ms)，主动断开", Event.Level.WARN))
                    controlSocket?.runCatching { close() }
                    // Cancels only this monitor coroutine.
                    cancel()
                }
            }
        }

        // 6. 接收循环（阻塞直到连接断开或停止）
        try {
            // Message types not matched below are read and ignored.
            while (running) {
                val msg = recvMessage(input) ?: break
                when {
                    // A heartbeat arrives as a bare JSON string, quotes included.
                    msg == "\"Heartbeat\"" -> {
                        lastHeartbeatTime = System.currentTimeMillis()
                        Log.d(TAG, "收到心跳")
                    }
                    msg.startsWith("""{"Connection""") -> {
                        val connId = JSONObject(msg).getString("Connection")
                        emit(Event.Log("新连接: ${connId.take(8)}..."))
                        // Returns at once because the data work runs in its own coroutine, so the
                        // control loop keeps reading.
                        handleDataConnection(connId)
                    }
                    msg.contains("\"Error\"") -> {
                        val err = JSONObject(msg).getString("Error")
                        emit(Event.Error("服务端错误: $err"))
                        // Ends the pass normally, and runTunnelLoop still applies its reconnect
                        // rules.
                        break
                    }
                }
            }
        } finally {
            // Stops the monitor so it can't outlive this connection.
            heartbeatJob.cancel()
        }
    }

    // ── 认证握手 ─────────────────────────────────────────────────────
    private suspend fun doAuthHandshake(inputStream: InputStream, out: OutputStream) {
        // 接收 Challenge
        val challengeMsg = recvMessage(inputStream) ?: throw IOException("期望 Challenge 但连接关闭")
        // The challenge must be the first message on the socket; anything else aborts the
        // handshake.
        if (!challengeMsg.contains("\"Challenge\"")) {
            throw IOException("期望 Challenge 消息但收到: $challengeMsg")
        }
        // A malformed UUID makes UUID.fromString throw later, which fails the pass like any other
        // exception.
        val challengeUuid = JSONObject(challengeMsg).getString("Challenge")
        emit(Event.Log("收到认证挑战"))

        // HMAC-SHA256(SHA256(secret), challengeUuidBytes)
        val answer = computeHmacAnswer(config.secret, challengeUuid)
        // The answer is 64 hex characters, so the frame is 83 bytes, well under the limit.
        sendMessage(out, """{"Authenticate":"$answer"}""")
        emit(Event.Log("已发送认证响应"))
    }

    /**
     * 计算挑战响应
     * key    = SHA-256(secret)
     * hasher = HMAC-SHA-256(key)
     * answer = HEX(hasher(challengeUuidBytes))
     */
    private fun computeHmacAnswer(secret: String, challengeUuid: String): String {
        val secretBytes = secret.toByteArray(StandardCharsets.UTF_8)
        // SHA-256 of secret = the "key"
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(secretBytes)
        // HMAC-SHA-256 with that key
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
        val uuid = UUID.fromString(challengeUuid)
        val answerBytes = mac.doFinal(uuidToBytes(uuid))
        // Byte formatting with %02x adds 256 to negative values, so each of the 32 bytes becomes
        // exactly two lowercase hex digits.
        return answerBytes.joinToString("", transform = { "%02x".format(it) })
    }

    /** UUID → 16 字节 (MSB first) */
    private fun uuidToBytes(uuid: UUID): ByteArray {
        // Big-endian layout: for i = 0 the shift is 56, so the top byte of msb goes to index 0 and
        // the top byte of lsb to index 8. toByte keeps only the low 8 bits.
        val msb = uuid.mostSignificantBits
        val lsb = uuid.leastSignificantBits
        val bytes = ByteArray(16)
        for (i in 0..7) {
            val shift = 8 * (7 - i)
            bytes[i] = (msb ushr shift).toByte()
            bytes[i + 8] = (lsb ushr shift).toByte()
        }
        return bytes
    }

    // ── 数据连接处理 ─────────────────────────────────────────────────
    private fun handleDataConnection(connId: String) {
        // Counts every attempt, including ones that later fail.
        totalConnections.incrementAndGet()
        // Not a child of the tunnel job, so stop cancels it through dataConnections. LAZY start
        // puts the job in the map before its body can reach the remove in finally, so a fast
        // failure can't leave a stale entry.
        val job = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            var remoteToLocal: Socket? = null
            var localSocket: Socket? = null
            try {
                // 连接到服务端发起数据通道
                val rs = if (config.useTls) {
                    (SSLSocketFactory.getDefault().createSocket() as SSLSocket).apply {
                        // Recorded before connect so the finally closes this socket if connect or
                        // the handshake throws.
                        remoteToLocal = this
                        sslParameters = sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
                        connect(
                            InetSocketAddress(config.serverHost, config.serverPort),
                            config.connectTimeoutMs
                        )
                        tcpNoDelay = true
                        startHandshake()
                    }
                } else {
                    Socket().apply {
                        connect(
                            InetSocketAddress(config.serverHost, config.serverPort),
                            config.connectTimeoutMs
                        )
                        tcpNoDelay = true
                    }
                }
                remoteToLocal = rs

                // 认证（如果密钥非空）
                if (config.secret.isNotEmpty()) {
                    // Each data socket repeats the challenge-response on its own stream before
                    // Accept.
                    doAuthHandshake(rs.inputStream, rs.outputStream)
                }

                // 发送 Accept
                sendMessage(rs.outputStream, """{"Accept":"$connId"}""")

                // 连接到本地服务
                val ls = Socket().apply {
                    // The local service is always dialled on loopback.
                    connect(
                        InetSocketAddress("127.0.0.1", config.localPort),
                        config.connectTimeoutMs
                    )
                    tcpNoDelay = true
                }
                localSocket = ls

                // 双向管道转发
                pipeBidirectional(rs, ls)
            } catch (e: Exception) {
                // A failed data connection is only logged; the control connection and the other
                // data connections carry on.
                emit(Event.Log("数据连接 ${connId.take(8)} 失败: ${e.message}", Event.Level.WARN))
            } finally {
                remoteToLocal?.runCatching { close() }
                localSocket?.runCatching { close() }
                // Removing the entry lowers the active count reported by the following emitStats.
                dataConnections.remove(connId)
                emitStats()
            }
        }
        dataConnections[connId] = job
        job.start()
        emitStats()
    }

    // ── 双向管道 ─────────────────────────────────────────────────────
    private suspend fun pipeBidirectional(s1: Socket, s2: Socket) {
        // Whichever direction ends first closes both sockets exactly once. That breaks the other
        // direction's blocking read, so both jobs finish and the joins return.
        val done = java.util.concurrent.atomic.AtomicBoolean(false)

        // A separate scope, so cancelling the caller doesn't cancel these jobs; they end when the
        // sockets close, which the caller's finally also does.
        val scope = CoroutineScope(Dispatchers.IO)
        val job1 = scope.launch {
            try {
                pipeStreams(s1.getInputStream(), s2.getOutputStream())
            } finally {
                if (done.compareAndSet(false, true)) {
                    s1.runCatching { close() }
                    s2.runCatching { close() }
                }
            }
        }
        val job2 = scope.launch {
            try {
                pipeStreams(s2.getInputStream(), s1.getOutputStream())
            } finally {
                if (done.compareAndSet(false, true)) {
                    s1.runCatching { close() }
                    s2.runCatching { close() }
                }
            }
        }
        job1.join()
        job2.join()
    }

    /**
     * Returns on EOF, on an IOException or once running is false. Each chunk is flushed at once so
     * small request and reply packets aren't held back.
     */
    private fun pipeStreams(inputStream: InputStream, out: OutputStream) {
        val buffer = ByteArray(PIPE_BUFFER_SIZE)
        try {
            while (running) {
                val n = inputStream.read(buffer)
                if (n == -1) break
                out.write(buffer, 0, n)
                out.flush()
                // Both directions add to the same total.
                bytesForwarded.addAndGet(n.toLong())
            }
        } catch (e: IOException) {
            // 连接关闭
        }
    }

    // ── 消息收发 ─────────────────────────────────────────────────────
    /**
     * 发送协议消息
     * 格式: JSON + 0x00 终止符
     */
    private fun sendMessage(out: OutputStream, json: String) {
        val bytes = json.toByteArray(StandardCharsets.UTF_8)
        // The limit counts the JSON bytes only; the terminator makes the frame one byte longer.
        if (bytes.size > MAX_FRAME_LENGTH) {
            throw IOException("消息过长: ${bytes.size} > $MAX_FRAME_LENGTH")
        }
        out.write(bytes)
        out.write(0) // null terminator
        out.flush()
    }

    /**
     * 接收协议消息（读取到 0x00 为止）
     */
    private fun recvMessage(inputStream: InputStream): String? {
        val buffer = ByteArrayOutputStream()
        while (running) {
            val b = inputStream.read()
            // EOF after partial bytes returns them as a final message; EOF with nothing buffered
            // returns null.
            if (b == -1) return if (buffer.size() > 0) buffer.toString(StandardCharsets.UTF_8.name()) else null
            if (b == 0) return buffer.toString(StandardCharsets.UTF_8.name())
            buffer.write(b)
            if (buffer.size() > MAX_FRAME_LENGTH) {
                throw IOException("消息超过最大长度 $MAX_FRAME_LENGTH")
            }
        }
        // Null here means running was cleared between reads.
        return null
    }

    /**
     * The active count is the current size of dataConnections.
     */
    private fun emitStats() {
        val stats = TunnelStats(
            bytesForwarded.get(),
            dataConnections.size,
            totalConnections.get().toLong(),
            reconnectAttempts.get(),
            if (connectedAt > 0) System.currentTimeMillis() - connectedAt else 0L
        )
        _events.tryEmit(Event.StatsUpdated(stats))
    }

    private val dataConnections = java.util.concurrent.ConcurrentHashMap<String, Job>()

    /**
     * When subscribers are present and the 64-slot buffer is full, this suspends the caller, so
     * the tunnel and data loops wait on the slowest collector.
     */
    private suspend fun emit(event: Event) {
        _events.emit(event)
    }

    // ── 事件定义 ────────────────────────────────────────────────────
    sealed class Event {
        /**
         * publicUrl and mcpUrl share the server host and the assigned port.
         */
        data class Connected(val publicUrl: String, val mcpUrl: String, val port: Int) : Event()
        data object Disconnected : Event()
        data class Reconnecting(val attempt: Int, val delayMs: Long) : Event()
        data class Log(val message: String, val level: Level = Level.INFO) : Event()
        data class Error(val message: String) : Event()
        data class StatsUpdated(val stats: TunnelStats) : Event()

        enum class Level { DEBUG, INFO, WARN, ERROR }
    }
}
