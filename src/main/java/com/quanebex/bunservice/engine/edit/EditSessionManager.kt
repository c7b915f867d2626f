package com.quanebex.bunservice.engine.edit

import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.engine.ElfParser
import com.quanebex.bunservice.engine.FileUtils
import com.quanebex.bunservice.engine.WorkspaceManager
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 编辑会话管理器
 *
 * A session patches a private copy of a workspace's .so; the workspace file itself is never
 * written, so reset and check can always compare against the bytes the session started from.
 * Every change is recorded as a [Patch] (with the bytes it replaced), which is what makes undo,
 * redo, snapshots, audits and the patch report possible.
 *
 * All operations on one session hold that session's lock, since tool calls arrive on several
 * server threads at once.
 */
object EditSessionManager {

    /**
     * The settings the patch rules follow. Engines receive no settings themselves, so the tool
     * registry hands each call's settings on here; until then the defaults apply.
     */
    @Volatile
    var settings: AppSettings = AppSettings()

    /** One recorded write. Hex strings are [hexBytes] output: lowercase bytes joined by spaces. */
    data class Patch(
        val kind: String,
        val locator: String,
        val fileOffset: Long,
        val oldHex: String,
        val newHex: String,
        val note: String,
        val timestamp: Long,
    )

    /** A full copy of the working bytes plus the patch lists, so a rollback restores both. */
    class Snapshot(
        val id: String,
        val label: String,
        val revision: Int,
        val patchCount: Int,
        val timestamp: Long,
        val bytes: ByteArray,
        internal val patches: List<Patch>,
        internal val undone: List<Patch>,
    )

    class Session(
        val id: String,
        val workspaceId: String,
        /** The working copy every patch is written to. */
        val file: File,
        val createdAt: Long,
        /** Where the copy came from, for the audit. */
        internal val sourcePath: String,
        /** The workspace bytes at open time; reset and check compare against them. */
        internal val original: ByteArray,
    ) {
        @Volatile
        var revision: Int = 0
            internal set
        /** Active patches, oldest first. */
        val patches: MutableList<Patch> = mutableListOf()
        /** Undone patches as a stack: the last one is the next to redo. */
        val undone: MutableList<Patch> = mutableListOf()
        val snapshots: MutableList<Snapshot> = mutableListOf()
    }

    data class DiffRange(val fileOffset: Long, val length: Int)

    data class CheckResult(
        val status: String,
        val claimedPatches: Int,
        /** Count of differing byte ranges against the original, not of patches. */
        val effectivePatches: Int,
        val emptyPatches: Int,
        val stalePatches: Int,
        val diffRanges: List<DiffRange>,
        val targetSha256: String,
        val failures: List<String>,
        val warnings: List<String>,
    )

    data class Checksums(val sha256: String, val md5: String, val crc32: Long)

    /** One output of [buildMany]; [outputName] blank means a generated name. */
    class BuildVariant(val outputName: String, val conflictStrategy: String, val writeReport: Boolean)

    data class BuildResult(
        val outputPath: String,
        val size: Long,
        val checksums: Checksums,
        val conflictStrategy: String,
        val reportPath: String?,
    )

    private val sessions = ConcurrentHashMap<String, Session>()
    private val sessionCounter = AtomicInteger(0)
    private val startStamp = System.currentTimeMillis().toString(36)
    private val snapshotCounter = AtomicInteger(0)
    private val prettyJson = Json { prettyPrint = true }

    /** build_so (action=list) scans this same directory for outputs. */
    private fun sessionDir(): File = File(FileUtils.expandPath("~"), "bunservice_sessions").apply { mkdirs() }

    /** A subdirectory, so build_so's list (which does not descend) never shows audits. */
    fun auditDir(): File = File(sessionDir(), "audits").apply { mkdirs() }

    fun get(id: String): Session? = sessions[id]

    private fun sessionOf(id: String): Session =
        sessions[id] ?: throw IllegalArgumentException("EDIT_SESSION_NOT_FOUND: 编辑会话不存在: $id")

    /** Copies the workspace file; the ".edit-" in the copy's name is what build_so's list matches. */
    fun open(workspaceId: String): Session {
        val ws = WorkspaceManager.get(workspaceId)
            ?: throw IllegalArgumentException("WORKSPACE_NOT_FOUND: 工作区不存在: $workspaceId")
        val original = ws.file.readBytes()
        // The start time keeps ids (and so audit file names) apart across runs of the app.
        val id = "es-${startStamp}-${sessionCounter.incrementAndGet()}"
        val copy = File(sessionDir(), "${ws.file.name}.edit-$id")
        copy.writeBytes(original)
        val session = Session(id, workspaceId, copy, System.currentTimeMillis(), ws.file.absolutePath, original)
        sessions[id] = session
        return session
    }

    // ─── hashing ───────────────────────────────────────────────

    fun hexBytes(bytes: ByteArray): String = bytes.joinToString(" ") { "%02x".format(it) }

    private fun unhex(hex: String): ByteArray =
        hex.split(' ').filter { it.isNotBlank() }.map { it.toInt(16).toByte() }.toByteArray()

    private fun digest(algorithm: String, bytes: ByteArray): String =
        MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }

    fun sha256(bytes: ByteArray): String = digest("SHA-256", bytes)

    fun sha256(file: File): String = sha256(file.readBytes())

    fun checksums(bytes: ByteArray): Checksums {
        val crc = CRC32().apply { update(bytes) }
        return Checksums(sha256(bytes), digest("MD5", bytes), crc.value)
    }

    // ─── patching ──────────────────────────────────────────────

    private fun readAt(file: File, offset: Long, size: Int): ByteArray {
        val buf = ByteArray(size)
        if (size > 0) RandomAccessFile(file, "r").use { it.seek(offset); it.readFully(buf) }
        return buf
    }

    private fun writeAt(file: File, offset: Long, bytes: ByteArray) {
        if (bytes.isEmpty()) return
        RandomAccessFile(file, "rw").use { it.seek(offset); it.write(bytes) }
    }

    /**
     * Writes [bytes] at file [offset] of the session copy and records the patch.
     *
     * Always refused: an offset outside the file and more than maxPatchBytes. With
     * editStrictValidation (the default) a write running past the end or an empty write is refused
     * too; without it the write is cut at the end of the file (a patch never grows the .so) and an
     * empty write is kept as an empty patch, which check later reports.
     */
    fun patchBytes(sessionId: String, offset: Long, bytes: ByteArray, kind: String, locator: String, note: String): String {
        val s = sessionOf(sessionId)
        val cfg = settings
        synchronized(s) {
            val size = s.file.length()
            if (offset < 0 || offset > size || (offset == size && bytes.isNotEmpty())) {
                throw IllegalArgumentException("OFFSET_OUT_OF_RANGE: 偏移超出文件范围 (offset=0x${"%x".format(offset)}, 文件大小=$size)")
            }
            if (bytes.size > cfg.maxPatchBytes) {
                throw IllegalArgumentException("PATCH_TOO_LARGE: 补丁 ${bytes.size} 字节超过上限 maxPatchBytes=${cfg.maxPatchBytes}")
            }
            if (cfg.editStrictValidation) {
                if (bytes.isEmpty()) throw IllegalArgumentException("INVALID_HEX: 补丁字节为空")
                if (offset + bytes.size > size) {
                    throw IllegalArgumentException("OFFSET_OUT_OF_RANGE: 补丁越过文件末尾 (offset=0x${"%x".format(offset)}, 长度=${bytes.size}, 文件大小=$size)")
                }
            }
            val written = if (offset + bytes.size > size) bytes.copyOf((size - offset).toInt()) else bytes
            if (cfg.autoSnapshotBeforeEdit) takeSnapshot(s, "auto-before-$kind")

            val old = readAt(s.file, offset, written.size)
            writeAt(s.file, offset, written)
            val clipped = written.size < bytes.size
            s.patches.add(Patch(kind, locator, offset, hexBytes(old), hexBytes(written),
                if (clipped) "$note (截断至文件末尾)".trim() else note, System.currentTimeMillis()))
            // A new edit makes the undone ones unreachable, as in any undo stack.
            s.undone.clear()
            s.revision++
            return buildString {
                append("✓ 已写入 ${written.size} 字节 @ 0x${"%08x".format(offset)} (rev ${s.revision})")
                if (written.isNotEmpty()) append(": ${hexBytes(old)} → ${hexBytes(written)}")
                if (clipped) append(" ⚠ 超出文件末尾的 ${bytes.size - written.size} 字节未写入")
            }
        }
    }

    // ─── history ───────────────────────────────────────────────

    /** Caller holds the session lock. Oldest snapshots go first once maxSnapshots is reached. */
    private fun takeSnapshot(s: Session, label: String): Snapshot {
        val snap = Snapshot("snap-${snapshotCounter.incrementAndGet()}", label, s.revision, s.patches.size,
            System.currentTimeMillis(), s.file.readBytes(), s.patches.toList(), s.undone.toList())
        s.snapshots.add(snap)
        val max = settings.maxSnapshots.coerceAtLeast(1)
        while (s.snapshots.size > max) s.snapshots.removeAt(0)
        return snap
    }

    fun snapshot(id: String, label: String): Snapshot {
        val s = sessionOf(id)
        synchronized(s) { return takeSnapshot(s, label) }
    }

    /** @return whether a snapshot with [snapId] was there to drop. */
    fun dropSnapshot(id: String, snapId: String): Boolean {
        val s = sessionOf(id)
        synchronized(s) { return s.snapshots.removeAll { it.id == snapId } }
    }

    /** Caller holds the lock. Snapshots themselves are kept, so one can roll forward again. */
    private fun restore(s: Session, snap: Snapshot, index: Int): String {
        s.file.writeBytes(snap.bytes)
        s.patches.clear(); s.patches.addAll(snap.patches)
        s.undone.clear(); s.undone.addAll(snap.undone)
        s.revision = snap.revision
        return "✓ 已回滚到快照 [$index] '${snap.label}' (id=${snap.id}, revision=${snap.revision}, patches=${snap.patchCount})"
    }

    /** [idx] counts from the oldest snapshot; -1 (or any negative) means the latest. */
    fun rollback(id: String, idx: Int): String {
        val s = sessionOf(id)
        synchronized(s) {
            if (s.snapshots.isEmpty()) throw IllegalStateException("没有可回滚的快照")
            val i = if (idx < 0) s.snapshots.size - 1 else idx
            if (i >= s.snapshots.size) throw IllegalArgumentException("快照索引越界: $idx (共 ${s.snapshots.size} 个)")
            return restore(s, s.snapshots[i], i)
        }
    }

    fun rollbackById(id: String, snapId: String): String {
        val s = sessionOf(id)
        synchronized(s) {
            val i = s.snapshots.indexOfFirst { it.id == snapId }
            if (i < 0) throw IllegalArgumentException("快照不存在: $snapId")
            return restore(s, s.snapshots[i], i)
        }
    }

    /** Undoes up to [n] of the latest patches, newest first, so overlapping writes unwind in order. */
    fun undo(id: String, n: Int): String {
        val s = sessionOf(id)
        synchronized(s) {
            if (s.patches.isEmpty()) throw IllegalStateException("没有可撤销的 patch")
            val count = n.coerceAtLeast(1).coerceAtMost(s.patches.size)
            repeat(count) {
                val p = s.patches.removeAt(s.patches.size - 1)
                writeAt(s.file, p.fileOffset, unhex(p.oldHex))
                s.undone.add(p)
            }
            s.revision++
            return "✓ 已撤销 $count 个 patch (剩余 ${s.patches.size}, 可重做 ${s.undone.size}, revision=${s.revision})"
        }
    }

    fun redo(id: String, n: Int): String {
        val s = sessionOf(id)
        synchronized(s) {
            if (s.undone.isEmpty()) throw IllegalStateException("没有可重做的 patch")
            val count = n.coerceAtLeast(1).coerceAtMost(s.undone.size)
            repeat(count) {
                val p = s.undone.removeAt(s.undone.size - 1)
                writeAt(s.file, p.fileOffset, unhex(p.newHex))
                s.patches.add(p)
            }
            s.revision++
            return "✓ 已重做 $count 个 patch (活跃 ${s.patches.size}, 可重做 ${s.undone.size}, revision=${s.revision})"
        }
    }

    /** Back to the workspace bytes of open time; patches, undone patches and snapshots are all dropped. */
    fun reset(id: String): String {
        val s = sessionOf(id)
        synchronized(s) {
            val cleared = Triple(s.patches.size, s.undone.size, s.snapshots.size)
            s.file.writeBytes(s.original)
            s.patches.clear(); s.undone.clear(); s.snapshots.clear()
            s.revision = 0
            return "✓ 会话已重置: 清除 ${cleared.first} 个 patch、${cleared.second} 个已撤销、${cleared.third} 个快照\n" +
                "  sha256: ${sha256(s.original)}"
        }
    }

    /**
     * Compares the working copy with the original. Per-patch checks (empty and stale patches)
     * run only when both [deep] and editCheckDeep ask for them. A copy that no longer parses as
     * ELF fails at once.
     */
    fun check(id: String, deep: Boolean): CheckResult {
        val s = sessionOf(id)
        synchronized(s) {
            val current = s.file.readBytes()
            val targetSha = sha256(current)
            val claimed = s.patches.size
            val parseError = runCatching { ElfParser(s.file) }.exceptionOrNull()
            if (parseError != null) {
                return CheckResult("failed", claimed, 0, 0, 0, emptyList(), targetSha,
                    listOf("ELF_CORRUPTED: ${parseError.message ?: "ELF 解析失败"}"), emptyList())
            }
            val failures = mutableListOf<String>()
            val warnings = mutableListOf<String>()
            var empty = 0
            var stale = 0
            val deepCheck = deep && settings.editCheckDeep
            if (deepCheck) {
                for ((i, p) in s.patches.withIndex()) {
                    if (p.newHex.isBlank()) {
                        empty++
                        failures += "EMPTY_PATCH: Patch #$i (${p.kind}) @ 0x${"%08x".format(p.fileOffset)} 的 newHex 为空，声明但从未写入"
                        continue
                    }
                    val len = unhex(p.newHex).size
                    if (p.fileOffset + len > current.size) continue
                    val actual = hexBytes(current.copyOfRange(p.fileOffset.toInt(), p.fileOffset.toInt() + len))
                    // A later overlapping patch leaves this one's bytes partly replaced.
                    if (actual != p.newHex) {
                        stale++
                        warnings += "STALE_PATCH: Patch #$i @ 0x${"%08x".format(p.fileOffset)} 已被后续编辑覆盖 (期望 ${p.newHex}, 实际 $actual)"
                    }
                }
            }
            val ranges = mutableListOf<DiffRange>()
            val cap = settings.maxCompareRanges.coerceAtLeast(1)
            val n = minOf(current.size, s.original.size)
            var i = 0
            while (i < n && ranges.size < cap) {
                if (current[i] != s.original[i]) {
                    val start = i
                    while (i < n && current[i] != s.original[i]) i++
                    ranges += DiffRange(start.toLong(), i - start)
                } else i++
            }
            if (deepCheck && claimed > 0 && ranges.isEmpty()) {
                warnings += "NO_EFFECTIVE_CHANGES: 会话声明 $claimed 个 patch，但与原始 SO 没有任何字节差异"
            }
            if (deepCheck && empty > 0) warnings += "EMPTY_PATCHES_SUMMARY: $claimed 个 patch 中有 $empty 个 newHex 为空"
            val status = when {
                failures.isNotEmpty() -> "failed"
                warnings.isNotEmpty() -> "warning"
                else -> "ok"
            }
            return CheckResult(status, claimed, ranges.size, empty, stale, ranges, targetSha, failures, warnings)
        }
    }

    // ─── audits ────────────────────────────────────────────────

    private fun patchJson(p: Patch, index: Int, active: Boolean): JsonObject = buildJsonObject {
        put("index", index); put("active", active)
        put("kind", p.kind); put("locator", p.locator); put("fileOffset", p.fileOffset)
        put("oldHex", p.oldHex); put("newHex", p.newHex); put("note", p.note); put("timestamp", p.timestamp)
    }

    /**
     * Audit files are named "<session id>-<millis>.json". Without [prefix] the session's own
     * audits are listed; a prefix lists every stored audit whose name starts with it, so audits of
     * sessions from earlier runs stay reachable. Newest first.
     */
    fun listAudits(id: String, prefix: String, limit: Int): List<File> {
        sessionOf(id)
        val start = prefix.ifEmpty { "$id-" }
        return (auditDir().listFiles() ?: emptyArray())
            .filter { it.isFile && it.name.endsWith(".json") && it.name.startsWith(start) }
            .sortedByDescending { it.lastModified() }
            .take(limit.coerceAtLeast(0))
    }

    /** Writes the session's full state; the session's oldest audits go first to stay within maxAudits. */
    fun persistAudit(id: String): File {
        val s = sessionOf(id)
        synchronized(s) {
            val dir = auditDir()
            val max = settings.maxAudits.coerceAtLeast(1)
            val existing = (dir.listFiles() ?: emptyArray()).filter { it.name.startsWith("$id-") }.sortedBy { it.lastModified() }
            existing.take((existing.size - max + 1).coerceAtLeast(0)).forEach { it.delete() }

            val now = System.currentTimeMillis()
            val json = buildJsonObject {
                put("workspaceId", s.workspaceId)
                put("editSessionId", s.id)
                put("sourcePath", s.sourcePath)
                put("sourceSha256", sha256(s.original))
                put("workingCopy", s.file.absolutePath)
                put("createdAt", s.createdAt)
                put("persistedAt", now)
                put("revision", s.revision)
                put("activePatchCount", s.patches.size)
                put("undonePatchCount", s.undone.size)
                put("snapshotCount", s.snapshots.size)
                put("currentSha256", sha256(s.file))
                put("patches", JsonArray(s.patches.mapIndexed { i, p -> patchJson(p, i, true) }))
                put("undonePatches", JsonArray(s.undone.mapIndexed { i, p -> patchJson(p, i, false) }))
                put("snapshots", JsonArray(s.snapshots.mapIndexed { i, snap ->
                    buildJsonObject {
                        put("index", i); put("id", snap.id); put("label", snap.label)
                        put("revision", snap.revision); put("patchCount", snap.patchCount)
                        put("sha256", sha256(snap.bytes)); put("timestamp", snap.timestamp)
                    }
                }))
            }
            val file = File(dir, "$id-$now.json")
            file.writeText(prettyJson.encodeToString(JsonObject.serializer(), json))
            return file
        }
    }

    // ─── build ─────────────────────────────────────────────────

    /**
     * Resolves where an output goes under [strategy]: "overwrite" reuses the name, "rename" picks
     * the first free "<stem>-N<ext>", "skip" keeps an existing file untouched (the caller then
     * does not write). A path in [name] is cut to its last part so outputs stay in the directory.
     */
    private fun resolveOutput(dir: File, name: String, strategy: String): Pair<File, Boolean> {
        val target = File(dir, name)
        if (!target.exists()) return target to true
        return when (strategy) {
            "overwrite" -> target to true
            "skip" -> target to false
            "rename" -> {
                val dot = name.lastIndexOf('.')
                val stem = if (dot > 0) name.substring(0, dot) else name
                val ext = if (dot > 0) name.substring(dot) else ""
                var n = 1
                while (File(dir, "$stem-$n$ext").exists()) n++
                File(dir, "$stem-$n$ext") to true
            }
            else -> throw IllegalArgumentException("未知冲突策略: $strategy (skip | overwrite | rename)")
        }
    }

    private fun outputName(requested: String, fallback: String): String {
        val name = File(requested.trim()).name
        return if (name.isEmpty() || name == "." || name == "..") fallback else name
    }

    /** Caller holds the lock. The report sits beside the output as "<output>.report.json". */
    private fun writeReport(s: Session, out: File, ck: Checksums): File {
        val json = buildJsonObject {
            put("output", out.name)
            put("size", out.length())
            put("sessionId", s.id)
            put("workspaceId", s.workspaceId)
            put("revision", s.revision)
            put("snapshots", s.snapshots.size)
            put("activePatches", s.patches.size)
            put("undonePatches", s.undone.size)
            put("checksums", buildJsonObject { put("sha256", ck.sha256); put("md5", ck.md5); put("crc32", ck.crc32) })
            put("patches", JsonArray(s.patches.mapIndexed { i, p -> patchJson(p, i, true) }))
            put("builtAt", System.currentTimeMillis())
        }
        val report = File(out.parentFile, "${out.name}.report.json")
        report.writeText(prettyJson.encodeToString(JsonObject.serializer(), json))
        return report
    }

    /** Caller holds the lock. Writes (or, under skip, keeps) one output and copies it on if asked. */
    private fun buildOne(s: Session, bytes: ByteArray, name: String, strategy: String): Pair<File, String> {
        val effective = strategy.ifBlank { settings.outputConflictStrategy }
        val (out, write) = resolveOutput(sessionDir(), name, effective)
        if (write) out.writeBytes(bytes)
        if (settings.buildCopyToWorkDir) {
            // The copy is a convenience; the output under the session directory is the result.
            FileUtils.workDir?.let { dir -> runCatching { out.copyTo(File(dir, out.name), overwrite = true) } }
        }
        return out to effective
    }

    /**
     * Keeps at most maxBuildOutputs files in the session directory, newest first. Working copies
     * of live sessions and the output just written are never removed; a removed output takes its
     * report with it.
     */
    private fun trimOutputs(keep: Set<File>) {
        val live = sessions.values.map { it.file.absoluteFile }.toSet() + keep.map { it.absoluteFile }
        val outputs = (sessionDir().listFiles() ?: emptyArray())
            .filter { it.isFile && !it.name.endsWith(".report.json") && it.absoluteFile !in live }
            .sortedByDescending { it.lastModified() }
        val room = (settings.maxBuildOutputs - keep.size).coerceAtLeast(0)
        for (old in outputs.drop(room)) {
            old.delete()
            File(old.parentFile, "${old.name}.report.json").delete()
        }
    }

    /** One output of the current working bytes; a blank name becomes "<source>.patched". */
    fun build(id: String, outputName: String, strategy: String): File {
        val s = sessionOf(id)
        synchronized(s) {
            val bytes = s.file.readBytes()
            val (out, _) = buildOne(s, bytes, outputName(outputName, "${File(s.sourcePath).name}.patched"), strategy)
            trimOutputs(setOf(out))
            return out
        }
    }

    /**
     * Several outputs of the same bytes, at most defaultBuildVariants. A report is written for a
     * variant that asks for one while writePatchReport is on.
     */
    fun buildMany(id: String, variants: List<BuildVariant>): List<BuildResult> {
        val s = sessionOf(id)
        val max = settings.defaultBuildVariants
        if (variants.size > max) throw IllegalArgumentException("TOO_MANY_VARIANTS: 变体数 ${variants.size} 超过上限 defaultBuildVariants=$max")
        synchronized(s) {
            val bytes = s.file.readBytes()
            val source = File(s.sourcePath).name
            val results = variants.mapIndexed { i, v ->
                val (out, strategy) = buildOne(s, bytes, outputName(v.outputName, "$source.v$i.patched"), v.conflictStrategy)
                // Under skip an existing file may hold other bytes, so its checksums come from disk.
                val ck = checksums(out.readBytes())
                val report = if (v.writeReport && settings.writePatchReport) writeReport(s, out, ck) else null
                BuildResult(out.absolutePath, out.length(), ck, strategy, report?.absolutePath)
            }
            trimOutputs(results.map { File(it.outputPath) }.toSet())
            return results
        }
    }
}
