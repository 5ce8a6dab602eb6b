package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.RemitoEntity

/**
 * Opens the photo viewer on a list of photos at an index. The remitos tab provides the
 * ViewModel's openPhotoZoom, so a card's photo opens the viewer through photoZoomState.
 */
val LocalOpenPhotoZoom = staticCompositionLocalOf<(List<String>, Int) -> Unit> { { _, _ -> } }

/** The sync state a remito card shows. */
enum class RemitoSyncState(val label: String, val color: Color) {
    PENDING("Pendiente", Color(0xFFF59E0B)),
    SYNCING("Sincronizando…", Color(0xFF0284C7)),
    SYNCED("Sincronizado", Color(0xFF10B981)),
    ERROR("Error de sincronización", Color(0xFFEF4444))
}

/** Synced wins; a recorded error comes next; a pending remito is syncing while a sync runs online. */
fun remitoSyncState(remito: RemitoEntity, isSyncing: Boolean, isOnline: Boolean): RemitoSyncState = when {
    remito.isSynced -> RemitoSyncState.SYNCED
    remito.syncError.isNotBlank() -> RemitoSyncState.ERROR
    isSyncing && isOnline -> RemitoSyncState.SYNCING
    else -> RemitoSyncState.PENDING
}

@Composable
fun RemitoCard(
    remito: RemitoEntity,
    isSelected: Boolean,
    isSyncing: Boolean,
    isOnline: Boolean,
    onClick: () -> Unit
) {
    val photos = remito.getPhotoList()
    val openPhotoZoom = LocalOpenPhotoZoom.current
    val syncState = remitoSyncState(remito, isSyncing, isOnline)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick)
            .testTag("remito_card_${remito.id}"),
        border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1E293B))
                    .clickable(enabled = photos.isNotEmpty()) { openPhotoZoom(photos, 0) },
                contentAlignment = Alignment.Center
            ) {
                val first = photos.firstOrNull()
                if (first != null) {
                    AsyncImage(model = first, contentDescription = "Foto del remito ${remito.numeroRemito}", modifier = Modifier.size(64.dp), contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Default.Photo, contentDescription = null, tint = Color(0xFF94A3B8))
                }
            }
            Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("Remito N° ${remito.numeroRemito}", fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${remito.nombre} ${remito.apellido} • ${remito.patente}", fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(remito.motivoSalida, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (remito.itemInventario.isNotBlank()) {
                    Text("Artículo: ${remito.itemInventario}", fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(remito.fecha, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    if (photos.size > 1) Text("${photos.size} fotos", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Surface(shape = RoundedCornerShape(8.dp), color = syncState.color.copy(alpha = 0.15f)) {
                Row(Modifier.padding(horizontal = 6.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (syncState == RemitoSyncState.SYNCING) {
                        CircularProgressIndicator(Modifier.size(10.dp).padding(end = 2.dp), color = syncState.color, strokeWidth = 1.5.dp)
                    }
                    Text(syncState.label, color = syncState.color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (syncState == RemitoSyncState.ERROR) {
            Text(remito.syncError, color = RemitoSyncState.ERROR.color, fontSize = 11.sp, modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 8.dp), maxLines = 2, overflow = TextOverflow.Ellipsis)
        } else if (syncState == RemitoSyncState.PENDING && !isOnline) {
            Text("Sin conexión: se enviará al volver la señal", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 8.dp))
        }
    }
}
