/*
 * Adds one list row per recent movement to a lazy list and gives each row its own click action.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.example.data.RemitoEntity
import com.example.ui.AppTab

internal fun LazyListScope.resumenTabItemContent(
    movements: List<UnifiedRecentMovement>,
    onNavigateToTab: (AppTab) -> Unit,
    onSelectRemito: (RemitoEntity) -> Unit,
) {
    // The click lambda is remembered per row, keyed on the movement and both callbacks, so a row
    // keeps the same lambda across recompositions until one of those changes.
    items(movements) { movement ->
        // Personal movements open the personal tab; remitos open the selected remito
        val onClick: () -> Unit = remember(movement, onNavigateToTab, onSelectRemito) {
            {
                // The when covers both subclasses of the sealed type with no else branch, so a new
                // subtype will not compile here until it gets its own branch.
                when (movement) {
                    is UnifiedRecentMovement.Personal -> onNavigateToTab(AppTab.PERSONAL)
                    is UnifiedRecentMovement.Remito -> onSelectRemito(movement.remito)
                }
            }
        }
        RecentMovementRow(movement, onClick)
    }
}
