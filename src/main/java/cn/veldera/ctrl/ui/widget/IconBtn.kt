/*
 * Lays out a fixed-size key as a centred column of an icon above its caption, both tinted with
 * fontColor. Keys given the same iconSize line up in a grid.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * A square remote-control key of iconSize: the icon with its description written under it. The
 * caller's modifier (border, clip) is applied before the size and the click.
 */
@Composable
fun IconBtn(
    icon: ImageVector,
    contentDescription: String,
    iconSize: Dp,
    modifier: Modifier = Modifier,
    fontSize: TextUnit,
    fontColor: Color,
    onClick: () -> Unit
) {
    // A size already in the caller's modifier sets the bounds that this size must fit, so it wins
    // over iconSize.
    Column(
        modifier = modifier
            .size(iconSize)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon takes 40% of the key, for example 20 dp on a 50 dp key, which leaves the rest
        // of the height for the caption.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = fontColor,
            modifier = Modifier.size(iconSize * 0.4f)
        )
        Text(text = contentDescription, color = fontColor, fontSize = fontSize)
    }
}
