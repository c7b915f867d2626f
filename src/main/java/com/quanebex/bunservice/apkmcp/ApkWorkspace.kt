/*
 * Per-workspace state: info, an optional ZipFile and a volatile closed flag.
 */
package com.quanebex.bunservice.apkmcp

import java.util.zip.ZipFile

class ApkWorkspace(
    val info: ApkWorkspaceInfo,
    @Volatile var zipFile: ZipFile? = null,
    @Volatile var closed: Boolean = false
)
