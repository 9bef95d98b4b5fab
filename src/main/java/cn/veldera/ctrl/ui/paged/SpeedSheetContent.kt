/*
 * Builds the scrollable, centered content of the playback-speed bottom sheet: a title, a hint
 * line, and one full-width button for each speed value. Each button's click handler comes from
 * SpeedSelected, which gets the SDK, context and the shared playbackSpeed and showSpeedSheet
 * states. Each button's label comes from speedLabel, which reads the same playbackSpeed.
 */
package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.veldera.lib.IDps.IDpsController

/**
 * 底部倍速面板内容：标题、提示文字与 6 个倍速选项按钮。
 *
 * 点击动作由 [SpeedSelected] 提供，按钮文字由 [speedLabel] 渲染，
 * 本 Composable 只负责渲染与按钮挂接。
 */
@Composable
internal fun ColumnScope.speedSheetContent(
    dpsSdk: IDpsController,
    context: Context,
    playbackSpeed: MutableIntState,
    showSpeedSheet: MutableState<Boolean>,
) {
    // verticalScroll keeps all six options reachable when the sheet is shorter than its content.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "选择倍速",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = Color.Black,
            modifier = Modifier.padding(bottom = 16.dp),
        )
        Text(
            text = "(仅对【蓝鲸传屏系列Android接收端】有效)",
            fontSize = 12.sp,
            color = Color.Gray,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // Values go unchanged to SpeedSelected and speedLabel, and the list order sets the button
        // order from top to bottom.
        listOf(50, 75, 100, 120, 150, 200).forEach { speed ->
            TextButton(
                onClick = SpeedSelected(speed, dpsSdk, context, playbackSpeed, showSpeedSheet),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // speedLabel's result is called with the button's RowScope passed in explicitly as
                // this.
                speedLabel(speed, playbackSpeed)(this)
            }
        }
    }
}
