/*
 * Holds one prebuilt composable label for an inventory chart, kept on a singleton object so it is
 * created only once.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsRechartsInventoryChartKt {
  /**
   * The positional arguments give a modifier with 4dp horizontal and 1dp vertical padding, a fixed
   * color, 9sp size, no font style and bold weight.
   */
  internal val rechartsBarsLabel: @Composable () -> Unit = {
    Text("RECHARTS BARS", Modifier.padding(4.dp, 1.dp), Color(0xFF5EEAD4), 9.sp, null, FontWeight.Bold)
  }
}
