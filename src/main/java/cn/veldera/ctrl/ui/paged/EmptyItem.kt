/*
 * Full-width gray message centered with 24 dp padding; the picture grid gives it a whole row once
 * loading ends with no pictures.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Row shown when the media server returned nothing.
 */
@Composable
fun EmptyItem() {
    Text(
        text = "未找到相关内容。",
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = Color.Gray,
        textAlign = TextAlign.Center
    )
}
