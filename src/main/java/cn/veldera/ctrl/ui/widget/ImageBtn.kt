/*
 * Lays out a fixed-width, tappable column with a drawable above a purple caption; its height
 * follows the content.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.veldera.ctrl.ui.theme.dpsPurple

/**
 * A skill button: the drawable at 60% of the given width with its label underneath.
 */
@Composable
fun ImageBtn(
    res: Int,
    text: String,
    width: Dp,
    onClick: () -> Unit
) {
    // Padding comes after clickable, so the 8 dp above and below lie inside the touch target
    // instead of outside it.
    Column(
        modifier = Modifier
            .width(width)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image is square at 60% of the width; for example, an 80 dp button gets a 48 dp image
        // with 16 dp on each side.
        Image(
            painter = painterResource(id = res),
            contentDescription = text,
            modifier = Modifier.size(width * 0.6f)
        )
        // No width limit is set on the text, so a long label wraps within the column's width.
        Text(text = text, color = dpsPurple)
    }
}
