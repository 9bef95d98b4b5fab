package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState

class ShowSpeedSheetOn2(
    private val showSpeedSheet: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only ever sets true; repeated calls leave the sheet flag unchanged.
     */
    override fun invoke() {
        showSpeedSheet.value = true
    }
}
