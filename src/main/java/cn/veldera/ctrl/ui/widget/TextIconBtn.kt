/*
 * Draws a Material 3 button with a transparent container, so only a text label and a 24 dp icon to
 * its right appear. Both are painted in one caller-chosen color, white by default.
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
 * onClick has no default and is not the last parameter, so it cannot be passed as a trailing
 * lambda. Callers name it or pass it in fourth position.
 */
@Composable
fun TextIconBtn(
    icon: ImageVector,
    text: String,
    color: Color = Color.White,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Only containerColor and contentColor are overridden. The disabled colors keep their
    // ButtonDefaults values, so enabled = false does not keep the given color.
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
            // The label is placed first, then an 8 dp spacer, then the icon, which puts the icon
            // to the right of the text.
            Text(text = text, color = color)
            Spacer(modifier = Modifier.width(8.dp))

            // The tint repaints the vector in color. contentDescription is null, so only the text
            // is announced for accessibility.
            Image(
                imageVector = icon,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(color),
                contentDescription = null
            )
        }
    }
}
