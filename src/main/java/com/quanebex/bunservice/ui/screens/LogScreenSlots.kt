/*
 * Holds ready-made Compose lambdas that fill slots of a log screen: the clear button, the
 * empty-list message, delete and cancel button labels, and the title and message of a clear-all
 * confirmation. Keeping them as fixed values lets callers pass the same lambda each time.
 */
package com.quanebex.bunservice.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quanebex.bunservice.ui.components.AppIcons

object LogScreenSlots {
    /**
     * The RowScope receiver fits a button's content slot. The icon has no content description
     * because the text beside it names the action. The error colour marks the action as
     * destructive.
     */
    internal val clearButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            AppIcons.delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("清除", color = MaterialTheme.colorScheme.error)
    }

    /**
     * The ColumnScope receiver means only a column-based layout can host this text.
     */
    internal val emptyLogsText: @Composable (ColumnScope.() -> Unit) = {
        Text(
            "暂无日志记录",
            modifier = Modifier.padding(32.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    internal val deleteButtonText: @Composable (RowScope.() -> Unit) = {
        Text("删除", color = MaterialTheme.colorScheme.error)
    }

    internal val cancelButtonText: @Composable (RowScope.() -> Unit) = {
        Text("取消")
    }

    /**
     * This has no receiver, unlike the button labels, so it suits title and text slots that take a
     * plain composable.
     */
    internal val clearAllTitle: @Composable (() -> Unit) = {
        Text("清除所有日志")
    }

    internal val clearAllMessage: @Composable (() -> Unit) = {
        Text("确定要删除所有日志记录吗？此操作不可撤销。")
    }
}
