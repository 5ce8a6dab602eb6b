/*
 * Edits one inventory article in a dialog and hands the result to onSave without storing anything
 * itself. Every field's state is keyed on item, so opening the form for a different article, or
 * for a new one, resets all fields to that article's values or to the defaults. Validity is
 * recomputed on every recomposition from the current text, and the save action reuses the same
 * parsed stock value. Closing by the X, Cancel, back or a tap outside only calls onDismiss.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.data.InventoryItemEntity

/**
 * The article form, empty for a new article or filled from [item] to edit it. Name, code and a
 * whole, non-negative stock are required before Guardar is enabled; an edit keeps the item's id.
 */
@Composable
fun InventoryFormDialog(
    item: InventoryItemEntity?,
    onDismiss: () -> Unit,
    onSave: (InventoryItemEntity) -> Unit
) {
    var nombre by remember(item) { mutableStateOf(item?.nombre ?: "") }
    var codigo by remember(item) { mutableStateOf(item?.codigo ?: "") }
    // A new article starts with the stock text "1"; an edited one shows its current stock.
    var stock by remember(item) { mutableStateOf((item?.stockActual ?: 1).toString()) }
    var categoria by remember(item) { mutableStateOf(item?.categoria ?: "") }
    // "Unidades" and "Depósito Central" are only starting texts. The user may clear them, and the
    // form still saves with them blank.
    var unidad by remember(item) { mutableStateOf(item?.unidadMedida ?: "Unidades") }
    var ubicacion by remember(item) { mutableStateOf(item?.ubicacion ?: "Depósito Central") }
    var numeroSerie by remember(item) { mutableStateOf(item?.numeroSerie ?: "") }
    // The stock field keeps only digits, so parsing fails only when the text is empty or too large
    // for Int. For example, "0" gives 0 and is valid, while "" and "99999999999" give null and
    // disable Guardar. An edited item with negative stock first shows "-2", which parses but fails
    // the >= 0 check. The first edit then strips the minus sign.
    val stockValue = stock.trim().toIntOrNull()
    val valid = nombre.isNotBlank() && codigo.isNotBlank() && stockValue != null && stockValue >= 0

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(18.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (item == null) "Nuevo Artículo" else "Editar Artículo",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                    IconButton(onClick = onDismiss) { CloseIcon() }
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = nombre, onValueChange = { nombre = it }, label = { ItemNameLabel() },
                    singleLine = true, modifier = Modifier.fillMaxWidth().testTag("field_inventory_nombre")
                )
                OutlinedTextField(
                    value = codigo, onValueChange = { codigo = it }, label = { CodeSkuLabel() },
                    singleLine = true, modifier = Modifier.fillMaxWidth().testTag("field_inventory_codigo")
                )
                // Characters that are not digits are dropped as they are typed, including a minus
                // sign or a decimal point. For example, typing "1.5" leaves "15".
                OutlinedTextField(
                    value = stock, onValueChange = { v -> stock = v.filter { it.isDigit() } }, label = { StockLabel() },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true, modifier = Modifier.fillMaxWidth().testTag("field_inventory_stock")
                )
                OutlinedTextField(
                    value = categoria, onValueChange = { categoria = it }, label = { CategoryLabel() },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = unidad, onValueChange = { unidad = it }, label = { UnitLabel() },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = ubicacion, onValueChange = { ubicacion = it }, label = { StorageLocationLabel() },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = numeroSerie, onValueChange = { numeroSerie = it }, label = { SerialNumberLabel() },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(14.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { CancelOutlinedButtonLabel() }
                    Button(
                        onClick = {
                            val fields = InventoryItemEntity(
                                codigo = codigo.trim(),
                                nombre = nombre.trim(),
                                categoria = categoria.trim(),
                                ubicacion = ubicacion.trim(),
                                stockActual = stockValue ?: 0,
                                unidadMedida = unidad.trim(),
                                numeroSerie = numeroSerie.trim()
                            )
                            onSave(
                                item?.copy(
                                    codigo = fields.codigo,
                                    nombre = fields.nombre,
                                    categoria = fields.categoria,
                                    ubicacion = fields.ubicacion,
                                    stockActual = fields.stockActual,
                                    unidadMedida = fields.unidadMedida,
                                    numeroSerie = fields.numeroSerie
                                ) ?: fields
                            )
                        },
                        enabled = valid,
                        modifier = Modifier.weight(1f).testTag("btn_inventory_save")
                    ) { SaveButtonLabel() }
                }
            }
        }
    }
}
