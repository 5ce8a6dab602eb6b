/*
 * Builds the inventory screen as one LazyColumn and hosts the dialogs that the ViewModel's flags
 * open. InventarioTab collects the full item list and the last scanned item, filters them locally
 * by search text and the in-stock chip, and sends every action back to the ViewModel: edit, stock
 * change, remito, entry, scan and delete. Deleting takes two steps. itemToDelete is handed to the
 * row content, and while it holds an item the AlertDialog at the end asks before calling
 * deleteInventoryItem. InventoryDialogs shows the item form and the barcode scanner, and handles
 * each scanned code by first looking it up in the inventory.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.InventoryItemEntity
import com.example.ui.RemitoViewModel
import com.example.ui.ScannerTargetContext
import kotlinx.coroutines.launch

/**
 * The INVENTARIO tab: search and scan, the low-stock chart ("Ver Todos" clears the filters and
 * goes to the list), the last scanned article with its remito / entry actions, and the list.
 */
@Composable
fun InventarioTab(viewModel: RemitoViewModel) {
    val allItems by viewModel.allInventoryItems.collectAsState()
    val scannedItem by viewModel.activeScannedItem.collectAsState()
    var query by remember { mutableStateOf("") }
    var onlyInStock by remember { mutableStateOf(false) }
    // Holds the scan that the user closed, so its card stays hidden until the ViewModel reports a
    // different item. The comparison uses the entity's equality, so an equal item scanned again
    // stays hidden.
    var dismissedScan by remember { mutableStateOf<InventoryItemEntity?>(null) }
    // Kept as a plain MutableState rather than a delegated var, so the holder itself can be passed
    // into InventoryItemContent and set from the rows.
    val itemToDelete = remember { mutableStateOf<InventoryItemEntity?>(null) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // The filter reruns only when the list, the query or the chip changes. The query is trimmed
    // and matched case-insensitively against name, code and location. For example, " dep " matches
    // an item whose ubicacion is "Depósito Central". With the chip on, items with stock 0 or below
    // are dropped even when they match.
    val filtered = remember(allItems, query, onlyInStock) {
        val q = query.trim()
        allItems.filter { item ->
            (!onlyInStock || item.stockActual > 0) &&
                (q.isEmpty() || listOf(item.nombre, item.codigo, item.ubicacion).any { it.contains(q, ignoreCase = true) })
        }
    }
    // Row content is looked up by index below, so it must get the same filtered list that supplies
    // the item count and the keys.
    val content = InventoryItemContent(
        items = filtered,
        onEditItem = viewModel::openEditInventoryItemForm,
        onStockChange = viewModel::updateInventoryStock,
        onStartRemitoFromItem = viewModel::startRemitoFromInventoryItem,
        itemToDelete = itemToDelete
    )
    val shownScan = scannedItem?.takeIf { it != dismissedScan }
    // The list starts after the search row, the filter row, the chart and the scanned article.
    val listStart = if (shownScan != null) 4 else 3

    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().testTag("inventario_tab")) {
        item {
            Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { SearchPlaceholderText() },
                    leadingIcon = { SearchIcon() },
                    trailingIcon = { if (query.isNotEmpty()) IconButton(onClick = { query = "" }) { ClearIcon() } },
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("field_inventory_search")
                )
                Spacer(Modifier.width(8.dp))
                // With GLOBAL_LOOKUP, InventoryDialogs titles the scanner "Buscar artículo por
                // código" and labels its confirm button "Ver artículo".
                FilledIconButton(onClick = { viewModel.openBarcodeScanner(ScannerTargetContext.GLOBAL_LOOKUP) }) { BarcodeScanIcon() }
            }
        }
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                FilterChip(selected = onlyInStock, onClick = { onlyInStock = !onlyInStock }, label = { InStockLabel() })
                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFF0F172A)) {
                    ComposableSingletonsRechartsInventoryChartKt.rechartsBarsLabel()
                }
                Spacer(Modifier.weight(1f))
                FilledTonalButton(onClick = viewModel::openNewInventoryItemForm, modifier = Modifier.testTag("btn_inventory_new")) {
                    Icon(Icons.Default.Add, null)
                    Text("Nuevo")
                }
            }
        }
        item {
            RechartsInventoryStockChart(items = allItems, onViewAll = {
                query = ""
                onlyInStock = false
                scope.launch { listState.animateScrollToItem(listStart) }
            })
        }
        if (shownScan != null) {
            item {
                Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp).testTag("inventory_scanned_item")) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Artículo escaneado", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                                Text("${shownScan.nombre} [${shownScan.codigo}]")
                            }
                            // Closing only hides the card on this screen; the ViewModel's scanned
                            // item is left unchanged.
                            IconButton(onClick = { dismissedScan = shownScan }) { CloseIcon() }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilledTonalButton(onClick = { viewModel.startRemitoFromInventoryItem(shownScan) }) { RemitoButtonContent() }
                            OutlinedButton(onClick = { viewModel.startEntradaFromInventoryItem(shownScan) }) { Text("Entrada") }
                        }
                    }
                }
            }
        }
        // Rows are keyed by id, so each row keeps its state when filtering or stock changes
        // reorder the list. LazyColumn rejects duplicate keys, so ids must be unique.
        items(count = filtered.size, key = { filtered[it].id }) { index -> content(this, index) }
        // An empty inventory offers to register the first item. A non-empty inventory with no
        // match shows the no-match text instead.
        if (allItems.isEmpty()) {
            item {
                Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("El inventario está vacío")
                    Button(onClick = viewModel::openNewInventoryItemForm) { RegisterFirstItemButtonContent() }
                }
            }
        } else if (filtered.isEmpty()) {
            item { Text("Sin artículos para este filtro", modifier = Modifier.padding(24.dp)) }
        }
    }

    // Confirming deletes the item and then clears the holder. Dismissing or cancelling only clears
    // it, so the dialog closes in every case.
    itemToDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { itemToDelete.value = null },
            title = { DeleteConfirmationText() },
            text = { Text("${item.nombre} [${item.codigo}]") },
            confirmButton = {
                Button(onClick = {
                    viewModel.deleteInventoryItem(item)
                    itemToDelete.value = null
                }, modifier = Modifier.testTag("btn_inventory_confirm_delete")) { DeleteButtonLabel() }
            },
            dismissButton = { TextButton(onClick = { itemToDelete.value = null }) { CancelButtonLabel() } }
        )
    }
}

/**
 * The inventory form and the barcode scanner, each shown while the ViewModel's flag is up. A code
 * confirmed in the scanner fills the scanner's target: the item when the code is in the inventory,
 * otherwise the bare code.
 */
@Composable
fun InventoryDialogs(viewModel: RemitoViewModel) {
    val showForm by viewModel.showInventoryFormDialog.collectAsState()
    // editing is null for a new article, which the form treats as create mode.
    val editing by viewModel.editingInventoryItem.collectAsState()
    val showScanner by viewModel.showBarcodeScanner.collectAsState()
    val target by viewModel.scannerTargetContext.collectAsState()
    val scope = rememberCoroutineScope()

    if (showForm) {
        InventoryFormDialog(
            item = editing,
            onDismiss = viewModel::closeInventoryItemForm,
            onSave = viewModel::saveInventoryItemFromDialog
        )
    }
    if (showScanner) {
        BarcodeScannerDialog(
            title = when (target) {
                ScannerTargetContext.REMITO_FORM -> "Escanear artículo para el remito"
                ScannerTargetContext.PERSONAL_FORM -> "Escanear equipo del personal"
                ScannerTargetContext.GLOBAL_LOOKUP -> "Buscar artículo por código"
            },
            confirmLabel = if (target == ScannerTargetContext.GLOBAL_LOOKUP) "Ver artículo" else "Usar este código",
            onBarcodeScanned = { code ->
                scope.launch {
                    val item = viewModel.lookupInventoryItem(code)
                    if (item != null) {
                        viewModel.onInventoryItemSelectedFromScanner(item, target)
                    } else {
                        viewModel.onBarcodeScannedOnlyFromScanner(code, target)
                    }
                }
            },
            onLookupProduct = viewModel::lookupInventoryItem,
            onClose = viewModel::closeBarcodeScanner,
            isPro = false,
            showManualEntry = true,
            onProRequest = { },
            onVoiceScan = { }
        )
    }
}
