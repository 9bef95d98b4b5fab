/*
 * Dismiss handler that closes the speed sheet by clearing its flag.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class SpeedSheetOff(
    private val showSpeedSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSpeedSheet.value = false
    }
}
