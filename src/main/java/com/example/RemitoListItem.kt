package com.example

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.RemitoEntity
import com.example.ui.components.RemitoCard

class RemitoListItem(
    private val items: List<RemitoEntity>,
    private val selectedRemito: RemitoEntity?,
    private val isSyncing: Boolean,
    private val isOnline: Boolean,
    private val onSelect: (RemitoEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entity = items[index]
        // Matched by id, so a copy of the selected remito with other field values still marks this
        // card.
        val isSelected = selectedRemito != null && selectedRemito.id == entity.id
        // Keyed on onSelect and entity, so the click action keeps its identity across
        // recompositions until either one changes.
        val onClick = remember(onSelect, entity) { RemitoSelectAction(onSelect, entity) }
        RemitoCard(entity, isSelected, isSyncing, isOnline, onClick)
    }
}
