package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.veldera.ctrl.R
import cn.veldera.ctrl.ui.widget.SkillHead

/**
 * Portrait header row of the music list: the music head in myColor. The list has one column, so no
 * column picker is shown.
 */
@Composable
fun MusicRightAndBottomHeader(myColor: Color) {
    SkillHead(myColor, R.drawable.music, modifier = Modifier.padding(24.dp))
}
