package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import cn.veldera.ctrl.ui.theme.dpsPurple

// Label of a speed option; the selected speed is shown in purple
fun speedLabel(
    speed: Int,
    playbackSpeed: MutableIntState
): @Composable RowScope.() -> Unit = {
    Text(
        text = "${speed / 100.0}x",
        fontSize = 18.sp,
        color = if (playbackSpeed.intValue == speed) dpsPurple else Color.Black
    )
}
