/*
 * Renders the novedades log: it reads the ViewModel's novedad list once, shows a header with a
 * button that asks the ViewModel to open the form, shows a message when the list is empty, and
 * lays out one lazy row per index of that same list. Deleting and zooming a photo go back to the
 * ViewModel through method references.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.NovedadesItemContent
import com.example.NovedadesItemsContentType
import com.example.NovedadesItemsKey
import com.example.NovedadesItemsNoContentType
import com.example.ui.RemitoViewModel

/**
 * The NOVEDADES tab: the button for a new novedad and the log, newest first; a photo thumbnail
 * opens the photo viewer.
 */
@Composable
fun NovedadesTab(viewModel: RemitoViewModel) {
    val novedades = viewModel.allNovedades.collectAsState().value // one read per composition, as in RemitosTab
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Libro de Novedades",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // Only raises the ViewModel's form request; the form itself is composed by
            // PersonalDialogs through NovedadFormDialog, not by this tab.
            Button(onClick = viewModel::openNovedadForm) {
                Icon(Icons.Default.Add, null, Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text("Nueva Novedad")
            }
        }
        // With an empty list the message appears and the LazyColumn below still composes, with a
        // count of 0 and no rows.
        if (novedades.isEmpty()) {
            Text(
                "Sin novedades registradas",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 8.dp)) {
            // The count, the key helper and the row content all take the same novedades snapshot,
            // so within one composition each index the list asks for exists in the list the rows
            // read.
            items(
                count = novedades.size,
                key = NovedadesItemsKey({ it.id }, novedades),
                contentType = NovedadesItemsContentType(NovedadesItemsNoContentType, novedades),
                itemContent = { index ->
                    NovedadesItemContent(novedades, viewModel::deleteNovedad, viewModel::openPhotoZoom)(this, index)
                }
            )
        }
    }
}
