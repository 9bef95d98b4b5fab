/*
 * Draws a full-width header block, filled with a colour, that shows a drawable image centred and
 * raised, with caller content pinned to its bottom centre. The height defaults to 70% of the
 * screen width.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SkillHead(
    boxColor: Color = Color.Unspecified,
    imageResId: Int,
    boxHeight: Dp = LocalConfiguration.current.screenWidthDp.dp * 0.7f,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {}
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(boxHeight)
            .background(boxColor)
    ) {
        // The image size and upward shift both scale with boxHeight; for example, 280dp gives an
        // 84dp image raised 28dp above centre.
        Image(
            painter = painterResource(id = imageResId),
            contentDescription = null,
            modifier = modifier
                .size(boxHeight * 0.3f)
                .offset(x = 0.dp, y = -(boxHeight * 0.1f))
                .align(Alignment.Center)
        )
        // This layer fills the whole header, so content sits at the bottom edge, 16dp in, layered
        // over the image.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            content()
        }
    }
}
