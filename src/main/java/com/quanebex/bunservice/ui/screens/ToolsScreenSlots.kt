/*
 * Defines three composable lambdas as top-level values for slot parameters: a search placeholder,
 * a search icon and a description block. Each is created once, so every caller passes the same
 * lambda instance.
 */
package com.quanebex.bunservice.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quanebex.bunservice.ui.components.AppIcons

internal val searchPlaceholderLambda: @Composable () -> Unit = {
    Text("搜索工具...")
}

/**
 * With a null content description, accessibility services treat the icon as decorative.
 */
internal val searchIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = AppIcons.search,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * The ColumnScope receiver means this lambda can only be invoked inside a column-style scope.
 */
internal val toolsDescriptionLambda: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "工具在服务启动时注册，通过 /mcp 接口以 MCP 协议暴露。客户端可调用 tools/list 获取列表，tools/call 执行工具。",
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        lineHeight = 22.sp,
        style = MaterialTheme.typography.bodyMedium
    )
}
