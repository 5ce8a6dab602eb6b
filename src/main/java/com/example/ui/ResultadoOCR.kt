package com.example.ui

/**
 * What an OCR read of an inventory document gives (the ViewModel's inventoryOcrState).
 */
data class ResultadoOCR(
    val articulo: String,
    val codigo: String,
    val tipo: String,
    val destino: String,
    val cantidad: String,
    val observaciones: String
)
