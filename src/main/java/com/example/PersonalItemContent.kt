/*
 * Draws one row of a lazy list of personal movements, picked by index, as a PersonalMovementCard.
 * Its delete action is bound to that row's entry.
 */
package com.example

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.PersonalMovementEntity
import com.example.ui.components.PersonalMovementCard

class PersonalItemContent(
    private val items: List<PersonalMovementEntity>,
    private val onDeleteMovement: (PersonalMovementEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
      // The index must lie within items or this lookup throws.
      val entry = items[index]
                       PersonalMovementCard(entry, { onDeleteMovement(entry) })
    }
}
