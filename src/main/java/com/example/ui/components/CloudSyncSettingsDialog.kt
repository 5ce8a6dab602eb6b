/*
 * Renders a settings dialog where the user picks one of three sync backends (Firestore, Sheets API
 * or a webhook URL), fills in that backend's settings, links the device to a web panel, tests the
 * connection and toggles automatic sync. CloudSyncSettingsDialog keeps each field as remembered
 * state seeded from the passed services, and passes values and callbacks down to the stateless
 * CloudSyncSettingsContent. Each edit goes through a top-level handler that writes the form state
 * first and then the matching service property. The panel area appears only on the Firestore tab
 * when a PanelSyncService is given. CloudSyncGuideDialog shows and copies the Apps Script
 * template.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.data.CloudSyncManager
import com.example.data.FirestoreSyncService
import com.example.data.GoogleSheetsSyncService
import com.example.data.PanelSyncService

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
    onSyncNow: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // remember with no key reads currentUrl only on the first composition, so a different
    // currentUrl passed later while the dialog stays open does not replace the typed value.
    // urlState is a delegated var because only its own lambda writes it. Most other fields stay as
    // MutableState objects so they can be handed to the top-level handlers below.
    var urlState by remember { mutableStateOf(currentUrl) }
    // Starts from the backend argument, which defaults to "firestore". It alone decides which tab
    // is highlighted and which fields are drawn, and it changes only through the select* handlers.
    val backendState = remember { mutableStateOf(backend) }
    // The three Sheets fields are seeded from sheetsService, which is a required parameter, so
    // they always start with whatever that service currently holds.
    val spreadsheetIdState = remember { mutableStateOf(sheetsService.spreadsheetId) }
    val sheetNameState = remember { mutableStateOf(sheetsService.sheetName) }
    // This is the key shown on the Sheets API tab. It is written back to
    // sheetsService.firebaseApiKey and is kept apart from the Firestore key held in apiKeyState.
    val firebaseApiKeyState = remember { mutableStateOf(sheetsService.firebaseApiKey) }
    // With no firestoreService, the project field starts with the literal text
    // "your-firebase-project-id" and the collection field with "remitos". Edits then change only
    // the form, because the handlers skip a null service.
    val projectIdState = remember { mutableStateOf(firestoreService?.projectId ?: "your-firebase-project-id") }
    val collectionNameState = remember { mutableStateOf(firestoreService?.collectionName ?: "remitos") }
    val apiKeyState = remember { mutableStateOf(firestoreService?.apiKey ?: "") }
    // The panel URL, key and objective fields start as empty strings when panelService is absent.
    val panelBaseUrlState = remember { mutableStateOf(panelService?.panelBaseUrl ?: "") }
    val licenseKeyState = remember { mutableStateOf(panelService?.licenseKey ?: "") }
    // When passed down it is OR-ed with !enabled, so the content shows the spinner and disables
    // the test button whenever this is true or the caller passes enabled = false.
    var isTestingState by remember { mutableStateOf(false) }
    var isGuideOpenState by remember { mutableStateOf(false) }
    // The seeded objetivo is taken as the service holds it. The 80-character cap applies only to
    // later edits made through onObjetivoChanged.
    val objetivoState = remember { mutableStateOf(panelService?.objetivo ?: "") }
    // Visibility of the nested code-activation dialog. It is held at this level and passed down
    // with its setter, so CloudSyncSettingsContent keeps no state of its own for it.
    var showCodeDialogState by remember { mutableStateOf(false) }
    // Whether the manual USR1 key field is expanded. It starts collapsed each time the dialog
    // enters composition.
    var showManualLinkState by remember { mutableStateOf(false) }

    // usePlatformDefaultWidth = false drops the platform's default dialog width, so
    // fillMaxWidth(0.95f) below is measured against the whole window. In the content call, any id
    // other than "firestore" or "sheets_api" goes to selectWebhook. The content's onDismiss calls
    // onSave first and then the caller's onDismiss, while this Dialog's own onDismissRequest calls
    // the caller's onDismiss directly.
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
            // Every field goes to its service as it is typed, so what the sync reads is what the
            // form shows; both ways out of the form run onSave before closing.
            CloudSyncSettingsContent(
                selectedService = backendState.value,
                onSelectedServiceChange = { source ->
                    when (source) {
                        "firestore" -> selectFirestore(onBackendChange, backendState)
                        "sheets_api" -> selectSheetsApi(onBackendChange, sheetsService, backendState)
                        else -> selectWebhook(onBackendChange, sheetsService, backendState)
                    }
                },
                cloudUrl = urlState,
                onCloudUrlChange = { urlState = it; onUrlChange(it) },
                spreadsheetId = spreadsheetIdState.value,
                onSpreadsheetIdChange = { onSpreadsheetUrlChanged(sheetsService, spreadsheetIdState, it) },
                sheetName = sheetNameState.value,
                onSheetNameChange = { onSheetNameChanged(sheetsService, sheetNameState, it) },
                firebaseApiKey = firebaseApiKeyState.value,
                onFirebaseApiKeyChange = { onFirebaseApiKeyChanged(sheetsService, firebaseApiKeyState, it) },
                firestoreService = firestoreService,
                firestoreProjectId = projectIdState.value,
                onFirestoreProjectIdChange = { onFirestoreProjectIdChanged(firestoreService, projectIdState, it) },
                firestoreCollection = collectionNameState.value,
                onFirestoreCollectionChange = { onFirestoreCollectionChanged(firestoreService, collectionNameState, it) },
                firestoreApiKey = apiKeyState.value,
                onFirestoreApiKeyChange = { onFirestoreApiKeyChanged(firestoreService, apiKeyState, it) },
                isAutoSyncEnabled = autoSync,
                onAutoSyncChange = onAutoSyncChange,
                isTesting = isTestingState || !enabled,
                connectionStatus = syncStatus,
                onTestConnection = onTestConnection,
                onDismiss = { onSave?.invoke(); onDismiss() },
                onOpenLocalServerGuide = onOpenGuide,
                onSyncNow = onSyncNow,
                panelService = panelService,
                panelBaseUrl = panelBaseUrlState.value,
                onPanelBaseUrlChange = { value -> panelService?.let { onPanelBaseUrlChanged(it, panelBaseUrlState, value) } },
                showCodeDialog = showCodeDialogState,
                onShowCodeDialogChange = { showCodeDialogState = it },
                panelLicenseKey = licenseKeyState.value,
                onPanelLicenseKeyChange = { value -> panelService?.let { onLicenseKeyChanged(it, licenseKeyState, value) } },
                showManualLink = showManualLinkState,
                onShowManualLinkChange = { showManualLinkState = it },
                objective = objetivoState.value,
                onObjectiveChange = { value -> panelService?.let { onObjetivoChanged(it, objetivoState, value) } }
            )
        }
    }
}

/**
 * Stateless body of the settings dialog. It draws only from its parameters and reports every edit
 * through the matching callback, so typed text shows up only if the caller stores it and passes it
 * back. From top to bottom it holds the header with a close button, the three-way service
 * selector, the fields of the chosen service, the test and guide buttons, the status message, the
 * auto-sync switch, the list of persisted data and the save button.
 */
@Composable
private fun CloudSyncSettingsContent(
    selectedService: String,
    onSelectedServiceChange: (String) -> Unit,
    cloudUrl: String,
    onCloudUrlChange: (String) -> Unit,
    spreadsheetId: String,
    onSpreadsheetIdChange: (String) -> Unit,
    sheetName: String,
    onSheetNameChange: (String) -> Unit,
    firebaseApiKey: String,
    onFirebaseApiKeyChange: (String) -> Unit,
    // Persistencia directa en Firestore
    firestoreService: FirestoreSyncService?,
    firestoreProjectId: String,
    onFirestoreProjectIdChange: (String) -> Unit,
    firestoreCollection: String,
    onFirestoreCollectionChange: (String) -> Unit,
    firestoreApiKey: String,
    onFirestoreApiKeyChange: (String) -> Unit,
    isAutoSyncEnabled: Boolean,
    onAutoSyncChange: (Boolean) -> Unit,
    isTesting: Boolean,
    connectionStatus: String?,
    onTestConnection: () -> Unit,
    onDismiss: () -> Unit,
    onOpenLocalServerGuide: () -> Unit,
    onSyncNow: (() -> Unit)? = null,
    // Panel Web (control en vivo)
    panelService: PanelSyncService? = null,
    panelBaseUrl: String,
    onPanelBaseUrlChange: (String) -> Unit,
    showCodeDialog: Boolean,
    onShowCodeDialogChange: (Boolean) -> Unit,
    panelLicenseKey: String = "",
    onPanelLicenseKeyChange: (String) -> Unit = {},
    showManualLink: Boolean,
    onShowManualLinkChange: (Boolean) -> Unit,
    objective: String,
    onObjectiveChange: (String) -> Unit
) {
    // The column scrolls because the surrounding surface caps its height at 730dp. Without
    // verticalScroll, the lower controls, including the save button, could be cut off on short
    // screens.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // Cabecera
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The icon and the two-line title sit in their own Row, so SpaceBetween on the outer
            // row pushes the close button to the far end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.CloudSync,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(26.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column {
                    Text(
                        text = "Nube y Persistencia",
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = "Sincronización centralizada de remitos",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Tagged for UI tests. It calls the same onDismiss callback as the bottom save button,
            // so both buttons take the same path out.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("btn_close_settings")
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Cerrar panel",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }

        Spacer(modifier = Modifier.height(14.dp))

        // --- Selector de Tipo de Servicio ---
        Text(
            text = "Seleccione el servicio en la nube:",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        Spacer(modifier = Modifier.height(6.dp))

        // Selector visual accesible de la base de datos
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .padding(4.dp)
        ) {
            // For the three known ids exactly one flag is true. Any other string leaves all three
            // tabs unhighlighted, while the field area below then falls through to the webhook
            // branch.
            val isFirestore = selectedService == "firestore"
            val isSheetsApi = selectedService == "sheets_api"
            val isWebhook = selectedService == "webhook"

            // Weights of 1.1, 1 and 1 split the row in proportion. The Firestore tab gets 1.1 /
            // 3.1 of the width, about 35.5%, and each other tab gets about 32.3%, which leaves
            // slightly more room for its icon plus label.
            Box(
                modifier = Modifier
                    .weight(1.1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isFirestore) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .clickable { onSelectedServiceChange("firestore") }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Unselected, the icon keeps its orange tint. Selected, it switches to
                    // onPrimary so it stays visible on the primary-colored pill behind it.
                    Icon(
                        imageVector = Icons.Default.LocalFireDepartment,
                        contentDescription = null,
                        tint = if (isFirestore) MaterialTheme.colorScheme.onPrimary else Color(0xFFFF9800),
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = "Firestore",
                        fontSize = 11.sp,
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = if (isFirestore) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (isFirestore) FontWeight.Bold else FontWeight.Normal
                        )
                    )
                }
            }
            // A tap only calls back with the id. The highlight moves once the caller updates
            // selectedService and this row recomposes.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSheetsApi) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .clickable { onSelectedServiceChange("sheets_api") }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Sheets API",
                    fontSize = 11.sp,
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = if (isSheetsApi) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        fontWeight = if (isSheetsApi) FontWeight.Bold else FontWeight.Normal
                    )
                )
            }
            // This tab sends "webhook". The when below and isTestEnabled treat every id other than
            // "firestore" and "sheets_api" the same way.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isWebhook) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .clickable { onSelectedServiceChange("webhook") }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Webhook",
                    fontSize = 11.sp,
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = if (isWebhook) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        fontWeight = if (isWebhook) FontWeight.Bold else FontWeight.Normal
                    )
                )
            }
        }

        Spacer(modifier = Modifier.height(14.dp))

        // --- Campos de Configuración según Servicio Seleccionado ---
        when (selectedService) {
            "firestore" -> {
                // Static info card at the top of the Firestore tab. Nothing in it depends on the
                // field values.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFFFF3E0)) // Cálido de Firebase
                        .padding(12.dp)
                ) {
                    Row(verticalAlignment = Alignment.Top) {
                        Icon(
                            imageVector = Icons.Default.LocalFireDepartment,
                            contentDescription = null,
                            tint = Color(0xFFE65100),
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text(
                                text = "Firebase Firestore (Persistencia Centralizada)",
                                style = MaterialTheme.typography.labelLarge.copy(
                                    color = Color(0xFFE65100),
                                    fontWeight = FontWeight.Bold
                                )
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                text = "Los remitos se persisten de forma segura en la colección 'remitos'. Todos los guardias y administradores ven la misma información actualizada.",
                                style = MaterialTheme.typography.bodySmall.copy(color = Color(0xFF5D4037))
                            )
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // ID del Proyecto de Firebase
                OutlinedTextField(
                    value = firestoreProjectId,
                    onValueChange = onFirestoreProjectIdChange,
                    label = { Text("ID del Proyecto de Firebase") },
                    placeholder = { Text("Ej: mi-proyecto-remitos") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("input_firestore_project_id"),
                    singleLine = true
                )
                Spacer(Modifier.height(10.dp))

                // Colección en Firestore
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The single field sits in a Row with weight(1f), so it fills the same width
                    // as the full-width fields above and below it.
                    OutlinedTextField(
                        value = firestoreCollection,
                        onValueChange = onFirestoreCollectionChange,
                        label = { Text("Nombre de Colección") },
                        placeholder = { Text("remitos") },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("input_firestore_collection"),
                        singleLine = true
                    )
                }
                Spacer(Modifier.height(10.dp))

                // Clave de API
                OutlinedTextField(
                    value = firestoreApiKey,
                    onValueChange = onFirestoreApiKeyChange,
                    label = { Text("Clave de API de Firebase") },
                    placeholder = { Text("Dejar en blanco para modo demo (escritura libre)") },
                    leadingIcon = { Icon(Icons.Default.Key, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("input_firestore_api_key"),
                    singleLine = true
                )
                // The last-sync line shows only when a service is supplied and its
                // lastSyncTimestamp is positive. A value of 0 or below hides it. Date(long) reads
                // the value as milliseconds since the epoch.
                if (firestoreService != null && firestoreService.lastSyncTimestamp > 0) {
                    // A new SimpleDateFormat is built on each composition with the device's
                    // default locale. It gives a two-digit day and month, a four-digit year, then
                    // 24-hour time with seconds.
                    val dateStr = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                        .format(Date(firestoreService.lastSyncTimestamp))
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "Última sincronización con Firestore: $dateStr",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                // ── Panel Web (control en vivo) ─────────────────────────
                if (panelService != null) {
                    // This panel block is nested inside the Firestore branch, so it shows only
                    // while Firestore is selected and a PanelSyncService was passed in.
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "Panel Web (Control en Vivo)",
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "Todo (rondas, novedades, remitos, visitas) se envía al panel Centinela. Dejá este campo VACÍO para usar el panel oficial www.centinela-panel.example. Solo cambialo si soporte te indica otra dirección.",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(8.dp))
                    // Typing calls onPanelBaseUrlChange, which in the parent stores the value both
                    // in the form and in panelService.panelBaseUrl. An empty or space-padded value
                    // is stored as typed, since no trimming happens on the way.
                    OutlinedTextField(
                        value = panelBaseUrl,
                        onValueChange = onPanelBaseUrlChange,
                        label = { Text("URL del panel (vacío = oficial)") },
                        placeholder = { Text("Dejar vacío — ya viene conectado al oficial") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("input_panel_base_url"),
                        singleLine = true
                    )
                    Spacer(Modifier.height(8.dp))

                    // Vinculación principal: código generado en el panel web
                    Button(
                        onClick = { onShowCodeDialogChange(true) },
                        modifier = Modifier.fillMaxWidth().testTag("btn_activar_codigo")
                    ) { Text("ABRIR PANEL Y GENERAR CÓDIGO") }

                    // The activation dialog is composed only while showCodeDialog is true.
                    // Dismissing it, or a successful claim, sets the flag false through
                    // onShowCodeDialogChange, which removes the dialog from composition.
                    if (showCodeDialog) {
                        // A second Dialog opened on top of the settings dialog. Tapping outside or
                        // pressing back closes only this inner one.
                        Dialog(
                            onDismissRequest = { onShowCodeDialogChange(false) },
                            properties = DialogProperties(usePlatformDefaultWidth = false)
                        ) {
                            val context = LocalContext.current
                            // codeInput is remembered inside the nested dialog. It therefore
                            // starts empty every time the dialog opens, and whatever was typed is
                            // dropped when it closes.
                            var codeInput by remember { mutableStateOf("") }
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(MaterialTheme.colorScheme.surface)
                                    .padding(20.dp)
                            ) {
                                Text("Activá este celular", fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    "1) Tocá \u201cAbrir página\u201d y entrá con tu cuenta. 2) Elegí el objetivo y tocá ACTIVAR CELULAR (por QR o código). 3) Volvé acá, pegá el código y confirmá.",
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Spacer(Modifier.height(12.dp))
                                // Passes the context and the tab name "equipo" to
                                // NadPanelLink.openPanel. This step does not touch codeInput or
                                // the service.
                                OutlinedButton(
                                    onClick = { NadPanelLink.openPanel(context, tab = "equipo") },
                                    modifier = Modifier.fillMaxWidth()
                                ) { Text("ABRIR PANEL (USR1)") }
                                Spacer(Modifier.height(10.dp))
                                OutlinedTextField(
                                    value = codeInput,
                                    onValueChange = { codeInput = it },
                                    label = { Text("Código generado en el panel") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth().testTag("input_codigo_panel")
                                )
                                Spacer(Modifier.height(10.dp))
                                // The button stays disabled until the field holds at least 4
                                // characters: "ab1" keeps it off and "ab12" turns it on, with
                                // spaces counted. claimCode gets the raw text, untrimmed, and
                                // reports through a callback. On false nothing changes here, so
                                // the dialog stays open with the code still in the field for
                                // another try.
                                Button(
                                    onClick = {
                                        panelService.claimCode(codeInput) { ok ->
                                            if (ok) {
                                                // On a successful claim the manual USR1 field
                                                // takes the key activation stored (not a blank
                                                // that would erase it), then the dialog closes.
                                                onPanelLicenseKeyChange(panelService.licenseKey)
                                                onShowCodeDialogChange(false)
                                            }
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = codeInput.length >= 4
                                ) { Text("ACTIVAR") }
                            }
                        }
                    }

                    // Vinculación alternativa manual con clave USR1 (solo si lo necesitás).
                    TextButton(onClick = { onShowManualLinkChange(!showManualLink) }) {
                        // The label follows showManualLink. The TextButton passes the negation of
                        // the current value, so each tap reverses it.
                        Text(if (showManualLink) "OCULTAR USR1 MANUAL" else "USAR CLAVE USR1 MANUAL")
                    }
                    if (showManualLink) {
                        // Edits reach panelService.licenseKey through onLicenseKeyChanged on every
                        // keystroke. Clearing this field therefore sets the service's key to an
                        // empty string.
                        OutlinedTextField(
                            value = panelLicenseKey,
                            onValueChange = onPanelLicenseKeyChange,
                            label = { Text("Código/USR1 manual de administrador") },
                            leadingIcon = { Icon(Icons.Default.Description, contentDescription = null) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("input_license_key"),
                            singleLine = true
                        )
                    }

                    Spacer(Modifier.height(8.dp))
                    // Objetivo / puesto de este celular
                    Text(
                        text = "Objetivo / puesto de este celular (ej.: Planta Norte, Barrio Los Pinos). El panel separa rondas, novedades y remitos por objetivo.",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(4.dp))
                    // Edits pass through onObjetivoChanged in the parent. The field reads
                    // objective back from that state, so it shows the capped text rather than the
                    // raw input.
                    OutlinedTextField(
                        value = objective,
                        onValueChange = onObjectiveChange,
                        label = { Text("Objetivo (nombre)") },
                        placeholder = { Text("Ej: Planta Norte, Barrio Los Pinos") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("input_objetivo_celular"),
                        singleLine = true
                    )
                }
                Spacer(Modifier.height(12.dp))

                // Sincronizar Ahora
                if (onSyncNow != null) {
                    // Shown only when the caller supplies onSyncNow. The button passes the
                    // callback through unchanged and gives no feedback of its own.
                    Button(
                        onClick = onSyncNow,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("btn_sync_firestore_now"),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Icon(Icons.Default.CloudSync, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Forzar Sincronización en Firestore Ahora")
                    }
                    Spacer(Modifier.height(6.dp))
                }
            }
            "sheets_api" -> {
                // ID de Hoja de Cálculo
                OutlinedTextField(
                    value = spreadsheetId,
                    onValueChange = onSpreadsheetIdChange,
                    label = { Text("ID de la Hoja de Cálculo") },
                    placeholder = { Text("Ej: 1abCDéf456GhI789JKL-mnOPQRSTUVWXYZ") },
                    leadingIcon = { Icon(Icons.Default.Description, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("input_spreadsheet_id"),
                    singleLine = true
                )
                Spacer(Modifier.height(10.dp))

                // Nombre de la pestaña
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The sheet name is stored exactly as typed. Unlike the spreadsheet ID field,
                    // it goes through no extraction step.
                    OutlinedTextField(
                        value = sheetName,
                        onValueChange = onSheetNameChange,
                        label = { Text("Nombre de la Pestaña") },
                        placeholder = { Text("Hoja 1") },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("input_sheet_name"),
                        singleLine = true
                    )
                }
                Spacer(Modifier.height(10.dp))

                // Clave de API
                OutlinedTextField(
                    value = firebaseApiKey,
                    onValueChange = onFirebaseApiKeyChange,
                    label = { Text("Clave de API de Google (Sheets API v4)") },
                    placeholder = { Text("Pegue su clave API aquí (API Key)") },
                    leadingIcon = { Icon(Icons.Default.Key, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("input_firebase_api_key"),
                    singleLine = true
                )
            }
            else -> { // Webhook Custom
                // Any service id other than the two above lands here, so an unknown id still shows
                // the webhook URL field. Edits update only urlState and onUrlChange; no service
                // object is written from this field.
                OutlinedTextField(
                    value = cloudUrl,
                    onValueChange = onCloudUrlChange,
                    label = { Text("URL de Webhook HTTP POST (SheetDB o JSON Endpoint)") },
                    placeholder = { Text("Ej: https://api.sheetdb.io/api/v1/XYZ") },
                    leadingIcon = { Icon(Icons.Default.Link, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("input_cloud_url"),
                    singleLine = true
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // --- Botones de Probar Conexión y Guía ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Sheets API needs both the spreadsheet ID and the API key to be non-blank, Firestore
            // can always be tested, and every other id needs a non-blank URL. For example, with
            // sheets_api, an ID of "abc" and a key of "  " keep the button disabled, because
            // isNotBlank treats whitespace as empty.
            val isTestEnabled = when (selectedService) {
                "sheets_api" -> spreadsheetId.isNotBlank() && firebaseApiKey.isNotBlank()
                "firestore" -> true
                else -> cloudUrl.isNotBlank()
            }
            // Enabled only when no test is running and the selected service passes the check
            // above. onTestConnection takes no arguments, so the caller runs the test with the
            // settings it already holds.
            OutlinedButton(
                onClick = onTestConnection,
                modifier = Modifier.testTag("btn_test_connection"),
                enabled = !isTesting && isTestEnabled,
                shape = RoundedCornerShape(8.dp)
            ) {
                // While isTesting is true, the label becomes a 16dp spinner with "Conectando...",
                // and the same flag also disables the button.
                if (isTesting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.width(6.dp))
                    Text("Conectando...")
                } else {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Probar Conexión")
                }
            }

            // The guide button is always enabled, whatever the service or test state.
            OutlinedButton(
                onClick = onOpenLocalServerGuide,
                modifier = Modifier.testTag("btn_open_guide_from_settings"),
                shape = RoundedCornerShape(8.dp)
            ) {
                Icon(Icons.Default.Help, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text("Guía de Script")
            }
        }

        // Mensaje de estado de conexión (Éxito o Error)
        if (connectionStatus != null) {
            Spacer(Modifier.height(8.dp))
            // Success depends only on a leading "✓". "✓ Conectado" shows a green box, while any
            // other text, including an empty string, shows a red one.
            val isSuccess = connectionStatus.startsWith("✓")
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSuccess) Color(0xFFE8F5E9) else Color(0xFFFFEBEE))
                    .padding(10.dp)
            ) {
                Text(
                    text = connectionStatus,
                    color = if (isSuccess) Color(0xFF2E7D32) else Color(0xFFC62828),
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // --- Toggle Exportación Automática ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Sincronización Automática",
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Only the wording changes with the service: Firestore mentions saving or
                // modifying, and every other id mentions saving only. The switch below is the same
                // in both cases.
                Text(
                    text = if (selectedService == "firestore")
                        "Persistir automáticamente en Firestore cada vez que se guarda o modifica un remito."
                    else
                        "Enviar automáticamente a la nube cada vez que se guarda un remito.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )
            }
            // The switch is controlled. It shows isAutoSyncEnabled from the caller and only
            // reports taps, so it does not move unless the caller passes the new value back.
            Switch(
                checked = isAutoSyncEnabled,
                onCheckedChange = onAutoSyncChange,
                modifier = Modifier.testTag("switch_auto_sync")
            )
        }

        Spacer(Modifier.height(16.dp))

        // Esquema de datos persistidos
        Text(
            text = "Datos persistidos de forma centralizada:",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(4.dp))
        // Fixed descriptive text in a monospace style, not built from any model or from the fields
        // above.
        Text(
            text = "Número de Remito • Fecha • Nombre • Apellido • Patente • Motivo de Salida • Fotografía vinculada • Guardia responsable",
            style = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.primary
            )
        )

        Spacer(Modifier.height(20.dp))

        // This button has no save logic of its own. Persistence comes from the onDismiss wrapper
        // built in CloudSyncSettingsDialog and from the handlers that wrote each field as it
        // changed.
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("btn_save_settings"),
            shape = RoundedCornerShape(10.dp)
        ) {
            Text("Guardar Configuración y Cerrar")
        }
    }
}

// Click and text-change handlers and small composable sections used by the
// cloud sync settings dialog: source selection, Firestore, Sheets and panel fields,
// and the activation and advanced areas.
fun selectFirestore(
    onSourceChange: ((String) -> Unit)?,
    syncModeState: MutableState<String>
) {
    // Sets the local tab state before notifying the caller. Unlike the other two selectors it
    // leaves sheetsService.syncMode alone, so that property keeps whatever value it held before,
    // such as "sheets_api" or "webhook" from an earlier non-Firestore choice.
    syncModeState.value = "firestore"
    onSourceChange?.invoke("firestore")
}

fun selectSheetsApi(
    onSourceChange: ((String) -> Unit)?,
    sheetsService: GoogleSheetsSyncService,
    syncModeState: MutableState<String>
) {
    // The order is local state, then the optional caller callback, then sheetsService.syncMode.
    // With onSourceChange null, only the state and syncMode change.
    syncModeState.value = "sheets_api"
    onSourceChange?.invoke("sheets_api")
    sheetsService.syncMode = "sheets_api"
}

fun selectWebhook(
    onSourceChange: ((String) -> Unit)?,
    sheetsService: GoogleSheetsSyncService,
    syncModeState: MutableState<String>
) {
    // Makes the same three writes as selectSheetsApi, using "webhook". CloudSyncSettingsDialog
    // also routes any unknown id here.
    syncModeState.value = "webhook"
    onSourceChange?.invoke("webhook")
    sheetsService.syncMode = "webhook"
}

fun onFirestoreProjectIdChanged(
    firestoreService: FirestoreSyncService?,
    projectIdState: MutableState<String>,
    value: String
) {
    // The form state is written even when firestoreService is null, so the field still echoes
    // typing. The safe call skips only the service write.
    projectIdState.value = value
    firestoreService?.projectId = value
}

fun onFirestoreCollectionChanged(
    firestoreService: FirestoreSyncService?,
    collectionState: MutableState<String>,
    value: String
) {
    // The collection name passes through as typed. An empty string is stored as empty, with no
    // fallback to a default name.
    collectionState.value = value
    firestoreService?.collectionName = value
}

fun onFirestoreApiKeyChanged(
    firestoreService: FirestoreSyncService?,
    apiKeyState: MutableState<String>,
    value: String
) {
    // The key is written to the service on every keystroke, untrimmed, so a pasted key with
    // trailing spaces is stored with them.
    apiKeyState.value = value
    firestoreService?.apiKey = value
}

fun onPanelBaseUrlChanged(
    panelService: PanelSyncService,
    urlState: MutableState<String>,
    value: String
) {
    // panelService is non-null here because the dialog reaches this only through
    // panelService?.let. An empty value is stored as-is.
    urlState.value = value
    panelService.panelBaseUrl = value
}

fun showActivation(showActivacion: MutableState<Boolean>) {
    // Sets the flag to true whatever its previous value, so calling it twice has the same effect
    // as calling it once.
    showActivacion.value = true
}

fun hideActivation(showActivacion: MutableState<Boolean>) {
    // Sets the flag to false whatever its previous value, so repeated calls change nothing.
    showActivacion.value = false
}

fun toggleAdvanced(expanded: MutableState<Boolean>) {
    // Reads and writes the same state, so false becomes true and true becomes false. Two calls in
    // a row restore the starting value.
    expanded.value = !expanded.value
}

fun onLicenseKeyChanged(
    panelService: PanelSyncService,
    licenseKeyState: MutableState<String>,
    value: String
) {
    // Used for manual edits and, after a successful claim, to copy panelService.licenseKey into
    // the field. In that second case the service is given back its own value.
    licenseKeyState.value = value
    panelService.licenseKey = value
}

fun onObjetivoChanged(
    panelService: PanelSyncService,
    objetivoState: MutableState<String>,
    value: String
) {
    // take(80) keeps at most the first 80 characters for the field and the service, so a
    // 100-character entry keeps characters 1 to 80, and anything shorter is kept whole.
    val trimmed = value.take(80)
    objetivoState.value = trimmed
    panelService.objetivo = trimmed
}

fun onSpreadsheetUrlChanged(
    sheetsService: GoogleSheetsSyncService,
    spreadsheetIdState: MutableState<String>,
    value: String
) {
    // extractSpreadsheetId decides what is kept. The field then shows its return value rather than
    // the raw input, so text typed or pasted can be replaced as it arrives, and the service stores
    // that same result.
    val id = sheetsService.extractSpreadsheetId(value)
    spreadsheetIdState.value = id
    sheetsService.spreadsheetId = id
}

fun onSheetNameChanged(
    sheetsService: GoogleSheetsSyncService,
    sheetNameState: MutableState<String>,
    value: String
) {
    // The state is written before the service, as in the other handlers; the value is not trimmed.
    sheetNameState.value = value
    sheetsService.sheetName = value
}

fun onFirebaseApiKeyChanged(
    sheetsService: GoogleSheetsSyncService,
    firebaseApiKeyState: MutableState<String>,
    value: String
) {
    // Writes the Sheets tab key to sheetsService.firebaseApiKey only; firestoreService.apiKey is
    // never touched here.
    firebaseApiKeyState.value = value
    sheetsService.firebaseApiKey = value
}

fun onSourceChosen(
    onSourceChange: (String) -> Unit,
    selectedSourceState: MutableState<String>,
    source: String
) {
    // Unlike the select* handlers, the callback here is required and no service property is
    // written. The state is set before the callback runs.
    selectedSourceState.value = source
    onSourceChange(source)
}

@Composable
fun RowScope.TestConnectionContent(isTesting: Boolean) {
    // The RowScope receiver lets this be placed directly as a Button's content. It swaps between a
    // 16dp spinner with "Probando..." and a network icon with "Probar Conexión".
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
    // isBlank treats whitespace-only keys as missing: "" or "   " gives the first label, and
    // anything else gives the second.
    Text(
        if (licenseKeyState.value.isBlank()) "Activar con código"
        else "Activar con otro código (cambiar empresa u objetivo)"
    )
}

@Composable
fun RowScope.AdvancedToggleLabel(expanded: MutableState<Boolean>) {
    // The label follows the current value of expanded; flipping it is done elsewhere, for example
    // by toggleAdvanced.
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
    // ActivacionScreen receives the service and two callbacks in positional order. The first hides
    // the section and copies licenseKey and objetivo from panelService back into the form states,
    // so the fields show whatever that screen left in the service. The second only hides the
    // section.
    ActivacionScreen(
        panelService,
        {
            showActivacion.value = false
            licenseKeyState.value = panelService.licenseKey
            objetivoState.value = panelService.objetivo
        },
        { showActivacion.value = false }
    )
}

/**
 * The script guide: how to make a Google Sheet receive the remitos through a webhook, with the Apps
 * Script to paste and a button that copies it.
 */
@Composable
fun CloudSyncGuideDialog(onDismiss: () -> Unit) {
    val clipboard = LocalClipboardManager.current
    // copied is remembered for the life of this dialog. After the first tap the button reads
    // "Código copiado" until the dialog leaves composition, and later taps copy again without
    // changing it.
    var copied by remember { mutableStateOf(false) }
    // The body column scrolls, so the whole template stays reachable inside the AlertDialog's
    // limited height.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Guía de Script (Google Sheets)") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "1) Abrí tu hoja de cálculo y entrá a Extensiones > Apps Script.\n" +
                        "2) Pegá este código y guardalo.\n" +
                        "3) Implementar > Nueva implementación > Aplicación web, acceso: cualquier persona.\n" +
                        "4) Copiá la URL de la aplicación web en Ajustes Nube, servicio Webhook, y tocá Probar Conexión.",
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(8.dp))
                // The template is shown as-is in a monospace block. The copy button puts the same
                // constant on the clipboard, so the shown text and the copied text are identical.
                Text(
                    CloudSyncManager.GOOGLE_APPS_SCRIPT_TEMPLATE,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace, fontSize = 10.sp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(8.dp)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                clipboard.setText(AnnotatedString(CloudSyncManager.GOOGLE_APPS_SCRIPT_TEMPLATE))
                copied = true
            }) { Text(if (copied) "Código copiado" else "Copiar código") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}
