/*
 * Shows one inventory article as a card and reports each tap through its callbacks. The card keeps
 * no state and changes nothing by itself. The parent decides what add, subtract, edit, delete and
 * remito do, and the card shows a new stock only after it is recomposed with the updated item.
 * Every test tag ends with the item's codigo, so two cards with the same code share the same tags.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.InventoryItemEntity

/**
 * One inventory article: name, SKU, where it is kept, its stock with a -1 / +1 stepper, and the
 * actions to start a remito, edit or delete it. Stock of 3 or less shows in red, as in the chart.
 */
@Composable
fun InventoryItemCard(
    item: InventoryItemEntity,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onAdd: () -> Unit,
    onSubtract: () -> Unit,
    onStartRemito: () -> Unit
) {
    // The limit includes 3: stock 3 shows red and 4 does not. Zero and negative stock also show
    // red.
    val lowStock = item.stockActual <= 3
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 4.dp)
            .testTag("inventory_item_card_${item.codigo}"),
        shape = RoundedCornerShape(14.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        item.nombre,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text("SKU: ${item.codigo}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Category and location are joined with " • ", skipping blank ones. When both
                    // are blank the Text is empty but still takes up its line.
                    Text(
                        listOf(item.categoria, item.ubicacion).filter { it.isNotBlank() }.joinToString(" • "),
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The serial line appears only when numeroSerie has non-blank text.
                    if (item.numeroSerie.isNotBlank()) {
                        Text("Serie / Lote: ${item.numeroSerie}", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                IconButton(onClick = onEdit, modifier = Modifier.testTag("btn_inventory_edit_${item.codigo}")) { EditIcon() }
                IconButton(onClick = onDelete, modifier = Modifier.testTag("btn_inventory_delete_${item.codigo}")) { DeleteIcon() }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The stock never goes below zero from here.
                    OutlinedButton(
                        onClick = onSubtract,
                        enabled = item.stockActual > 0,
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier.testTag("btn_inventory_subtract_${item.codigo}")
                    ) { DecrementLabel() }
                    Spacer(Modifier.width(8.dp))
                    // Number and unit together, for example "2 Unidades" in red or "10 Cajas" in
                    // the normal color.
                    Text(
                        "${item.stockActual} ${item.unidadMedida}",
                        modifier = Modifier.testTag("inventory_stock_${item.codigo}"),
                        color = if (lowStock) Color(0xFFEF4444) else MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(Modifier.width(8.dp))
                    // Adding has no upper limit here; every tap calls onAdd.
                    OutlinedButton(
                        onClick = onAdd,
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier.testTag("btn_inventory_add_${item.codigo}")
                    ) { IncrementLabel() }
                }
                // Starting a remito only calls onStartRemito; this card does not check stock for
                // it.
                FilledTonalButton(
                    onClick = onStartRemito,
                    modifier = Modifier.testTag("btn_inventory_remito_${item.codigo}")
                ) { RemitoButtonContent() }
            }
        }
    }
}
