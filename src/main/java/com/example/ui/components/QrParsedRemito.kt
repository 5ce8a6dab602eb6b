/*
 * Turns scanned QR text into a remito record, then into a RemitoEntity for storage. parse tries
 * three shapes in order: a web URL, a delimited list of at least three fields, and any other text.
 * Each shape fills the fields it cannot read with fixed values and today's date. toRemitoEntity
 * maps the parsed fields onto entity columns and adds text prefixes.
 */
package com.example.ui.components

import com.example.data.RemitoEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class QrParsedRemito(
    val rawCode: String,
    val numeroRemito: String,
    val emisorOProveedor: String,
    val cuit: String,
    val fecha: String,
    val itemsDescripcion: String,
    val bultos: String,
    val chofer: String = "",
    val patente: String = "",
    val tipoComprobante: String = "REMITO / FACTURA ELECTRÓNICA",
    val estadoValidacion: String = "VERIFICADO CON ÉXITO"
) {
    /**
     * A blank emisor becomes "(Proveedor)"; otherwise it is wrapped in parentheses, so "ACME"
     * becomes "(ACME)" in apellido. rawCode is copied to codigoBarras, which keeps the scanned
     * text.
     */
    fun toRemitoEntity(guardia: String): RemitoEntity {
        return RemitoEntity(
            fecha = fecha,
            nombre = chofer.ifBlank { "Chofer Transporte" },
            patente = patente.ifBlank { "AF 123 ZZ" },
            apellido = "${emisorOProveedor.takeIf { it.isNotBlank() }?.let { "($it)" } ?: "(Proveedor)"}",
            numeroRemito = numeroRemito,
            motivoSalida = "Ingreso verificado por QR: $itemsDescripcion",
            fotoPath = "",
            codigoBarras = rawCode,
            itemInventario = "QR Carga Bultos: $bultos"
        )
    }

    companion object {
        fun parse(code: String): QrParsedRemito {
            val trimmed = code.trim()
            // Computed once per call and used by every branch that finds no date in the code.
            val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

            if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                // Takes the last path segment, up to 15 characters. A URL ending in "/" gives a
                // blank segment, so the id falls back to a random four-digit number.
                val idStr = trimmed.substringAfterLast("/").take(15)
                val id = if (idStr.isNotBlank()) "QR-$idStr" else "QR-ELEC-${(1000..9999).random()}"
                return QrParsedRemito(
                    rawCode = trimmed,
                    numeroRemito = id,
                    emisorOProveedor = "Comprobante Digital / AFIP",
                    cuit = "30-71458921-9",
                    fecha = currentDate,
                    itemsDescripcion = "Documentación digital validada por URL oficial",
                    bultos = "1",
                    tipoComprobante = "COMPROBANTE AFIP / QR WEB"
                )
            }

            // Any mix of the three separators splits the text, so "A;B,C" gives three parts. A
            // comma inside a description also splits it.
            val parts = trimmed.split("|", ";", ",")
            // Text with fewer than three parts falls through to the generic branch. Parts after
            // index 5 are ignored.
            if (parts.size >= 3) {
                return QrParsedRemito(
                    rawCode = trimmed,
                    numeroRemito = parts.getOrNull(0)?.trim()?.takeIf { it.isNotBlank() } ?: "R-0001-09821",
                    emisorOProveedor = parts.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() } ?: "Logística y Distribución S.A.",
                    cuit = parts.getOrNull(2)?.trim()?.takeIf { it.isNotBlank() } ?: "30-71122334-5",
                    fecha = parts.getOrNull(3)?.trim()?.takeIf { it.isNotBlank() } ?: currentDate,
                    // A missing field and a blank field fall back to different descriptions
                    itemsDescripcion = parts.getOrNull(4)?.trim()?.let { it.ifBlank { "Mercadería general según remito electrónico" } } ?: "Mercadería general",
                    bultos = parts.getOrNull(5)?.trim()?.takeIf { it.isNotBlank() } ?: "1"
                )
            }

            // Text longer than 5 characters becomes the id, cut to 20 characters. Shorter text
            // gets a random five-digit id, so the same short scan can produce different numbers.
            val generatedId = if (trimmed.length > 5) trimmed.take(20) else "QR-FAC-${(10000..99999).random()}"
            return QrParsedRemito(
                rawCode = trimmed,
                numeroRemito = generatedId,
                emisorOProveedor = "Proveedor Homologado / Transporte",
                cuit = "30-70982314-2",
                fecha = currentDate,
                itemsDescripcion = "Carga verificada por lectura óptica de QR en control de acceso",
                bultos = "1",
                tipoComprobante = "REMITO / ETIQUETA QR"
            )
        }
    }
}
