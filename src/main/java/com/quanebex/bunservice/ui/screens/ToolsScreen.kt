package com.quanebex.bunservice.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quanebex.bunservice.ui.AppViewModel
import com.quanebex.bunservice.ui.ToolCategory
import com.quanebex.bunservice.ui.ToolInfo
import com.quanebex.bunservice.ui.ToolParam
import com.quanebex.bunservice.ui.components.AppIcons
import com.quanebex.bunservice.ui.theme.LocalSpacingConfig

/**
 * Lists the registered MCP tools: a search box over names and descriptions, one chip per
 * category, and each tool's parameters shown when its card is tapped.
 */
@Composable
fun ToolsScreen(viewModel: AppViewModel) {
    val tools by viewModel.tools.collectAsState()
    val spacing = LocalSpacingConfig.current
    var query by rememberSaveable { mutableStateOf("") }
    // null means every category.
    var category by remember { mutableStateOf<ToolCategory?>(null) }
    var expandedTool by remember { mutableStateOf<String?>(null) }

    // The registry publishes its tools in hash order, so they are sorted here by category and then
    // by name to keep the list stable between starts.
    val counts = remember(tools) { tools.groupingBy { it.category }.eachCount() }
    val shown = remember(tools, query, category) {
        val q = query.trim()
        tools.filter { t ->
            (category == null || t.category == category) &&
                (q.isEmpty() || t.name.contains(q, ignoreCase = true) || t.description.contains(q, ignoreCase = true))
        }.sortedWith(compareBy({ it.category.ordinal }, { it.name }))
    }

    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 16.dp),
    ) {
        item {
            Text(
                "工具",
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
            )
            Text(
                "共 ${tools.size} 个工具" + if (shown.size != tools.size) "，显示 ${shown.size} 个" else "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 12.dp),
            )
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = searchPlaceholderLambda,
                leadingIcon = searchIconLambda,
                singleLine = true,
                shape = RoundedCornerShape(spacing.cornerRadius.dp),
                // The theme's outline is the faint separator colour; a mid grey keeps the box visible.
                colors = OutlinedTextFieldDefaults.colors(unfocusedBorderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)),
            )
            // Only categories that hold at least one tool get a chip; the counts ignore the search
            // text so a chip does not vanish while typing.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FilterChip(
                    selected = category == null,
                    onClick = { category = null },
                    label = { Text("全部 ${tools.size}") },
                )
                ToolCategory.entries.filter { (counts[it] ?: 0) > 0 }.forEach { c ->
                    FilterChip(
                        selected = category == c,
                        // Tapping the selected chip again goes back to all categories.
                        onClick = { category = if (category == c) null else c },
                        label = { Text("${c.label} ${counts[c]}") },
                    )
                }
            }
        }

        if (shown.isEmpty()) {
            item {
                Text(
                    if (tools.isEmpty()) "工具加载中..." else "没有匹配的工具",
                    modifier = Modifier.padding(vertical = 32.dp).fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // No item keys: a name is not guaranteed unique across the registry's modules.
        items(shown) { tool ->
            ToolCard(
                tool = tool,
                expanded = expandedTool == tool.name,
                onToggle = { expandedTool = if (expandedTool == tool.name) null else tool.name },
            )
        }

        item {
            Card(
                Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 24.dp),
                RoundedCornerShape(spacing.cornerRadius.dp),
                CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                content = toolsDescriptionLambda,
            )
        }
    }
}

/** One tool: name, category and description; tapping it shows or hides the parameter list. */
@Composable
private fun ToolCard(tool: ToolInfo, expanded: Boolean, onToggle: () -> Unit) {
    val spacing = LocalSpacingConfig.current
    Card(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        RoundedCornerShape(spacing.cornerRadius.dp),
        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.clickable(onClick = onToggle).padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tool.name,
                    Modifier.weight(1f),
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    tool.category.label,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.width(4.dp))
                Icon(
                    AppIcons.keyboardArrowDown,
                    if (expanded) "收起" else "展开",
                    Modifier.size(20.dp).graphicsLayer { rotationZ = if (expanded) 180f else 0f },
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(4.dp))
            // Collapsed cards keep to two lines so the list stays scannable.
            Text(
                tool.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = if (expanded) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (expanded) {
                Spacer(Modifier.height(8.dp))
                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                Spacer(Modifier.height(8.dp))
                if (tool.params.isEmpty()) {
                    Text("无参数", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                } else {
                    Text("参数 (${tool.params.size})", style = MaterialTheme.typography.labelMedium)
                    // Required parameters first, each group in schema order.
                    tool.params.sortedByDescending { it.required }.forEach { ParamRow(it) }
                }
            }
        }
    }
}

@Composable
private fun ParamRow(param: ToolParam) {
    Column(Modifier.fillMaxWidth().padding(top = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(param.name, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.width(6.dp))
            Text(param.type, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            if (param.required) {
                Spacer(Modifier.width(6.dp))
                Text("必填", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            }
        }
        if (param.description.isNotEmpty()) {
            Text(param.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
