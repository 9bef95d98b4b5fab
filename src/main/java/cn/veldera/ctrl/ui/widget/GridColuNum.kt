/*
 * Renders a stepper row whose buttons write straight into the shared column-count state. The row
 * keeps no local copy, so the number it shows is always the value the grids read.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import cn.veldera.ctrl.data.DpsSharedModel

/**
 * Column-count picker of the media grids: minus and plus step DpsSharedModel.gridColumns between
 * 1 and maxColumns; the grids read the value from the shared model.
 */
@Composable
fun GridColuNum(dpsSharedModel: DpsSharedModel, maxColumns: Int = 4) {
    val columns = dpsSharedModel.gridColumns
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The clamp backs up the enabled flag: at 1 the button is disabled, and even a stale click
        // cannot go lower, because 1 - 1 = 0 is coerced back to 1.
        IconButton(
            onClick = { columns.value = (columns.value - 1).coerceIn(1, maxColumns) },
            enabled = columns.value > 1
        ) {
            Icon(Icons.Filled.Remove, contentDescription = "减少列数", tint = Color.White)
        }
        // Reads the state directly, so this label recomposes on every change, including changes
        // made elsewhere.
        Text(text = "${columns.value}列", color = Color.White)
        // The plus button mirrors the minus button: with maxColumns 4, a value of 4 disables plus,
        // and 4 + 1 = 5 would clamp back to 4.
        IconButton(
            onClick = { columns.value = (columns.value + 1).coerceIn(1, maxColumns) },
            enabled = columns.value < maxColumns
        ) {
            Icon(Icons.Filled.Add, contentDescription = "增加列数", tint = Color.White)
        }
    }
}
