/*
 * Records a restricted-zone GPS alert as an urgent incident in the novedad store, stamped with the
 * current date, time and user name, then shows the user a confirmation message.
 */
package com.example.ui

import com.example.data.NovedadEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun registrarAlertaZonaRestringida(
    zona: String,
    model: RemitoViewModel
) {
    val fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val hora = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    val detalle = "El operador ingresó al área restringida: $zona durante el servicio."
    val novedad = NovedadEntity(fecha = fecha, hora = hora, tipo = "Incidencia", titulo = "⚠️ ALERTA GPS: Detección en Zona Restringida", detalle = detalle, guardiaResponsable = model.currentUser.value.nombre, prioridad = "URGENTE")
    model.novedadDao.insertNovedad(novedad)
    // Emitted only after the insert returns, so an insert that throws shows no message.
    model._userMessage.emit("⚠️ Alerta de zona restringida asentada en Libro de Novedades")
}
