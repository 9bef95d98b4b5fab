/*
 * Draws a transparent Material3 button holding a row of a tinted icon, an 8 dp gap and the label.
 * Only the content shows against whatever lies behind the button.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * TextIconBtn's mirror: icon on the left and label on the right, all tinted with the one color.
 */
@Composable
fun IconTextBtn(
    icon: ImageVector,
    text: String,
    color: Color = Color.White,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Only the enabled colours are set, so a disabled button takes the default disabled container
    // colour from ButtonDefaults instead of staying transparent.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = color,
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Image does not read the button's content colour, so the ColorFilter alone colours
            // the vector. Because the Text colour is also explicit, icon and label both keep color
            // even while disabled. contentDescription is null because the label next to the icon
            // already names it.
            Image(
                imageVector = icon,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(color),
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The label sits after a fixed 8 dp spacer, so a long text grows the button to the
            // right rather than overlapping the icon.
            Text(text = text, color = color)
        }
    }
}
