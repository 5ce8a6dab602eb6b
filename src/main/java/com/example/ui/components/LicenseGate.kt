/*
 * Gates the app's screen behind a license check with the company panel and shows an update banner
 * above it. LicenseGate keeps a round counter, the last license answer and the last version answer
 * in remembered state. Each time the counter changes, it asks the panel for the license first and
 * then for the version. The license answer picks among the gated content, the activation screen
 * and LicenseBlockedScreen. UpdateBanner shows the version answer and runs the APK download in its
 * own coroutine scope.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.data.LicenseCheckResult
import com.example.data.PanelSyncService
import com.example.data.VersionCheckResult

import kotlinx.coroutines.launch

/**
 * Top-level lambdas are single objects, so each recomposition passes the same content instance to
 * the buttons.
 */
private val downloadLabel: @Composable RowScope.() -> Unit = { Text("Descargar", style = MaterialTheme.typography.labelSmall) }
private val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
}
private val companyCodeLabel: @Composable RowScope.() -> Unit = { Text("Activar con el código de mi empresa") }
private val retryLabel: @Composable RowScope.() -> Unit = { Text("Reintentar") }

/**
 * Shows [content] only while the company panel answers that this device is licensed. Any other
 * answer (not registered, blocked, no connection) shows the reason, the activation by company code
 * and "Reintentar"; an activation or a retry only asks the panel again, it never opens the gate by
 * itself. Above either, the update banner appears when the panel reports a newer version.
 */
@Composable
fun LicenseGate(panelSyncService: PanelSyncService, content: @Composable () -> Unit) {
    // Each increment asks the panel again; null while a check is running.
    var checkRound by remember { mutableIntStateOf(0) }
    // Stays null until the first answer arrives, and again during each later round, so
    // LicenseBlockedScreen shows its spinner in those windows.
    var license by remember { mutableStateOf<LicenseCheckResult?>(null) }
    var version by remember { mutableStateOf(VersionCheckResult()) }
    // Set only from the blocked screen, so activation is reachable only when the license answer is
    // not Licensed.
    var showActivacion by remember { mutableStateOf(false) }

    // The effect is keyed on checkRound, so each increment cancels a check still running and
    // starts a fresh round.
    LaunchedEffect(checkRound) {
        // Clearing the answer first makes a retry show the spinner again instead of the previous
        // reason.
        license = null
        license = panelSyncService.checkLicense()
        // Asked only after checkLicense returns, so the banner can appear only after the license
        // answer is in. A new round replaces whatever the close icon left.
        version = panelSyncService.checkVersion()
    }

    Column(Modifier.fillMaxSize()) {
        if (version.updateAvailable) {
            // Replacing the answer with a fresh default is the only thing the close icon does
            // here; the next round writes the panel's answer again.
            UpdateBanner(version, onClose = { version = VersionCheckResult() })
        }
        // weight(1f) gives the gate all the height left below the banner.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            when {
                // Checked before showActivacion, so a Licensed answer always shows the content
                // even if the flag is still set.
                license == LicenseCheckResult.Licensed -> content()
                // onActivado clears the flag and bumps the round, so the panel decides the result;
                // onVolver returns to the reason without asking again.
                showActivacion -> ActivacionScreen(
                    panelSyncService,
                    onActivado = { showActivacion = false; checkRound++ },
                    onVolver = { showActivacion = false }
                )
                else -> LicenseBlockedScreen(
                    license,
                    onActivar = { showActivacion = true },
                    onRetry = { checkRound++ }
                )
            }
        }
    }
}

/**
 * The gate itself: the reason the app is closed, or a spinner while the panel is asked.
 */
@Composable
private fun LicenseBlockedScreen(license: LicenseCheckResult?, onActivar: () -> Unit, onRetry: () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        Column(
            modifier = Modifier.fillMaxSize().padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Default.Lock, null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(12.dp))
            Text("Licencia del celular", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
            Spacer(Modifier.height(8.dp))
            // A null license means a round is in progress.
            if (license == null) {
                CircularProgressIndicator()
                Spacer(Modifier.height(8.dp))
                Text("Verificando la licencia con el panel…", textAlign = TextAlign.Center)
                // Leaves the Column lambda early, so the reason and both buttons are skipped while
                // checking.
                return@Column
            }
            // The when covers every answer, so it needs no else branch. Licensed maps to an empty
            // string because the gate shows the content for it instead.
            val reason = when (license) {
                is LicenseCheckResult.Blocked -> license.mensaje
                LicenseCheckResult.NotManaged -> "Este celular no está registrado en el panel de su empresa."
                LicenseCheckResult.NetworkError -> "No se pudo contactar al panel para verificar la licencia. Revisá la conexión."
                LicenseCheckResult.Licensed -> ""
            }
            Text(reason, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(20.dp))
            Button(onClick = onActivar, modifier = Modifier.fillMaxWidth(), content = companyCodeLabel)
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth(), content = retryLabel)
        }
    }
}

/**
 * The newer version the panel reports, with "Descargar" (download and open the installer through
 * ApkInstallDownload) and a close icon that hides it until the next check.
 */
@Composable
private fun UpdateBanner(version: VersionCheckResult, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The three holders are remembered per banner instance, so closing the banner and showing it
    // again starts them from their initial values.
    val downloadProgress = remember { mutableFloatStateOf(0f) }
    val isDownloadingApk = remember { mutableStateOf(false) }
    val downloadStatusText = remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().background(Color(0xFF1E3A8A)).padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Nueva versión ${version.latestVersionName} disponible",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f)
            )
            // The flag is set before the coroutine starts, so the button is disabled at once and a
            // second tap cannot start another download.
            Button(
                onClick = {
                    isDownloadingApk.value = true
                    downloadStatusText.value = "Descargando actualización…"
                    scope.launch {
                        // The progress, flag and status holders go to ApkInstallDownload, so the
                        // bar and text below show whatever it writes into them.
                        ApkInstallDownload(context, version.downloadUrl, downloadProgress, isDownloadingApk, downloadStatusText).download()
                    }
                },
                enabled = !isDownloadingApk.value,
                content = downloadLabel
            )
            IconButton(onClick = onClose, content = closeIcon)
        }
        // The bar shows only while the flag is true. The status text below can remain after the
        // download ends, as long as it is not blank.
        if (isDownloadingApk.value) {
            // The lambda form of progress reads the float state when the bar draws, not when the
            // banner composes.
            LinearProgressIndicator(progress = { downloadProgress.floatValue }, modifier = Modifier.fillMaxWidth())
        }
        if (downloadStatusText.value.isNotBlank()) {
            Text(downloadStatusText.value, color = Color.White, style = MaterialTheme.typography.labelSmall)
        }
    }
}
