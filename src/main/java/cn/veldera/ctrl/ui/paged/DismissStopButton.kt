/*
 * Renders the stop dialog's dark-gray close text button, which dismisses the dialog without
 * sending any command.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * 停止弹窗的关闭文字按钮：点击后关闭弹窗。
 */
@Composable
fun dismissStopButton(showStopDialog: MutableState<Boolean>) {
    // Writing false to the caller's shared state is the click's only effect.
    TextButton(onClick = { showStopDialog.value = false }) {
        Text("关闭", fontSize = 16.sp, color = Color.DarkGray)
    }
}
