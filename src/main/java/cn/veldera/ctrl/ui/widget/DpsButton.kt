/*
 * Wraps the Material3 Button in the app's purple container so confirm actions look the same in
 * every dialog.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cn.veldera.ctrl.ui.theme.dpsPurple

/**
 * The app's purple button with a white label, used for dialog confirmations.
 */
@Composable
fun DpsButton(
    text: String,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = dpsPurple,
            contentColor = Color.White
        )
    ) {
        // An explicit colour on Text takes precedence over the content colour the button provides.
        Text(text = text, color = Color.White)
    }
}
