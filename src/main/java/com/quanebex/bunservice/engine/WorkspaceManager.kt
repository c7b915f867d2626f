/*
 * Registers regular files as workspaces under sequential ids, searches fixed roots for binary
 * files, downloads files into a temp folder and summarizes APK zip entries. open resolves a path,
 * hashes the file and stores the record in a concurrent map that close, get and list share. close
 * removes the record from that map, so ids obtained earlier stop resolving through get. The
 * download and APK helpers do not touch the workspace map.
 */
package com.quanebex.bunservice.engine

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipFile

/**
 * 工作区管理器
 *
 * 将打开的文件登记为带 id 的工作区，之后可按 id 访问。
 */
object WorkspaceManager {

    data class Workspace(
        val id: String,
        val file: File,
        val size: Long,
        val md5Short: String,
        val openedAt: Long,
        var closed: Boolean = false
    )

    /**
     * Only open increments this counter and nothing resets it, so ids such as "ws-1" and "ws-2"
     * are not reused after close.
     */
    private val counter = AtomicInteger(0)
    private val workspaces = ConcurrentHashMap<String, Workspace>()

    /**
     * The path is expanded and made canonical before the checks, so the stored file is the
     * resolved target; a missing path or a directory throws IllegalArgumentException.
     */
    fun open(path: String): Workspace {
        val file = File(FileUtils.expandPath(path)).canonicalFile
        if (!file.exists()) throw IllegalArgumentException("文件不存在: $path")
        if (!file.isFile) throw IllegalArgumentException("不是文件: $path")
        val md5 = md5Short(file)
        val ws = Workspace(
            id = "ws-${counter.incrementAndGet()}",
            file = file,
            size = file.length(),
            md5Short = md5,
            openedAt = System.currentTimeMillis()
        )
        workspaces[ws.id] = ws
        return ws
    }

    /**
     * Returns true only when the id was present; the removed record is flagged closed for callers
     * that still hold it.
     */
    fun close(id: String): Boolean = workspaces.remove(id)?.also { it.closed = true }?.let { true } ?: false
    fun get(id: String): Workspace? = workspaces[id]
    fun list(): List<Workspace> = workspaces.values.filter { !it.closed }.sortedBy { it.openedAt }

    /**
     * Walks at most five levels below each root, keeps .so, .dex, .apk, .bin and .elf names in any
     * letter case, and matches prefix as a case-insensitive substring of the path.
     */
    fun listFiles(prefix: String?, limit: Int): List<File> {
        val roots = listOf(File("/sdcard"), File(FileUtils.expandPath(".")))
        val all = mutableListOf<File>()
        for (root in roots) {
            if (root.exists() && root.isDirectory) {
                root.walkTopDown().maxDepth(5).filter { it.isFile }.filter { f ->
                    val l = f.name.lowercase(); l.endsWith(".so") || l.endsWith(".dex") || l.endsWith(".apk") || l.endsWith(".bin") || l.endsWith(".elf")
                }.filter { if (prefix.isNullOrBlank()) true else it.path.contains(prefix, true) }.forEach { all.add(it) }
            }
        }
        // Both roots can reach the same file, so duplicates are dropped by absolute path before
        // sorting; a negative limit makes take throw.
        return all.distinctBy { it.absolutePath }.sortedBy { it.absolutePath }.take(limit)
    }

    /**
     * Keeps the first 16 hex characters of the digest, that is 64 bits; any read or digest error
     * yields "unknown".
     */
    private fun md5Short(file: File): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { digest.digest(it.readBytes()) }.joinToString("") { "%02x".format(it) }.take(16)
        } catch (_: Exception) { "unknown" }
    }

    fun downloadAndOpen(url: String, outputName: String): String {
        val name = outputName.ifBlank { url.substringAfterLast("/").substringBefore("?").ifBlank { "downloaded.so" } }
        val tmpDir = File(System.getProperty("java.io.tmpdir") ?: "/data/local/tmp", "bunservice_downloads").apply { mkdirs() }
        val target = File(tmpDir, name)
        val baseDir = tmpDir.canonicalFile
        // Rejects names such as "../x" whose canonical path escapes the download folder, before
        // anything is written.
        if (!target.canonicalFile.path.startsWith(baseDir.path + File.separator)) {
            throw IllegalArgumentException("输出文件名无效: $name")
        }
        URL(url).openStream().use { input -> FileOutputStream(target).use { output -> input.copyTo(output) } }
        return target.absolutePath
    }

    data class ApkAnalysis(
        val fileName: String, val fileSize: Long, val entryCount: Int,
        val abiList: List<String>, val soFiles: List<String>, val dexCount: Int,
        val manifestPresent: Boolean, val signatureV1: Boolean, val truncated: Boolean
    )

    fun analyzeApk(path: String, entryLimit: Int): ApkAnalysis {
        val file = File(FileUtils.expandPath(path)).canonicalFile
        if (!file.exists()) throw IllegalArgumentException("APK 文件不存在: $path")
        if (!file.isFile) throw IllegalArgumentException("不是文件: $path")
        val abis = mutableSetOf<String>(); val soFiles = mutableListOf<String>(); var dexCount = 0
        var manifest = false; var signature = false; var entryCount = 0; var truncated = false
        val zip = ZipFile(file)
        try {
            for (entry in zip.entries()) {
                // With entryLimit 0 and a non-empty archive, nothing is counted and truncated is
                // true.
                if (entryCount >= entryLimit) { truncated = true; break }
                entryCount++; val name = entry.name
                when {
                    // For "lib/arm64-v8a/libfoo.so" the second path segment "arm64-v8a" is
                    // recorded as an ABI; the first matching branch wins.
                    name.startsWith("lib/") && name.endsWith(".so") -> { val parts = name.split("/"); if (parts.size >= 2) abis.add(parts[1]); soFiles.add(name) }
                    name.endsWith(".dex") -> dexCount++
                    name == "AndroidManifest.xml" -> manifest = true
                    name.startsWith("META-INF/") && (name.endsWith(".SF") || name.endsWith(".RSA") || name.endsWith(".DSA")) -> signature = true
                }
            }
        } finally { zip.close() }
        return ApkAnalysis(file.name, file.length(), entryCount, abis.sorted(), soFiles, dexCount, manifest, signature, truncated)
    }
}
