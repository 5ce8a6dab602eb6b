/*
 * Activates the device from a six-digit code, either scanned from a QR or typed, by passing it to
 * PanelSyncService.activar in a coroutine. The screen then shows a success message with a Continue
 * button, or an error under the input field. All screen state lives in remembered variables. While
 * a request runs, enviando disables the scan and Activate buttons. A hidden advanced section
 * bypasses the code flow: it writes a license key straight into the service and calls onActivado.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.ActivacionResultado
import com.example.data.PanelSyncService
import kotlinx.coroutines.launch

/**
 * onActivado runs from the Continue button after a successful activation, or after saving a key in
 * the advanced section. When onVolver is null, the "Seguir sin activar" button is not shown.
 */
@Composable
fun ActivacionScreen(panelSyncService: PanelSyncService, onActivado: () -> Unit, onVolver: (() -> Unit)?) {
    // This scope is tied to the composition, so the coroutine started by activar is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds at most six digits: the text field filters its input, and the scanner only assigns an
    // exact six-digit string.
    var codigo by remember { mutableStateOf("") }
    var enviando by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // When this is non-null, the success message replaces the whole input area.
    var listo by remember { mutableStateOf<String?>(null) }
    var mostrarEscaner by remember { mutableStateOf(false) }
    // Enlace de licencia directo: solo soporte técnico, queda escondido por defecto.
    var avanzado by remember { mutableStateOf(false) }
    // Seeded from the service only on first composition. Edits stay local until "Guardar clave y
    // conectar" writes them back.
    var licenseKey by remember { mutableStateOf(panelSyncService.licenseKey) }

    // Clears any previous error, marks the request as in flight, and awaits the service result. On
    // Ok it fills listo, on Error it fills error, and in both cases it then resets enviando.
    fun activar(valor: String) {
        enviando = true
        error = null
        scope.launch {
            when (val r = panelSyncService.activar(valor)) {
                is ActivacionResultado.Ok -> {
                    // For example, nombreEmpresa "Norte" gives " para Norte", while null or blank
                    // gives an empty string. objetivo is handled the same way on the next line.
                    val empresa = r.nombreEmpresa?.takeIf { it.isNotBlank() }?.let { " para $it" } ?: ""
                    val objetivo = r.objetivo?.takeIf { it.isNotBlank() }?.let { " (objetivo: $it)" } ?: ""
                    // With empresa "Norte" and no objetivo, this gives "Listo: este celular quedó
                    // activado para Norte."
                    listo = "Listo: este celular quedó activado$empresa$objetivo."
                }
                is ActivacionResultado.Error -> error = r.mensaje
            }
            enviando = false
        }
    }

    if (mostrarEscaner) {
        // The dialog closes on every scan and on close, so a bad QR brings the user back to the
        // form with the error shown.
        BarcodeScannerDialog(
            isPro = false,
            showManualEntry = false,
            onProRequest = { },
            onBarcodeScanned = { raw ->
                mostrarEscaner = false
                val soloDigitos = raw.trim().removePrefix("NADACT:").filter { it.isDigit() }
                if (soloDigitos.length == 6) {
                    // The raw text is trimmed, the NADACT: prefix is removed, and only digits are
                    // kept. "NADACT:123456" and "12-34-56" both become "123456" and are sent right
                    // away. Any other digit count goes to the error branch.
                    codigo = soloDigitos
                    activar(soloDigitos)
                } else {
                    error = "Ese QR no es un código de activación de N.A.D."
                }
            },
            onClose = { mostrarEscaner = false },
            onLookupProduct = { null },
            onVoiceScan = { },
            title = "Escaneá el QR de activación",
            confirmLabel = "Usar este código",
        )
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Default.PhoneAndroid, null, modifier = Modifier.height(48.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(12.dp))
            Text("Activar este celular", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
            Spacer(Modifier.height(8.dp))
            Text(
                "Escaneá el QR o escribí el código de 6 números que te dio tu empresa (lo genera en el panel con \"Agregar celular\"). Sirve una sola vez y vence en 24 horas.",
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(20.dp))

            // The let block returns Unit, which is non-null, so the run branch renders only while
            // listo is null.
            listo?.let {
                Text(it, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                Button(onClick = onActivado, modifier = Modifier.fillMaxWidth()) { Text("Continuar") }
            } ?: run {
                // Disabled while a request is pending, so a scan cannot start a second activation.
                Button(onClick = { mostrarEscaner = true }, modifier = Modifier.fillMaxWidth(), enabled = !enviando) {
                    Icon(Icons.Default.QrCodeScanner, null)
                    Spacer(Modifier.width(8.dp))
                    Text("Escanear código QR")
                }
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = codigo,
                    onValueChange = { v -> codigo = v.filter { it.isDigit() }.take(6); error = null },
                    label = { Text("Código de activación (6 números)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                error?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(12.dp))
                // Enabled only with exactly six digits and no request in flight, which keeps
                // duplicate taps from starting parallel activations.
                Button(
                    onClick = { activar(codigo) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = codigo.length == 6 && !enviando,
                ) { Text(if (enviando) "Activando…" else "Activar") }

                if (onVolver != null) {
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(onClick = onVolver, modifier = Modifier.fillMaxWidth()) { Text("Seguir sin activar") }
                }

                // --- Avanzado: pegar la clave así no más (soporte técnico) ---
                Spacer(Modifier.height(12.dp))
                // Toggles the advanced section. Its key field keeps its value while hidden,
                // because licenseKey is remembered.
                TextButton(onClick = { avanzado = !avanzado }) {
                    Text(if (avanzado) "Ocultar avanzado" else "Avanzado (soporte técnico)", style = MaterialTheme.typography.bodySmall)
                }
                if (avanzado) {
                    OutlinedTextField(
                        value = licenseKey,
                        onValueChange = { licenseKey = it },
                        label = { Text("Clave de licencia") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    // Stores the trimmed key and calls onActivado directly, with no server call
                    // and no listo message. It is disabled while the field is blank or whitespace.
                    OutlinedButton(
                        onClick = {
                            panelSyncService.licenseKey = licenseKey.trim()
                            onActivado()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = licenseKey.isNotBlank(),
                    ) { Text("Guardar clave y conectar") }
                }
            }
        }
    }
}
