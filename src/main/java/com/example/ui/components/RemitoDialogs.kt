package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.example.showRemitoToast
import com.example.ui.RemitoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The remito dialogs whose flags the ViewModel holds (form, camera for a new remito, QR remito,
 * photo viewer), and the ViewModel's messages as toasts.
 */
@Composable
fun RemitoDialogs(viewModel: RemitoViewModel) {
    val context = LocalContext.current
    val form by viewModel.formState.collectAsState()
    val showCamera by viewModel.showCameraForNewRemito.collectAsState()
    val qr by viewModel.activeQrRemito.collectAsState()
    val photoZoom by viewModel.photoZoomState.collectAsState()
    val user by viewModel.currentUser.collectAsState()

    LaunchedEffect(viewModel) {
        // Messages are emitted from background work too; a toast needs the main thread.
        viewModel.userMessage.collect { withContext(Dispatchers.Main) { showRemitoToast(context, it) } }
    }

    form?.let { RemitoFormDialog(viewModel, it) }
    if (showCamera) {
        CameraCaptureDialog(user.nombre, viewModel::onPhotoCapturedForNewRemito, viewModel::closeCameraForNewRemito)
    }
    qr?.let { parsed ->
        QrRemitoDetailDialog(
            qr = parsed,
            onDismiss = viewModel::closeQrRemitoDetails,
            onPrint = { viewModel.printRemitoPdf(parsed.toRemitoEntity(user.nombre)) },
            onShare = { viewModel.shareRemitoPdf(parsed.toRemitoEntity(user.nombre)) },
            onRegister = { viewModel.saveRemitoFromQr(parsed.toRemitoEntity(user.nombre)) }
        )
    }
    photoZoom?.let { (images, index) ->
        PhotoZoomDialog(images, index, onDismiss = viewModel::closePhotoZoom)
    }
}
