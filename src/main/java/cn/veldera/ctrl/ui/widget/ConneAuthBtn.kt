/*
 * Draws one tappable tile: a column clipped to rounded corners and filled with a diagonal purple
 * gradient, with an image above white text. The caller supplies the size and placement through
 * modifier and the action through onClick. The tile keeps no state of its own.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2

/**
 * Home's pairing buttons: a rounded purple tile with the drawable above the label. The caller's
 * modifier sets the size, so both tiles of a row match.
 */
@Composable
fun ConneAuthBtn(
    icon: Int,
    str: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Clip comes before background and clickable, so both the gradient and the touch ripple stay
    // inside the 12 dp corners; moving clip after them would paint square corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.linearGradient(listOf(dpsPurple, dpsPurple2)))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label doubles as the content description, so a screen reader announces the same text
        // the tile shows.
        Image(
            painter = painterResource(id = icon),
            contentDescription = str,
            modifier = Modifier.size(28.dp)
        )
        // The 2 dp gap is the only space between image and label; the centred arrangement places
        // the pair in the middle of the tile.
        Spacer(modifier = Modifier.height(2.dp))
        Text(text = str, color = Color.White, fontSize = 16.sp)
    }
}
