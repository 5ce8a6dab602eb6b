/*
 * Draws one row of a lazy list of novedades, picked by index, as a NovedadCard. The card's delete
 * action is bound to that row's entity.
 */
package com.example

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.NovedadEntity
import com.example.ui.components.NovedadCard

class NovedadesItemContent(
    private val items: List<NovedadEntity>,
    private val onDeleteNovedad: (NovedadEntity) -> Unit,
    private val onPhotoClick: ((List<String>, Int) -> Unit)? = null,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
      // The index must lie within items or this lookup throws.
      val novedad = items[index]
                                    NovedadCard(novedad, { onDeleteNovedad(novedad) }, onPhotoClick)
    }
}
