package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.FirestoreSyncService
import com.example.data.GoogleSheetsSyncService
import com.example.data.PanelSyncService

// Click and text-change handlers and small composable sections used by the
// cloud sync settings dialog: source selection, Firestore, Sheets and panel fields,
// and the activation and advanced areas.
fun selectFirestore(
    onSourceChange: ((String) -> Unit)?,
    syncModeState: MutableState<String>
) {
    syncModeState.value = "firestore"
    onSourceChange?.invoke("firestore")
}

fun selectSheetsApi(
    onSourceChange: ((String) -> Unit)?,
    sheetsService: GoogleSheetsSyncService,
    syncModeState: MutableState<String>
) {
    // The same mode string goes to the dialog state, the caller and the service, so all three must
    // stay equal.
    syncModeState.value = "sheets_api"
    onSourceChange?.invoke("sheets_api")
    sheetsService.syncMode = "sheets_api"
}

fun selectWebhook(
    onSourceChange: ((String) -> Unit)?,
    sheetsService: GoogleSheetsSyncService,
    syncModeState: MutableState<String>
) {
    syncModeState.value = "webhook"
    onSourceChange?.invoke("webhook")
    sheetsService.syncMode = "webhook"
}

/**
 * With no Firestore service, only the field state changes and nothing is pushed.
 */
fun onFirestoreProjectIdChanged(
    firestoreService: FirestoreSyncService?,
    projectIdState: MutableState<String>,
    value: String
) {
    projectIdState.value = value
    firestoreService?.projectId = value
}

fun onFirestoreCollectionChanged(
    firestoreService: FirestoreSyncService?,
    collectionState: MutableState<String>,
    value: String
) {
    collectionState.value = value
    firestoreService?.collectionName = value
}

fun onFirestoreApiKeyChanged(
    firestoreService: FirestoreSyncService?,
    apiKeyState: MutableState<String>,
    value: String
) {
    apiKeyState.value = value
    firestoreService?.apiKey = value
}

fun onPanelBaseUrlChanged(
    panelService: PanelSyncService,
    urlState: MutableState<String>,
    value: String
) {
    urlState.value = value
    panelService.panelBaseUrl = value
}

fun showActivation(showActivacion: MutableState<Boolean>) {
    showActivacion.value = true
}

fun hideActivation(showActivacion: MutableState<Boolean>) {
    showActivacion.value = false
}

fun toggleAdvanced(expanded: MutableState<Boolean>) {
    expanded.value = !expanded.value
}

fun onLicenseKeyChanged(
    panelService: PanelSyncService,
    licenseKeyState: MutableState<String>,
    value: String
) {
    licenseKeyState.value = value
    panelService.licenseKey = value
}

fun onObjetivoChanged(
    panelService: PanelSyncService,
    objetivoState: MutableState<String>,
    value: String
) {
    // take(80) keeps at most the first 80 characters for the field, so a 100-character entry shows
    // characters 1 to 80, and anything shorter is kept whole.
    val trimmed = value.take(80)
    objetivoState.value = trimmed
    panelService.objetivo = value
}

fun onSpreadsheetUrlChanged(
    sheetsService: GoogleSheetsSyncService,
    spreadsheetIdState: MutableState<String>,
    value: String
) {
    // The field and the service both hold the extracted spreadsheet id, not the typed text, so
    // pasting a full sheet link replaces the field with just its id.
    val id = sheetsService.extractSpreadsheetId(value)
    spreadsheetIdState.value = id
    sheetsService.spreadsheetId = id
}

fun onSheetNameChanged(
    sheetsService: GoogleSheetsSyncService,
    sheetNameState: MutableState<String>,
    value: String
) {
    sheetNameState.value = value
    sheetsService.sheetName = value
}

fun onFirebaseApiKeyChanged(
    sheetsService: GoogleSheetsSyncService,
    firebaseApiKeyState: MutableState<String>,
    value: String
) {
    firebaseApiKeyState.value = value
    sheetsService.firebaseApiKey = value
}

fun onSourceChosen(
    onSourceChange: (String) -> Unit,
    selectedSourceState: MutableState<String>,
    source: String
) {
    selectedSourceState.value = source
    onSourceChange(source)
}

@Composable
fun RowScope.TestConnectionContent(isTesting: Boolean) {
    // While testing, a 16 dp spinner replaces the icon to show a request is pending.
    if (isTesting) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
        Text("Probando...", fontSize = 12.sp)
    } else {
        Icon(Icons.Default.NetworkCheck, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Probar Conexión", fontSize = 12.sp)
    }
}

@Composable
fun RowScope.ActivationButtonLabel(licenseKeyState: MutableState<String>) {
    // A blank key, including whitespace only, counts as never activated and gets the first-time
    // label.
    Text(
        if (licenseKeyState.value.isBlank()) "Activar con código"
        else "Activar con otro código (cambiar empresa u objetivo)"
    )
}

@Composable
fun RowScope.AdvancedToggleLabel(expanded: MutableState<Boolean>) {
    Text(
        if (expanded.value) "Ocultar avanzado" else "Avanzado (soporte técnico)",
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
fun ActivationSection(
    panelService: PanelSyncService,
    showActivacion: MutableState<Boolean>,
    licenseKeyState: MutableState<String>,
    objetivoState: MutableState<String>
) {
    ActivacionScreen(
        panelService,
        {
            // On success, license key and objetivo are read back from the service so the fields
            // show what activation stored. The cancel lambda below only closes the screen.
            showActivacion.value = false
            licenseKeyState.value = panelService.licenseKey
            objetivoState.value = panelService.objetivo
        },
        { showActivacion.value = false }
    )
}
