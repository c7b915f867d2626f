package com.quanebex.bunservice.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.quanebex.bunservice.ui.AppViewModel
import com.quanebex.bunservice.ui.components.AppIcons
import com.quanebex.bunservice.ui.theme.AccentColor
import com.quanebex.bunservice.ui.theme.LocalSpacingConfig

/**
 * One text setting. [save] stores a typed value and returns false when the text is not a valid
 * value, which leaves the draft in place and marks the field.
 */
private class TextSetting(
    val key: String,
    val label: String,
    val stored: String,
    val keyboardType: KeyboardType,
    val secret: Boolean = false,
    val save: (String) -> Boolean,
)

/** Parses [text] as an Int inside [range], or null. */
private fun String.intIn(range: IntRange): Int? = trim().toIntOrNull()?.takeIf { it in range }

/**
 * Settings: dark mode and accent colour, the server's port and bearer token, and the tunnel. Switches
 * are stored at once; text fields keep a draft that is stored on the keyboard's Done, when the field
 * loses focus, and when the Activity pauses.
 */
@Composable
fun SettingsScreen(viewModel: AppViewModel) {
    val settings by viewModel.settings.collectAsState()
    val status by viewModel.serverStatus.collectAsState()
    val spacing = LocalSpacingConfig.current
    val focusManager = LocalFocusManager.current

    // Text being edited, by field key; a field without a draft shows the stored value.
    val drafts = remember { mutableStateMapOf<String, String>() }
    // Keys whose last stored attempt was refused as invalid.
    val invalid = remember { mutableStateMapOf<String, Boolean>() }

    val fields = listOf(
        TextSetting("port", "端口", settings.port.toString(), KeyboardType.Number) { v ->
            v.intIn(1..65535)?.also(viewModel::updatePort) != null
        },
        TextSetting("bearerToken", "认证令牌 (Bearer Token)", settings.bearerToken, KeyboardType.Password, secret = true) { v ->
            viewModel.updateBearerToken(v); true
        },
        TextSetting("tunnelServerHost", "隧道服务器地址", settings.tunnelServerHost, KeyboardType.Uri) { v ->
            v.isNotBlank().also { if (it) viewModel.updateTunnelServerHost(v.trim()) }
        },
        TextSetting("tunnelServerPort", "隧道服务器端口", settings.tunnelServerPort.toString(), KeyboardType.Number) { v ->
            v.intIn(1..65535)?.also(viewModel::updateTunnelServerPort) != null
        },
        TextSetting("tunnelRemotePort", "请求的远程端口 (0 = 自动分配)", settings.tunnelRequestedRemotePort.toString(), KeyboardType.Number) { v ->
            v.intIn(0..65535)?.also(viewModel::updateTunnelRequestedRemotePort) != null
        },
        TextSetting("tunnelSecret", "隧道密钥", settings.tunnelSecret, KeyboardType.Password, secret = true) { v ->
            viewModel.updateTunnelSecret(v); true
        },
        // The client treats 0 as "no limit".
        TextSetting("tunnelMaxReconnect", "最大重连次数 (0 = 不限)", settings.tunnelMaxReconnectAttempts.toString(), KeyboardType.Number) { v ->
            v.intIn(0..Int.MAX_VALUE)?.also(viewModel::updateTunnelMaxReconnectAttempts) != null
        },
    ).associateBy { it.key }

    fun commit(key: String) {
        val field = fields[key] ?: return
        val draft = drafts[key] ?: return
        if (draft == field.stored) return
        invalid[key] = !field.save(draft)
    }

    // A draft is dropped once the store reports the same text, so the field does not flash the old
    // value between the save and the store's answer.
    LaunchedEffect(settings) {
        drafts.keys.filter { drafts[it] == fields[it]?.stored }.forEach { drafts.remove(it); invalid.remove(it) }
    }

    // Pausing (leaving the app, turning the screen off) stores whatever is still being typed.
    val commitAll by rememberUpdatedState { drafts.keys.toList().forEach { commit(it) } }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) commitAll()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        SettingsScreenDisposable(lifecycleOwner, observer)
    }

    @Composable
    fun Field(key: String, hint: String? = null) {
        val field = fields.getValue(key)
        val isInvalid = invalid[key] == true
        val supporting = if (isInvalid) "无效的值" else hint
        // Remembered per field so a keystroke's recomposition does not forget that it had focus.
        var focused by remember { mutableStateOf(false) }
        OutlinedTextField(
            value = drafts[key] ?: field.stored,
            onValueChange = { drafts[key] = it; invalid.remove(key) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .onFocusChanged { state ->
                    if (focused && !state.isFocused) commit(key)
                    focused = state.isFocused
                },
            label = { Text(field.label) },
            singleLine = true,
            isError = isInvalid,
            supportingText = if (supporting != null) { { Text(supporting) } } else null,
            visualTransformation = if (field.secret) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = field.keyboardType, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { commit(key); focusManager.clearFocus() }),
            shape = RoundedCornerShape(spacing.cornerRadius.dp),
            // Same reason as the switches: the separator-coloured outline barely shows.
            colors = OutlinedTextFieldDefaults.colors(unfocusedBorderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)),
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
    ) {
        Text(
            "设置",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
        )

        SectionTitle("外观")
        SectionCard {
            SwitchRow("深色模式", settings.darkMode, viewModel::updateDarkMode)
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            val current = AccentColor.entries.getOrElse(settings.accentColorIndex) { AccentColor.BLUE }
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp)) {
                Text("主题色", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                Text(current.label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
            }
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                AccentColor.entries.forEach { accent ->
                    val isCurrent = accent == current
                    // Each swatch shows the shade the theme would use in the current mode.
                    val swatch = if (settings.darkMode) accent.dark else accent.light
                    Box(
                        Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(swatch)
                            .border(if (isCurrent) 2.dp else 0.dp, if (isCurrent) MaterialTheme.colorScheme.onSurface else Color.Transparent, CircleShape)
                            .semantics { contentDescription = accent.label; selected = isCurrent }
                            .clickable { viewModel.updateAccentColor(accent.ordinal) },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isCurrent) Icon(AppIcons.checkCircle, null, Modifier.size(18.dp), tint = Color.White)
                    }
                }
            }
        }

        SectionTitle("服务")
        SectionCard {
            Spacer(Modifier.height(6.dp))
            // The server reads the port only when it starts.
            Field("port", hint = if (status.running) "服务运行中，新端口在重启服务后生效" else null)
            Field("bearerToken", hint = if (settings.authEnabled) null else "认证未启用，令牌暂不校验")
            Spacer(Modifier.height(6.dp))
        }

        SectionTitle("内网穿透 (Bore 隧道)")
        SectionCard {
            SwitchRow("启用隧道", settings.tunnelEnabled, viewModel::updateTunnelEnabled)
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            Spacer(Modifier.height(6.dp))
            Field("tunnelServerHost")
            Field("tunnelServerPort")
            Field("tunnelRemotePort")
            Field("tunnelSecret")
            Spacer(Modifier.height(6.dp))
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            SwitchRow("使用 TLS", settings.tunnelUseTls, viewModel::updateTunnelUseTls)
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            SwitchRow("断线自动重连", settings.tunnelAutoReconnect, viewModel::updateTunnelAutoReconnect)
            if (settings.tunnelAutoReconnect) {
                Field("tunnelMaxReconnect")
                Spacer(Modifier.height(6.dp))
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp, bottom = 8.dp),
    )
}

@Composable
private fun SectionCard(content: @Composable () -> Unit) {
    Card(
        Modifier.fillMaxWidth().padding(bottom = 16.dp),
        RoundedCornerShape(LocalSpacingConfig.current.cornerRadius.dp),
        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        content()
    }
}

/** The whole row toggles, so the label is part of the switch for touch and accessibility alike. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onChange, role = Role.Switch)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The theme's outline is the faint separator colour, which leaves an unchecked switch
        // nearly invisible on a white card; the secondary text colour keeps it readable.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
                uncheckedBorderColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
    }
}
