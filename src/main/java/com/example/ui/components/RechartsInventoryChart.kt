/*
 * Renders a dark inventory summary card: a header with a filter toggle, three totals, a detail
 * panel for the selected item, a canvas bar chart of up to eight items and a legend. The public
 * composable keeps the filter flag and the selected bar index as local state, derives the visible
 * items from them, and passes the items and a clamped index down to the private chart. The chart
 * reports taps back through a callback that writes the index state, which recomposes both the bars
 * and the detail panel. A stock of 3 or less counts as low in the filter, the count, the panel
 * colours, the bar colours and the legend text.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.InventoryItemEntity

@Composable
fun RechartsInventoryStockChart(
    items: List<InventoryItemEntity>,
    modifier: Modifier = Modifier,
    onViewAll: (() -> Unit)? = null
) {
    // When true, the chart lists only low-stock items (stock ≤ 3); the toggle chip flips this
    // flag.
    var showCritical by remember { mutableStateOf(false) }
    // Index into topItems, not into items; tapping a bar sets it, and toggling the filter resets
    // it to 0.
    var selectedIndex by remember { mutableIntStateOf(0) }

    // Recomputed only when the list or the filter flag changes, so the sort and filter do not run
    // on every recomposition.
    val topItems = remember(items, showCritical) {
        val sorted = if (showCritical) {
            // Critical mode filters without sorting, so low-stock items keep the order they have
            // in the input list.
            items.filter { it.stockActual <= 3 }
        } else {
            // Normal mode sorts ascending by stock, so the eight scarcest items are kept and
            // appear left to right from lowest to highest stock.
            items.sortedBy { it.stockActual }
        }
        // take(8) also handles shorter lists: with 3 matching items all 3 are shown, and with none
        // the result is empty and the chart shows the empty message instead.
        sorted.take(8) // Display max 8 bars
    }

    // Counted over the full list, not topItems, so the header badge and the "BAJO STOCK" figure
    // include low items beyond the eight bars.
    val lowStockCount = remember(items) { items.count { it.stockActual <= 3 } }
    // Sum of stockActual over every item, not only the charted ones; an empty list gives 0.
    val totalStock = remember(items) { items.sumOf { it.stockActual } }

    // Safety guard against out of bound selections
    val clampedIndex = selectedIndex.coerceIn(0, maxOf(0, topItems.size - 1))
    // selectedIndex can outlive a shrinking list, e.g. index 6 with 3 visible items clamps to 2;
    // with an empty list the range is 0..0 and getOrNull returns null, which hides the detail
    // panel. The clamped value is only used for display and is not written back to the state.
    val selectedEntity = topItems.getOrNull(clampedIndex)

    // The caller's modifier comes first, so the fill, padding and test tag here are appended after
    // whatever the caller supplied.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp)
            .testTag("recharts_inventory_stock_chart_card"),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF0F172A) // sleek dark slate
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        border = BorderStroke(1.2.dp, Color(0xFF1E293B))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // ── HEADER: TITLE & CRITICAL FILTER TOGGLE ──────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(Color(0xFF0F766E).copy(alpha = 0.2f))
                            .border(1.dp, Color(0xFF2DD4BF).copy(alpha = 0.5f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.BarChart,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color(0xFF2DD4BF)
                        )
                    }

                    Spacer(modifier = Modifier.width(10.dp))

                    Column {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "Niveles de Inventario",
                                color = Color.White,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // Chart Badged Tag
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = Color(0xFF0F766E).copy(alpha = 0.25f),
                                border = BorderStroke(0.8.dp, Color(0xFF2DD4BF).copy(alpha = 0.4f))
                            ) {
                                Text(
                                    text = "RECHARTS",
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                                    color = Color(0xFF00D2FF),
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    letterSpacing = 0.5.sp
                                )
                            }
                        }
                        Text(
                            text = "Stock por Artículo • Alertas Críticas",
                            color = Color(0xFF94A3B8),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // Filter Toggle Chip
                Surface(
                    modifier = Modifier
                        .clickable {
                            // Flipping the filter changes topItems, so the selection is reset to
                            // the first bar rather than kept at an index that now points to a
                            // different item.
                            showCritical = !showCritical
                            // Index 0 is the first bar of the new list; if that list is empty the
                            // clamp and getOrNull above still give a null selection.
                            selectedIndex = 0
                        }
                        .testTag("btn_toggle_low_stock_chart"),
                    shape = RoundedCornerShape(8.dp),
                    color = if (showCritical) Color(0xFF7F1D1D) else Color(0xFF1E293B),
                    border = BorderStroke(1.dp, if (showCritical) Color(0xFFEF4444) else Color(0xFF334155))
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = if (showCritical) Color(0xFFFCA5A5) else Color(0xFF94A3B8)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The count shown in critical mode is lowStockCount from the full list,
                        // which can exceed the eight bars actually drawn.
                        Text(
                            text = if (showCritical) "Críticos (${lowStockCount})" else "Todos",
                            color = if (showCritical) Color.White else Color(0xFF94A3B8),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ── STATS QUICK ROW ────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF020617))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("TOTAL ARTÍCULOS", color = Color(0xFF64748B), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    // Counts every item passed in, independent of the filter and of the eight-bar
                    // limit.
                    Text(
                        text = "${items.size}",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Box(modifier = Modifier.width(1.dp).height(20.dp).background(Color(0xFF1E293B)))
                Column {
                    Text("UNIDADES EN PLANTA", color = Color(0xFF64748B), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    // Shows totalStock, which uses the same full list as the item count.
                    Text(
                        text = "$totalStock",
                        color = Color(0xFF38BDF8),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Box(modifier = Modifier.width(1.dp).height(20.dp).background(Color(0xFF1E293B)))
                Column {
                    Text("BAJO STOCK", color = Color(0xFF64748B), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    // Any low-stock item switches this figure to the alert colour; zero uses the
                    // other colour.
                    Text(
                        text = "$lowStockCount",
                        color = if (lowStockCount > 0) Color(0xFFEF4444) else Color(0xFF10B981),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ── TOOLTIP/LEGEND: INTERACTIVE SELECTED DETAILS ─────────
            if (selectedEntity != null) {
                // Shown only when a selection exists; its border, dot and stock tag all switch to
                // the low-stock colours when the selected item has stock ≤ 3.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFF020617),
                    border = BorderStroke(
                        1.dp,
                        if (selectedEntity.stockActual <= 3) Color(0xFFEF4444) else Color(0xFF2DD4BF)
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(if (selectedEntity.stockActual <= 3) Color(0xFFEF4444) else Color(0xFF2DD4BF))
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Column {
                                Text(
                                    text = selectedEntity.nombre,
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                Text(
                                    text = "SKU: ${selectedEntity.codigo} • ${selectedEntity.ubicacion}",
                                    color = Color(0xFF94A3B8),
                                    fontSize = 10.sp
                                )
                            }
                        }

                        // Stock indicator tag
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (selectedEntity.stockActual <= 3) Color(0xFF7F1D1D) else Color(0xFF065F46)
                        ) {
                            Text(
                                text = "${selectedEntity.stockActual} ${selectedEntity.unidadMedida}",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                color = if (selectedEntity.stockActual <= 3) Color(0xFFFCA5A5) else Color(0xFFA7F3D0),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // ══════════════════════════════════════════════════════════
            // ── THE CANVAS-DREW RECHARTS VERTICAL BAR CHART ──────────
            // ══════════════════════════════════════════════════════════
            if (topItems.isEmpty()) {
                // Fixed 140dp placeholder used whenever topItems is empty, in either filter mode,
                // so the card keeps a similar height without bars.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No hay artículos con bajo stock registrados.", color = Color(0xFF94A3B8), fontSize = 12.sp)
                }
            } else {
                // The chart gets the clamped index, so its highlight always points to an existing
                // bar; taps write the raw state, which is clamped again on the next recomposition.
                RechartsInventoryCanvasBarChart(
                    items = topItems,
                    selectedIndex = clampedIndex,
                    onSelectIndex = { selectedIndex = it }
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // ── LEGEND CATEGORIES ───────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF2DD4BF))
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Stock Óptimo", color = Color(0xFF94A3B8), fontSize = 10.sp)
                    }

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(Color(0xFFEF4444))
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Bajo Stock (≤ 3)", color = Color(0xFFFCA5A5), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // Interactive link action button
                if (onViewAll != null) {
                    // Rendered only when onViewAll is non-null; padding comes after clickable, so
                    // the 4dp padding is part of the touch area.
                    Text(
                        text = "Ver Todos ➔",
                        modifier = Modifier
                            .clickable { onViewAll() }
                            .padding(4.dp)
                            .testTag("btn_chart_ver_inventario_completo"),
                        color = Color(0xFF38BDF8),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Custom Canvas rendering of Recharts bar graphs
// ──────────────────────────────────────────────────────────────────────────────
@Composable
private fun RechartsInventoryCanvasBarChart(
    items: List<InventoryItemEntity>,
    selectedIndex: Int,
    onSelectIndex: (Int) -> Unit
) {
    // Determine scale Y upper bound
    val maxValue = items.maxOfOrNull { it.stockActual } ?: 0
    // Round Y ceilings to nicely formatted steps
    val yMax = when {
        // Y ceiling: any maxValue of 5 or less (including 0 or negatives) gives 5, 6–10 gives 10,
        // and 11–20 rounds up to a multiple of 4.
        maxValue == 0 -> 5
        maxValue <= 5 -> 5
        maxValue <= 10 -> 10
        // Integer ceiling to a multiple of 4, e.g. 13 → (16/4)*4 = 16 and 20 → (23/4)*4 = 20; the
        // else branch rounds up to a multiple of 5, e.g. 23 → (27/5)*5 = 25. yMax is never below
        // maxValue, so no bar exceeds the plot height.
        maxValue <= 20 -> ((maxValue + 3) / 4) * 4
        else -> ((maxValue + 4) / 5) * 5
    }

    // Four intervals give five dashed lines, from the baseline up to the top of the plot area.
    val gridLines = 4 // horizontal Y axis grids

    // The canvas and the label row below it are both emitted into the caller's Column, so they
    // stack vertically under the detail panel.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .pointerInput(items) {
                // Keyed on items, so the tap handler restarts with the current list whenever a new
                // list is passed; the paddings must match the drawing code below or taps select
                // the wrong bar.
                detectTapGestures { offset ->
                    val xPaddingLeft = 32.dp.toPx()
                    val xPaddingRight = 16.dp.toPx()
                    // Same plot width as totalChartW in the draw block, so tap slots line up with
                    // the drawn bars.
                    val chartWidth = size.width - xPaddingLeft - xPaddingRight
                    if (chartWidth > 0 && items.isNotEmpty()) {
                        // Each item owns an equal slot, e.g. a 300px-wide canvas at density 1
                        // gives 252px of plot and 63px per slot for 4 items.
                        val slotWidth = chartWidth / items.size
                        val relativeX = offset.x - xPaddingLeft
                        // Continuing that example, a tap at x = 100 gives relativeX 68 and index
                        // 1; taps in the left padding go negative and taps past the right edge go
                        // beyond the last slot, and coerceIn maps them to the first or last bar.
                        val idx = (relativeX / slotWidth).toInt().coerceIn(0, items.size - 1)
                        onSelectIndex(idx)
                    }
                }
            }
    ) {
        val w = size.width
        val h = size.height

        // Padding constants
        val xPaddingLeft = 32.dp.toPx()
        val xPaddingRight = 16.dp.toPx()
        val yPaddingTop = 12.dp.toPx()
        val yPaddingBottom = 26.dp.toPx()

        // Plot area inside the paddings; the 26dp bottom padding leaves space below the bars.
        val totalChartW = w - xPaddingLeft - xPaddingRight
        val totalChartH = h - yPaddingTop - yPaddingBottom

        // Skips drawing when the canvas is too small for its paddings, which also avoids a
        // division by zero in the slot width.
        if (totalChartW <= 0 || totalChartH <= 0 || items.isEmpty()) return@Canvas

        // 1. Draw horizontal dashed grid lines
        val gridColor = Color(0xFF1E293B)
        for (i in 0..gridLines) {
            // i = 0 is the baseline (yPaddingTop + totalChartH) and i = gridLines is the top edge
            // (yPaddingTop); the lines are evenly spaced, and the axis has no value labels.
            val lineY = (gridLines - i) * totalChartH / gridLines + yPaddingTop

            drawLine(
                color = gridColor,
                start = Offset(xPaddingLeft, lineY),
                end = Offset(w - xPaddingRight, lineY),
                strokeWidth = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f)
            )
        }

        // 2. Draw bars
        val rawSlotW = totalChartW / items.size
        // The bar takes 55% of its slot but stays between 12dp and 32dp, so wide screens do not
        // get thick bars and many items still get a visible bar.
        val barWidth = (rawSlotW * 0.55f).coerceIn(12.dp.toPx(), 32.dp.toPx())

        // Bars are placed at slot centres using the same slot width as the tap handler, so index
        // here matches the index a tap reports.
        items.forEachIndexed { index, item ->
            val slotCenterX = xPaddingLeft + index * rawSlotW + rawSlotW / 2f
            val isSelected = index == selectedIndex
            val isLow = item.stockActual <= 3

            // Bar height percentage
            val fractionValue = item.stockActual.toFloat() / yMax.toFloat()
            // Bar height scales stock against yMax, e.g. stock 7 with yMax 10 fills 70% of the
            // plot height; a minimum of 4dp keeps zero-stock items visible as a stub.
            val barH = (totalChartH * fractionValue).coerceIn(4.dp.toPx(), totalChartH)

            // Canvas y grows downward, so the top is pushed down by the unused height and every
            // bar rests on the baseline.
            val barTopY = yPaddingTop + (totalChartH - barH)
            val barLeftX = slotCenterX - barWidth / 2f

            // Define color gradients
            val baseColor = if (isLow) Color(0xFFEF4444) else Color(0xFF2DD4BF)

            val endColor = if (isLow) Color(0xFFDC2626) else Color(0xFF0F766E)

            // Draw a glowing background indicator rail for active bar
            if (isSelected) {
                // The translucent rail spans the full plot height of the selected slot, inset 2dp
                // per side, and is drawn before the bar so the bar paints over it.
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.08f),
                    topLeft = Offset(slotCenterX - rawSlotW / 2f + 2.dp.toPx(), yPaddingTop),
                    size = Size(rawSlotW - 4.dp.toPx(), totalChartH),
                    cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
                )
            }

            // Draw main gradient bar
            drawRoundRect(
                brush = Brush.verticalGradient(
                    colors = listOf(baseColor, endColor),
                    startY = barTopY,
                    endY = barTopY + barH
                ),
                topLeft = Offset(barLeftX, barTopY),
                size = Size(barWidth, barH),
                cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            )

            // Highlight outline when selected
            if (isSelected) {
                // The outline is drawn after the filled bar so the stroke sits on top of the
                // gradient with the same rounded bounds.
                drawRoundRect(
                    color = Color.White,
                    topLeft = Offset(barLeftX, barTopY),
                    size = Size(barWidth, barH),
                    cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx()),
                    style = Stroke(width = 1.5.dp.toPx())
                )
            }
        }
    }

    // 3. Render X-axis labels (codigos) below bars
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 28.dp, end = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // One label per bar, spread with SpaceBetween inside padding that differs from the canvas
        // paddings, so labels sit roughly but not exactly under their bars.
        items.forEachIndexed { index, item ->
            val isSel = index == selectedIndex
            // Only the last five characters of codigo are shown; shorter codes are shown in full.
            Text(
                text = item.codigo.takeLast(5),
                color = if (isSel) Color.White else Color(0xFF64748B),
                fontSize = 9.sp,
                fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
