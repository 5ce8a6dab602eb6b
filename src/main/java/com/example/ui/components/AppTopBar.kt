package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.BrightnessAuto
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow

import com.example.R
import com.example.data.ThemeMode
import com.example.ui.RemitoViewModel

/**
 * The top bar: the operator and turno (tap to change them), online state, pending remitos with
 * sync, the theme, cloud settings and the supervisor panel. While the supervisor is logged in, the
 * online install notice sits under it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(viewModel: RemitoViewModel) {
    val context = LocalContext.current
    val user by viewModel.currentUser.collectAsState()
    val isOnline by viewModel.isOnline.collectAsState()
    val pendingCount by viewModel.pendingCount.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val isAdminUnlocked by viewModel.isAdminUnlocked.collectAsState()
    var themeMenu by remember { mutableStateOf(false) }
    var installNoticeHidden by rememberSaveable { mutableStateOf(false) }
    val showSettings by viewModel.showSettingsDialog.collectAsState()
    Column {
        TopAppBar(
            title = {
                Column(Modifier.clickable { viewModel.openUserSelectionDialog() }) {
                    Text(context.getString(R.string.app_name), style = MaterialTheme.typography.titleMedium)
                    Text(
                        "${user.nombre} · ${user.turno}",
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            },
            actions = {
                Icon(
                    if (isOnline) Icons.Default.Wifi else Icons.Default.WifiOff,
                    contentDescription = if (isOnline) "En línea" else "Sin conexión",
                    tint = if (isOnline) Color(0xFF059669) else MaterialTheme.colorScheme.error
                )
                IconButton(onClick = viewModel::syncAllPending, enabled = !isSyncing) {
                    BadgedBox(badge = { if (pendingCount > 0) Badge { Text("$pendingCount") } }) {
                        Icon(Icons.Default.Sync, contentDescription = "Sincronizar pendientes")
                    }
                }
                Box {
                    IconButton(onClick = { themeMenu = true }) {
                        Icon(
                            when (themeMode) {
                                ThemeMode.LIGHT -> Icons.Default.LightMode
                                ThemeMode.DARK -> Icons.Default.DarkMode
                                ThemeMode.SYSTEM -> Icons.Default.BrightnessAuto
                            },
                            contentDescription = "Tema"
                        )
                    }
                    DropdownMenu(expanded = themeMenu, onDismissRequest = { themeMenu = false }) {
                        listOf(ThemeMode.LIGHT to "Claro", ThemeMode.DARK to "Oscuro", ThemeMode.SYSTEM to "Según el sistema")
                            .forEach { (mode, label) ->
                                DropdownMenuItem(text = { Text(label) }, onClick = { viewModel.setThemeMode(mode); themeMenu = false })
                            }
                    }
                }
                IconButton(onClick = viewModel::requestOpenSettings) {
                    Icon(Icons.Default.Settings, contentDescription = "Ajustes Nube")
                }
                IconButton(onClick = viewModel::openAdminPanel) {
                    Icon(Icons.Default.AdminPanelSettings, contentDescription = "Panel de supervisor")
                }
            }
        )
        // Read again each time the settings dialog opens or closes, so a newly saved panel URL shows.
        val installLink = remember(showSettings) { viewModel.cloudSyncManager.panelSyncService.panelBaseUrl }
        if (isAdminUnlocked && installLink.isNotBlank() && !installNoticeHidden) {
            AndroidOnlineInstallBanner(
                link = installLink,
                onShowGuide = viewModel::openInstallationDialog,
                onHide = { installNoticeHidden = true }
            )
        }
    }
}

/**
 * The dialogs reached from the top bar, each shown while its ViewModel flag is up. The PIN login
 * comes last so it opens above the dialog that asked for it.
 */
@Composable
fun AppTopBarDialogs(viewModel: RemitoViewModel) {
    val showUserSelection by viewModel.showUserSelectionDialog.collectAsState()
    val showAdminPanel by viewModel.showAdminPanelDialog.collectAsState()
    val showSettings by viewModel.showSettingsDialog.collectAsState()
    val showGuide by viewModel.showGuideDialog.collectAsState()
    val showInstallation by viewModel.showInstallationDialog.collectAsState()
    val showAdminLogin by viewModel.showAdminLoginDialog.collectAsState()
    if (showUserSelection) UserSelectionDialog(viewModel)
    if (showAdminPanel) AdminPanelDialog(viewModel)
    if (showSettings) CloudSettings(viewModel)
    if (showGuide) CloudSyncGuideDialog(onDismiss = viewModel::closeGuideDialog)
    if (showInstallation) {
        InstallationDialog(viewModel.cloudSyncManager.panelSyncService.panelBaseUrl, onDismiss = viewModel::closeInstallationDialog)
    }
    if (showAdminLogin) AdminLoginDialog(viewModel)
}

/**
 * CloudSyncSettingsDialog over the app's CloudSyncManager: what is typed there is what the sync uses.
 */
@Composable
private fun CloudSettings(viewModel: RemitoViewModel) {
    val manager = viewModel.cloudSyncManager
    val cloudUrl by viewModel.cloudUrl.collectAsState()
    val isTesting by viewModel.isTestingConnection.collectAsState()
    val testResult by viewModel.testResult.collectAsState()
    var autoSync by remember { mutableStateOf(manager.autoSyncEnabled) }
    CloudSyncSettingsDialog(
        currentUrl = cloudUrl,
        autoSync = autoSync,
        onUrlChange = viewModel::updateCloudUrl,
        onAutoSyncChange = { autoSync = it; manager.autoSyncEnabled = it },
        onTestConnection = viewModel::testConnection,
        enabled = !isTesting,
        syncStatus = testResult,
        onOpenGuide = viewModel::openGuideDialog,
        onDismiss = viewModel::closeSettings,
        sheetsService = manager.sheetsService,
        firestoreService = manager.firestoreService,
        panelService = manager.panelSyncService,
        backend = manager.primaryCloudProvider,
        onBackendChange = { manager.primaryCloudProvider = it },
        onSyncNow = viewModel::syncWithFirestoreCentral
    )
}
