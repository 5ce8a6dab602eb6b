package com.example.ui.components

import androidx.compose.runtime.Composable
import com.example.ui.RemitoViewModel

/**
 * The dialogs of the personnel, novedades, visitor and guard screens; each shows itself while its
 * flag in the ViewModel is set.
 */
@Composable
fun PersonalDialogs(viewModel: RemitoViewModel) {
    PersonalMovementFormDialog(viewModel)
    NovedadFormDialog(viewModel)
    VisitanteFormDialog(viewModel)
    GuardiaClockInDialog(viewModel)
}
