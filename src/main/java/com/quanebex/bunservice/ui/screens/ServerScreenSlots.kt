/*
 * Holds fixed pieces of server-screen UI (a label, icons, button contents and an instructions
 * card) as top-level composable lambdas, so callers pass the same instance into slot parameters
 * instead of building a new lambda on each recomposition. @JvmField exposes each one as a plain
 * static field with no getter. Nothing is shared between them, and colors and typography come from
 * whichever MaterialTheme is active where a lambda is composed.
 */
package com.quanebex.bunservice.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quanebex.bunservice.ui.components.AppIcons

/**
 * Composable singletons
 */
@JvmField
val authLabel: @Composable () -> Unit = { Text(text = "认证", style = MaterialTheme.typography.labelSmall) }

/**
 * A null contentDescription makes screen readers skip this 14dp icon.
 */
@JvmField
val checkCircleIcon: @Composable () -> Unit = {
    Icon(
        imageVector = AppIcons.checkCircle,
        contentDescription = null,
        modifier = Modifier.size(14.dp)
    )
}

/**
 * Differs from copyLanAddressIcon only in its vector and spoken description, and both share the
 * 20dp size and the onSurfaceVariant tint.
 */
@JvmField
val copyLocalAddressIcon: @Composable () -> Unit = {
    Icon(
        imageVector = AppIcons.contentCopy,
        contentDescription = "复制本机地址",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@JvmField
val copyLanAddressIcon: @Composable () -> Unit = {
    Icon(
        imageVector = AppIcons.wifi,
        contentDescription = "复制局域网地址",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The RowScope receiver means this can only be invoked inside a row-shaped slot such as a button's
 * content. The icon has no description because the text beside it already names the action.
 */
@JvmField
val copyCommandButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = AppIcons.contentCopy,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "复制命令")
}

/**
 * Draws the same vector as copyLocalAddressIcon but gives screen readers a different label.
 */
@JvmField
val copyIcon: @Composable () -> Unit = {
    Icon(
        imageVector = AppIcons.contentCopy,
        contentDescription = "复制",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

@JvmField
val retryButtonContent: @Composable RowScope.() -> Unit = { Text(text = "重试") }

/**
 * Renders exactly like retryButtonContent but is a separate lambda instance.
 */
@JvmField
val retryButtonContentAlt: @Composable RowScope.() -> Unit = { Text(text = "重试") }

/**
 * Although the receiver is ColumnScope, the content sits in its own inner Column so that the 16dp
 * padding applies inside the card.
 */
@JvmField
val usageInstructionsCardContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // All steps are one string joined by "\n", and the last step has no trailing newline.
        Text(
            text = "1. 点击「启动服务」开启 MCP 服务器\n" +
                "2. 本机访问：http://127.0.0.1:端口/mcp\n" +
                "3. 局域网访问：http://设备IP:端口/mcp\n" +
                "4. 支持 JSON-RPC 2.0 协议\n" +
                "5. 支持工具调用（tools/list, tools/call）\n" +
                "6. 支持 SSE 推送（/sse）\n" +
                "7. 如需认证，在请求头添加 Bearer Token\n" +
                "8. 复制的 URL 自动包含 token 参数（认证启用时）\n" +
                "9. 启用隧道后可通过公网地址远程访问\n" +
                "10. 点击「探测可达性」验证隧道公网端点是否可达",
            color = MaterialTheme.colorScheme.onSurface,
            lineHeight = 24.sp,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
