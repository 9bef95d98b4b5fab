/*
 * Holds the colour constants the widgets share for purple fills, gradients and page backgrounds.
 */
package cn.veldera.ctrl.ui.theme

import androidx.compose.ui.graphics.Color

// The app's purple (the status bar colour of Theme.Dps.ctrl), its lighter second tone used for
// gradients and dividers, and the page background white.
val dpsPurple = Color(0xFF6A4BC4)
val dpsPurple2 = Color(0xFFA48FE6)
val dpsWhite = Color(0xFFFAF9FE)
