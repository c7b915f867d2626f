/*
 * Keeps a process-wide map of APK workspaces keyed by generated ids, each holding an open ZipFile
 * of its APK. create opens the zip and registers it, while get, list and useZip only read the map.
 * close and cleanupTemporary remove entries and close their zip under the workspace's lock. Both
 * set closed first and check it, so a workspace's zip is closed at most once even if both paths
 * reach it.
 */
package com.quanebex.bunservice.apkmcp

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile

object ApkWorkspaceRegistry {
    private val workspaces = ConcurrentHashMap<String, ApkWorkspace>()

    fun create(path: String, temporary: Boolean): ApkWorkspace {
        val file = File(path)
        require(file.exists()) { "APK not found: $path" }

        // The id is apk-ws- followed by the first 8 characters of a random UUID.
        val id = "apk-ws-${UUID.randomUUID().toString().take(8)}"
        val info = ApkWorkspaceInfo(
            workspaceId = id,
            apkPath = file.absolutePath,
            apkFileName = file.name,
            fileSize = file.length(),
            temporary = temporary
        )
        val workspace = ApkWorkspace(info)
        // ZipFile throws if the file cannot be opened as a zip, and then nothing is registered.
        workspace.zipFile = ZipFile(file)
        workspaces[id] = workspace
        return workspace
    }

    fun get(id: String): ApkWorkspace? = workspaces[id]

    fun close(id: String): Boolean {
        // Removing before closing means a second close for the same id returns false.
        val workspace = workspaces.remove(id) ?: return false
        synchronized(workspace) {
            if (!workspace.closed) {
                workspace.closed = true
                workspace.zipFile?.close()
                workspace.zipFile = null
            }
        }
        return true
    }

    fun list(): List<ApkWorkspaceInfo> = workspaces.values.map { it.info }

    fun cleanupTemporary() {
        // Non-temporary workspaces stay registered and open.
        workspaces.entries.removeIf { entry ->
            val workspace = entry.value
            if (workspace.info.temporary) {
                synchronized(workspace) {
                    if (!workspace.closed) {
                        workspace.closed = true
                        workspace.zipFile?.close()
                        workspace.zipFile = null
                    }
                }
                true
            } else false
        }
    }

    fun useZip(id: String): ZipFile? {
        val workspace = workspaces[id] ?: return null
        // Returns null for a closed workspace as well as for an unknown id.
        if (workspace.closed) return null
        return workspace.zipFile
    }
}
