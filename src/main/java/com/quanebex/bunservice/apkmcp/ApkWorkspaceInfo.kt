/*
 * Holds the metadata recorded for one opened APK workspace; openedAt defaults to construction time
 * in milliseconds.
 */
package com.quanebex.bunservice.apkmcp

data class ApkWorkspaceInfo(
    val workspaceId: String,
    val apkPath: String,
    val apkFileName: String,
    val fileSize: Long,
    val temporary: Boolean,
    val openedAt: Long = System.currentTimeMillis()
)
