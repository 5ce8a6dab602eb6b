/*
 * Shows the link that other phones install the app from in two places: a slim banner with share,
 * guide and copy buttons, and a dialog that draws the link as a QR image above the setup steps.
 * Both surfaces call the same private helpers, so sharing always goes through a system chooser and
 * copying always goes to the clipboard with a toast. The banner only raises onShowGuide and
 * onHide, and the caller decides when the dialog or the banner appears. The QR is drawn with ZXing
 * into a square bitmap that the dialog keeps for as long as the link stays the same.
 */
package com.example.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The online install notice: the link other phones install the app from (the company panel), to
 * share or copy, and "Código QR / Guía" to open the installation dialog.
 */
@Composable
fun AndroidOnlineInstallBanner(link: String, onShowGuide: () -> Unit, onHide: () -> Unit) {
    // The context is read here during composition because the click lambdas below run outside it
    // and cannot read LocalContext themselves.
    val context = LocalContext.current
    // The button contents and the hide icon come from this object, which the dialog below also
    // uses for its own share and copy buttons.
    val labels = ComposableSingletons.AndroidOnlineInstallBannerKt
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color(0xFFECFDF5))
            .padding(horizontal = 12.dp, vertical = 4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text the width left beside the 32 dp hide button, so a long
            // message wraps instead of pushing the button out of the row.
            Text(
                "Instalá la app en otro celular desde el panel",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF065F46),
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onHide, modifier = Modifier.size(32.dp), content = labels.hideNoticeIcon)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { shareInstallLink(context, link) }) { labels.shareLinkContent() }
            TextButton(onClick = onShowGuide) { labels.qrGuideContent() }
            TextButton(onClick = { copyInstallLink(context, link) }) { labels.copyLinkIcon() }
        }
    }
}

/**
 * How to install the app on a new phone: the QR of the install link, the link itself and the
 * steps up to the activation with the company code.
 */
@Composable
fun InstallationDialog(link: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The QR is encoded once per link, not on every recomposition. A blank link gives null, and
    // the dialog then shows the setup hint instead of an image. The 512 px bitmap is drawn scaled
    // down to 200 dp.
    val qr = remember(link) { if (link.isBlank()) null else qrBitmap(link, 512) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Instalar en otro celular") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                if (qr == null) {
                    Text("Cargá primero la URL del panel en Ajustes Nube: desde ahí se descarga la app.")
                } else {
                    Image(qr.asImageBitmap(), contentDescription = "Código QR de instalación", modifier = Modifier.size(200.dp))
                    Spacer(Modifier.height(6.dp))
                    Text(link, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "1) En el celular nuevo escaneá el QR o abrí el link.\n" +
                            "2) Descargá la app y permití instalar desde esta fuente.\n" +
                            "3) Abrí la app y tocá \"Activar con el código de mi empresa\".",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(10.dp))
                    // These are the same share and copy actions as the banner, with the same
                    // contents, so both places behave alike.
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OutlinedButton(onClick = { shareInstallLink(context, link) }) {
                            ComposableSingletons.AndroidOnlineInstallBannerKt.shareLinkContent()
                        }
                        OutlinedButton(onClick = { copyInstallLink(context, link) }) {
                            ComposableSingletons.AndroidOnlineInstallBannerKt.copyLinkIcon()
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}

/**
 * Wraps the link in a sentence and sends it as plain-text ACTION_SEND through a chooser.
 * FLAG_ACTIVITY_NEW_TASK lets the start also work when the context is not an Activity.
 */
private fun shareInstallLink(context: Context, link: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Instalá la app de guardia desde: $link")
    context.startActivity(Intent.createChooser(send, "Compartir link de instalación").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Unlike the share text, only the bare link goes on the clipboard, under the clip label "Link de
 * instalación", and a short toast confirms the copy.
 */
private fun copyInstallLink(context: Context, link: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Link de instalación", link))
    Toast.makeText(context, "Link copiado", Toast.LENGTH_SHORT).show()
}

/**
 * Encodes text as a QR BitMatrix of size by size and turns it into an ARGB bitmap. Pixels are
 * filled row by row: index i reads the matrix at x = i % size, y = i / size. With size 512, i =
 * 1025 reads (1, 2). Set bits become black and clear bits become white.
 */
private fun qrBitmap(text: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { i -> if (matrix.get(i % size, i / size)) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
