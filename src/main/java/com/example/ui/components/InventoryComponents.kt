/*
 * Stateless composables that supply the fixed Spanish labels and icons used by an inventory
 * screen: confirmation buttons, search field decorations, stock step controls, row actions and
 * item form field labels. None holds state or takes parameters, so callers decide placement, click
 * handling and enabled state. Those declared on RowScope can only be called inside a row-like
 * scope, such as a Material 3 button's content lambda.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver is unused in the body; it only restricts where the label can be called,
 * matching the button content slot it is meant for.
 */
@Composable
fun RowScope.DeleteButtonLabel() = Text("Eliminar")

@Composable
fun RowScope.CancelButtonLabel() = Text("Cancelar")

@Composable
fun DeleteConfirmationText() = Text("¿Eliminar del inventario?")

@Composable
fun SearchPlaceholderText() = Text("Buscar por nombre, SKU, ubicación...", fontSize = 13.sp)

/**
 * A null content description marks this icon as decorative, so accessibility services skip it.
 */
@Composable
fun SearchIcon() = Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.primary)

@Composable
fun ClearIcon() = Icon(Icons.Default.Clear, "Limpiar")

@Composable
fun BarcodeScanIcon() =
    Icon(Icons.Default.QrCodeScanner, "Escanear Barcode", tint = Color.White)

@Composable
fun InStockLabel() = Text("Con Stock", fontSize = 11.sp)

/**
 * Icon, a 6 dp gap and the text are laid out horizontally by the caller's row scope.
 */
@Composable
fun RowScope.RegisterFirstItemButtonContent() {
    Icon(Icons.Default.Add, null)
    Spacer(Modifier.width(6.dp))
    Text("Registrar Primer Artículo")
}

/**
 * Decrement and increment labels share the same padding, size and weight so the two step controls
 * render at matching widths.
 */
@Composable
fun DecrementLabel() =
    Text("−", modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold)

@Composable
fun IncrementLabel() =
    Text("+", modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold)

/**
 * The 14 dp icon and 11 sp text keep this button compact.
 */
@Composable
fun RowScope.RemitoButtonContent() {
    Icon(
        Icons.Default.LocalShipping,
        null,
        modifier = Modifier.size(14.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text("Remito", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun EditIcon() = Icon(Icons.Default.Edit, "Editar", modifier = Modifier.size(16.dp))

/**
 * The error colour tint sets the destructive action apart from the edit icon.
 */
@Composable
fun DeleteIcon() =
    Icon(Icons.Default.Delete, "Eliminar", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)

@Composable
fun CloseIcon() = Icon(Icons.Default.Close, "Cerrar")

/**
 * The asterisk only marks required fields in the label text; nothing here enforces it.
 */
@Composable
fun ItemNameLabel() = Text("Nombre del Artículo *")

@Composable
fun CodeSkuLabel() = Text("Código / SKU *")

@Composable
fun StockLabel() = Text("Stock *")

@Composable
fun CategoryLabel() = Text("Categoría")

@Composable
fun UnitLabel() = Text("Unidad")

@Composable
fun StorageLocationLabel() = Text("Ubicación en Depósito")

@Composable
fun SerialNumberLabel() = Text("Número de Serie / Lote (Opcional)")

@Composable
fun RowScope.CancelOutlinedButtonLabel() = Text("Cancelar")

@Composable
fun RowScope.SaveButtonLabel() = Text("Guardar")
