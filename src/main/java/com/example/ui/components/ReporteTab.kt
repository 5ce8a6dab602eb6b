package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.PersonalMovementEntity
import com.example.data.RemitoEntity
import com.example.ui.RemitoViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private val DIAS_ABREVIADOS_ES = listOf("Dom", "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb")
private val DIAS_ES = listOf("Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado")
private val COLOR_ENTRADAS = Color(0xFF059669)
private val COLOR_SALIDAS = Color(0xFFDC2626)

/**
 * The "yyyy-MM-dd" day of a stored date, which the app writes as "yyyy-MM-dd" or "dd/MM/yyyy", with or
 * without a time after it; null when it is neither.
 */
internal fun fechaIso(fecha: String): String? {
    val dia = fecha.trim().take(10)
    return when {
        Regex("""\d{4}-\d{2}-\d{2}""").matches(dia) -> dia
        Regex("""\d{2}/\d{2}/\d{4}""").matches(dia) -> "${dia.substring(6, 10)}-${dia.substring(3, 5)}-${dia.substring(0, 2)}"
        else -> null
    }
}

/**
 * The seven days of the chart, oldest first: the last seven days up to hoy, or Monday to Sunday of hoy's
 * week. Each day counts personal entries, personal exits and remitos (goods out).
 */
internal fun semanaGrafico(
    rango: ChartWeekRange,
    movimientos: List<PersonalMovementEntity>,
    remitos: List<RemitoEntity>,
    incluirRemitos: Boolean,
    hoy: Calendar = Calendar.getInstance()
): List<RechartsDayData> {
    val inicio = (hoy.clone() as Calendar).apply {
        when (rango) {
            ChartWeekRange.LAST_7_DAYS -> add(Calendar.DAY_OF_YEAR, -6)
            ChartWeekRange.CURRENT_WEEK -> add(Calendar.DAY_OF_YEAR, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
        }
    }
    val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val movimientosPorDia = movimientos.groupBy { fechaIso(it.fecha) }
    val remitosPorDia = remitos.groupingBy { fechaIso(it.fecha) }.eachCount()
    return (0 until 7).map { index ->
        val dia = (inicio.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, index) }
        val fecha = iso.format(dia.time)
        val delDia = movimientosPorDia[fecha].orEmpty()
        val diaSemana = dia.get(Calendar.DAY_OF_WEEK) - 1
        val numero = "%02d".format(Locale.US, dia.get(Calendar.DAY_OF_MONTH))
        RechartsDayData(
            index = index,
            calendar = dia,
            dateIso = fecha,
            dayAbbr = DIAS_ABREVIADOS_ES[diaSemana],
            dayNumber = numero,
            fullDateLabel = "${DIAS_ES[diaSemana]} $numero/${"%02d".format(Locale.US, dia.get(Calendar.MONTH) + 1)}",
            entradas = delDia.count { it.tipo == "ENTRADA" },
            salidasPersonal = delDia.count { it.tipo == "SALIDA" },
            salidasRemitos = remitosPorDia[fecha] ?: 0,
            includeRemitos = incluirRemitos
        )
    }
}

/** REPORTE: the Excel workbook export, the weekly movement chart and the monthly roster. */
@Composable
fun ReporteTab(viewModel: RemitoViewModel) {
    val context = LocalContext.current
    val movimientos by viewModel.allPersonalMovements.collectAsState()
    val remitos by remember { viewModel.repository.allRemitos }.collectAsState(emptyList())
    var rango by rememberSaveable { mutableStateOf(ChartWeekRange.LAST_7_DAYS) }
    var incluirRemitos by rememberSaveable { mutableStateOf(true) }
    val semana = semanaGrafico(rango, movimientos, remitos, incluirRemitos)

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp).testTag("reporte"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Box(Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFF0F172A))
                .clickable { viewModel.exportExcelFile(context) }) {
                PlanillaExcelColumn()
            }
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Movimientos de la semana", fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        FilterChip(rango == ChartWeekRange.LAST_7_DAYS, { rango = ChartWeekRange.LAST_7_DAYS },
                            label = { Text("Últimos 7 días", fontSize = 11.sp) })
                        FilterChip(rango == ChartWeekRange.CURRENT_WEEK, { rango = ChartWeekRange.CURRENT_WEEK },
                            label = { Text("Semana actual", fontSize = 11.sp) })
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Contar remitos como salidas", Modifier.weight(1f), fontSize = 12.sp)
                        Switch(incluirRemitos, { incluirRemitos = it })
                    }
                    GraficoSemanal(semana)
                    Text("Entradas: ${semana.sumOf { it.entradas }} · Salidas: ${semana.sumOf { it.totalSalidas }} · " +
                        "Balance: ${semana.sumOf { it.balanceNeto }}", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        items(semana) { dia ->
            Text("${dia.fullDateLabel}: ${dia.entradas} entradas, ${dia.totalSalidas} salidas (${dia.totalMovimientos} mov.)",
                fontSize = 11.sp)
        }
        item { RosterMensual(viewModel) }
        item { SpacerItem() }
    }
}

/** Entries (green) and exits (red) side by side for each day, the day under its bars. */
@Composable
private fun GraficoSemanal(semana: List<RechartsDayData>) {
    val maximo = semana.maxOfOrNull { maxOf(it.entradas, it.totalSalidas) }?.coerceAtLeast(1) ?: 1
    Canvas(Modifier.fillMaxWidth().height(120.dp)) {
        val anchoDia = size.width / semana.size.coerceAtLeast(1)
        val anchoBarra = anchoDia * 0.3f
        semana.forEachIndexed { i, dia ->
            val x = i * anchoDia + anchoDia * 0.15f
            listOf(dia.entradas to COLOR_ENTRADAS, dia.totalSalidas to COLOR_SALIDAS).forEachIndexed { j, (valor, color) ->
                val alto = size.height * valor / maximo
                drawRect(color, Offset(x + j * anchoBarra * 1.2f, size.height - alto), Size(anchoBarra, alto))
            }
        }
    }
    Row(Modifier.fillMaxWidth()) {
        semana.forEach { dia ->
            Text("${dia.dayAbbr}\n${dia.dayNumber}", Modifier.weight(1f), fontSize = 10.sp, textAlign = TextAlign.Center)
        }
    }
}
