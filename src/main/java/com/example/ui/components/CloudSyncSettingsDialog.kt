package com.example.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.data.FirestoreSyncService
import com.example.data.GoogleSheetsSyncService
import com.example.data.PanelSyncService

/**
 * Settings dialog for cloud sync.
 *
 * [firestoreService] and [panelService] are optional; when provided, their stored
 * settings prefill the corresponding fields.
 */
@Composable
fun CloudSyncSettingsDialog(
    currentUrl: String,
    autoSync: Boolean,
    onUrlChange: (String) -> Unit,
    onAutoSyncChange: (Boolean) -> Unit,
    onTestConnection: () -> Unit,
    enabled: Boolean,
    syncStatus: String?,
    onOpenGuide: () -> Unit,
    onDismiss: () -> Unit,
    sheetsService: GoogleSheetsSyncService,
    firestoreService: FirestoreSyncService? = null,
    panelService: PanelSyncService? = null,
    backend: String = "firestore",
    onBackendChange: ((String) -> Unit)? = null,
    onSave: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // remember has no keys, so each field is seeded once when the dialog enters composition; later
    // changes to currentUrl, backend or the services' stored values do not overwrite what the user
    // has typed.
    var urlState by remember { mutableStateOf(currentUrl) }
    var backendState by remember { mutableStateOf(backend) }
    var spreadsheetIdState by remember { mutableStateOf(sheetsService.spreadsheetId) }
    var sheetNameState by remember { mutableStateOf(sheetsService.sheetName) }
    var firebaseApiKeyState by remember { mutableStateOf(sheetsService.firebaseApiKey) }
    // Without a firestoreService, project and collection start from fixed placeholder values,
    // while the API key starts empty.
    var projectIdState by remember { mutableStateOf(firestoreService?.projectId ?: "your-firebase-project-id") }
    var collectionNameState by remember { mutableStateOf(firestoreService?.collectionName ?: "remitos") }
    var apiKeyState by remember { mutableStateOf(firestoreService?.apiKey ?: "") }
    // Panel fields, including objetivo, start empty when panelService is null.
    var panelBaseUrlState by remember { mutableStateOf(panelService?.panelBaseUrl ?: "") }
    var licenseKeyState by remember { mutableStateOf(panelService?.licenseKey ?: "") }
    var isTestingState by remember { mutableStateOf(false) }
    var isGuideOpenState by remember { mutableStateOf(false) }
    var objetivoState by remember { mutableStateOf(panelService?.objetivo ?: "") }

    // Turning off the platform default width lets the Surface's fillMaxWidth(0.95f) decide the
    // dialog width instead of the platform's narrower default.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Compact card – always smaller than the screen
        Surface(
            modifier = modifier
                .fillMaxWidth(0.95f)
                .heightIn(max = 730.dp)
                .clip(RoundedCornerShape(20.dp)),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
        }
    }
}
