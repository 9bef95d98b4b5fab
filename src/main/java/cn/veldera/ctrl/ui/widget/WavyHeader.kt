/*
 * Builds a header on a white box: a purple gradient with a wavy lower edge, network info text at
 * the top left, and a dolphin image at the bottom right. The image is 4/7 of the screen width in
 * dp and shifted 52 dp right and 10 dp up. Among children with the same zIndex, later ones draw on
 * top. The image (default zIndex 0) therefore covers the canvas (0), and the text (1) sits above
 * both.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import cn.veldera.ctrl.R
import cn.veldera.ctrl.ui.theme.dpsPurple as DpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2 as DpsPurple2
import cn.veldera.ctrl.ui.theme.dpsWhite as DpsWhite

@Composable
fun WavyHeader(
    modifier: Modifier = Modifier
) {
    // The white background shows only below the wave, because the gradient path covers everything
    // above it.
    Box(
        modifier = modifier.background(DpsWhite),
        contentAlignment = Alignment.TopStart
    ) {
        // 背景波浪层
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(0f)
        ) {
            val w = size.width
            val h = size.height
            // Sizes here are canvas pixels, not dp, so the wave depth does not scale with density.
            // For example, with h = 600 the wave starts and ends at y = 500.
            val waveBase = h - 100f

            // Start and end share x = w, so the gradient runs straight from top to bottom.
            val gradient = Brush.linearGradient(
                colors = listOf(DpsPurple, DpsPurple2),
                start = Offset(w, 0f),
                end = Offset(w, h)
            )

            // The path traces the top edge and the right side, then one cubic curve back to the
            // left side at waveBase. close() adds the straight left edge up to the origin.
            val path = Path().apply {
                moveTo(0f, 0f)
                lineTo(w, 0f)
                lineTo(w, waveBase)
                // The curve never reaches its control points. With h = 600 it rises to about y =
                // 483 near x = 0.79w and falls to about y = 562 near x = 0.27w.
                cubicTo(
                    x1 = w * 0.75f, y1 = h - 200f,
                    x2 = w * 0.35f, y2 = h + 80f,
                    x3 = 0f, y3 = waveBase
                )
                close()
            }

            // drawPath fills the closed path by default, so the whole enclosed region is painted
            // with the gradient.
            drawPath(path, gradient)
        }
        // 前景信息层（文字）
        NetInfo(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp)
                .zIndex(1f),
            myColor = Color.White
        )

        // 水印图片
        Image(
            painter = painterResource(id = R.drawable.dolphin),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 52.dp, y = -(10.dp))
                .padding(16.dp)
                .width((LocalConfiguration.current.screenWidthDp * 4f / 7f).dp)
        )
    }
}
